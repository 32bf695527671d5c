/*
 * Empty class whose annotation declares this service within the difadmin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.sessions;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "DIF Session monitor", application = "difadmin")
public class SessionMonitorService {

}
