/*
 * Empty class declared as a difadmin service, with access control naming the NewsManagement and
 * Administrators groups in one comma-separated string.
 */
package pt.bratevex.dif.presentation.entities.system.news;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "News Service", application = "difadmin")
@AccessControl(groups = "NewsManagement,Administrators")
public class NewsService {

}
