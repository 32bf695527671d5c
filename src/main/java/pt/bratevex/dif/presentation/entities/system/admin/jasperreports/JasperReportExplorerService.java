/*
 * Registers an otherwise empty class, through its annotation, as the service with id
 * jasperreportexplorerservice in the difadmin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
  id = "jasperreportexplorerservice",
  name = "Jasper Report Explorer Service",
  application = "difadmin")
public class JasperReportExplorerService {

}
