/*
 * Declares the "configservice" service of the "difadmin" application, which the configuration
 * editor stage names.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
	id 				= "configservice",
	name 			= "Configurations Service",
	application		= "difadmin"
)
public class ConfigurationsService {

}
