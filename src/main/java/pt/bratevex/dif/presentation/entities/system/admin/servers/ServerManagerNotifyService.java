/*
 * Declares an empty service for the system application; ServerManagerProxy names it as its
 * service.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition( name="ServerManager notify service", application="system")
public class ServerManagerNotifyService {

}
