/*
 * Declares the forum backoffice service under the admin application, limited to the two listed
 * groups and marked registrable; annotations alone define it.
 */
package pt.bratevex.dif.presentation.entities.system.foruns;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(
		name="Discussion foruns backoffice Service",
		application="difadmin")
@AccessControl(
		groups="ForunsBackOffice,Administrators"
		)
@Registrable
public class ForunsBOService {
	
	
}
