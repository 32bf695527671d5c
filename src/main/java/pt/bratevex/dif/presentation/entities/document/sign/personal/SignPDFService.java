/*
 * Declares the service that the Sign PDF stage names in its definition.
 */
package pt.bratevex.dif.presentation.entities.document.sign.personal;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "Sign PDF Service", application = "system")
public class SignPDFService {

}
