/*
 * Declares the reports service and attaches it to the system application.
 */
package pt.bratevex.dif.presentation.entities.reports;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Reports Service", application = "system")
public class ReportsService {

}
