/*
 * Declares an empty service class that its annotation registers as the data integration service of
 * the admin application.
 */
package pt.bratevex.dif.presentation.entities.system.admin.dataintegration;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Data Integration Service", application = "difadmin")
public class DataIntegrationService {

}
