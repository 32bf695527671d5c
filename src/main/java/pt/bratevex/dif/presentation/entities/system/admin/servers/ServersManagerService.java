/*
 * Declares the service, in the difadmin application, that both server stages name.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "DIF Servers Manager Service", application = "difadmin")
public class ServersManagerService {
    
    public ServersManagerService() {
        
    }
}
