/*
 * Declares a memberless class whose only content is its service-definition annotation's id, name
 * and application values.
 */
package pt.bratevex.dif.presentation.entities.system.admin.home;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id="difadminhomeservice", name="Administration", application="difadmin")
public class HomeAdministrationService {

}
