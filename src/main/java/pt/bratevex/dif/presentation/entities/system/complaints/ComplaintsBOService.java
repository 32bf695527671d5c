/*
 * Declares an empty registrable service for the difadmin application, which its access-control
 * annotation limits to the ComplaintsBackOffice and Administrators groups.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Complaints backoffice Service", application = "difadmin")
@AccessControl(groups = "ComplaintsBackOffice,Administrators")
@Registrable
public class ComplaintsBOService {

}
