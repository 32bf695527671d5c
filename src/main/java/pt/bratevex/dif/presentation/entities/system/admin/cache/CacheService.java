/*
 * Its annotation declares the cacheservice service in the difadmin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.cache;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "cacheservice",name = "Cache Service",application="difadmin")
public class CacheService {

}
