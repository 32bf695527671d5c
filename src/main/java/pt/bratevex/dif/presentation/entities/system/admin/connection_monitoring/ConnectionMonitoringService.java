/*
 * Declares the service, under the difadmin application, that the connection monitoring stage names
 * in its service attribute.
 */
package pt.bratevex.dif.presentation.entities.system.admin.connection_monitoring;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Connection monitoring Service", application = "difadmin")
public class ConnectionMonitoringService {

}
