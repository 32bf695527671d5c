/*
 * Declares an empty service registered under the difadmin application through its annotation.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workstations;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Reserved workstations service", application = "difadmin")
public class ReservedWorkstationsManagementService {
	
}
