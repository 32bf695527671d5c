/*
 * Registers an empty service named "Workflows Service" under the difadmin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
		name="Workflows Service",
		application="difadmin"
)
public class WorkflowsService {

	public WorkflowsService() {
		super();
	}

}
