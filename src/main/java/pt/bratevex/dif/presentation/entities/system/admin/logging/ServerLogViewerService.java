/*
 * Declares the server log viewer service of the difadmin application, which ServerLogViewerStage
 * names as its service.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
		name = "Server log viewer Service",
		application = "difadmin"
)
public class ServerLogViewerService {

}
