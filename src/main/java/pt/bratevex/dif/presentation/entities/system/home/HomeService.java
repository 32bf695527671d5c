/*
 * Declares the general service of the system application, with id difhomeservice, which the home,
 * navigation bar, login and logout stages name.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "difhomeservice", name = "General", application="system")
public class HomeService {

}
