/*
 * Declares the system-application service that the listings SQL view stage is registered under.
 */
package pt.bratevex.dif.presentation.entities.system.listings;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
		name 		 = "Listings Public Service",
		application  = "system"
)
public class ListingsPublicService {

}
