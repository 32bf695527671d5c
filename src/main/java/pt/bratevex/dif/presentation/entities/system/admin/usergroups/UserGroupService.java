package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * Service usergroupservice under difadmin; the user and group stages (UserExplorer, GroupExplorer,
 * CreateUser) belong to it.
 */
@ServiceDefinition(
	id = "usergroupservice",
	name = "User and Group Management Service",
	application = "difadmin")
public class UserGroupService {

}
