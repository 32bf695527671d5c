/*
 * Registers the DIF Process Log Service for the difadmin application; the class has no members.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "DIF Process Log Service", application = "difadmin")
public class ProcessLogService {

}
