/*
 * Empty class whose only role is its system-application service definition annotation.
 */
package pt.bratevex.dif.presentation.entities.system.security;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Validation Data Service", application = "system")
public class ValidationDataService {

}
