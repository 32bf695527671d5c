package pt.bratevex.dif.presentation.entities.system.admin.difregistration;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * Service for managing providers, applications and services
 */

@ServiceDefinition(id = "difregistrationservice", name = "DIF Registration administration Service", application = "difadmin")
public class DIFRegistrationExplorerService {

}
