/*
 * Registers the holidayexplorerservice service, named by HolidayExplorer, under the system
 * application.
 */
package pt.bratevex.dif.presentation.entities.system.holiday;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
        id = "holidayexplorerservice",
        name = "HolidayExplorerService",
        application = "system")
public class HolidayExplorerService {


}
