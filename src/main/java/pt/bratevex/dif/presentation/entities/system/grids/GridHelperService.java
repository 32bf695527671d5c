/*
 * Declares an empty service with the id gridhelperservice for the system application.
 */
package pt.bratevex.dif.presentation.entities.system.grids;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
		id="gridhelperservice",
		name="GridHelperService",
		application="system"
)
public class GridHelperService {
	
	
}
