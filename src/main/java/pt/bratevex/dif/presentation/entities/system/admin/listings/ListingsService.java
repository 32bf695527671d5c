/*
 * Declares the listings service for the difadmin application. It has no state or behaviour.
 */
package pt.bratevex.dif.presentation.entities.system.admin.listings;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Listings Service", application = "difadmin")
public class ListingsService {

	public ListingsService() {
	}

}
