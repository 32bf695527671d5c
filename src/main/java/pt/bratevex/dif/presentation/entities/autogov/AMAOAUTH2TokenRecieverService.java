/*
 * Declares the service, under the system application, that the token receiver stage names.
 */
package pt.bratevex.dif.presentation.entities.autogov;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "AMA AUTOGOV OAUTH2 Receiver Service", application="system")
public class AMAOAUTH2TokenRecieverService {

}
