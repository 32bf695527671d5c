/*
 * Declares the performance tracker service of the difadmin application through its annotation
 * alone, with no members.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
		name = "DIF Performance Tracker Service",
		application = "difadmin"
)
public class PerformanceTrackerService {

}
