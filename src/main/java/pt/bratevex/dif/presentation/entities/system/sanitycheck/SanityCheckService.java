/*
 * Registers an empty Sanity Check service under the system application.
 */
package pt.bratevex.dif.presentation.entities.system.sanitycheck;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Sanity Check Service", application = "system")
public class SanityCheckService {

}
