/*
 * Declares the service with id webservicelogservice, the id that the webservice log stage names in
 * its service attribute.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.webservices;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "webservicelogservice", name = "DIF Webservice Log Service", application = "difadmin")
public class DIFWebServiceLogService {

}
