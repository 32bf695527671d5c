/*
 * Empty class whose annotation declares an access control management service with an id, a name
 * and its owning application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.acl;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
	id = "accesscontrolservice",
	name = "Access Control Management Service",
	application="difadmin")
public class AccessControlService {
	
}
