/*
 * Registers an empty service definition with the id rulesservice under the difadmin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.rules;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "rulesservice", name = "Rules Service", application = "difadmin")
public class RulesService {

}
