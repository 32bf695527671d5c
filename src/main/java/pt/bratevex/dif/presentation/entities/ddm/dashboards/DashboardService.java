package pt.bratevex.dif.presentation.entities.ddm.dashboards;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

/**
 * Registers the dashboard service under the "ddm" application.
 */
@ServiceDefinition (
	name = "DashboardManagerServer", 
	application = "ddm"
)
public class DashboardService {

}
