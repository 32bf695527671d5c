/*
 * Empty class that carries only a service-definition annotation placing it in the system
 * application.
 */
package pt.bratevex.dif.presentation.entities.system.news;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Public News Service", application = "system")
public class NewsPublicService {

}
