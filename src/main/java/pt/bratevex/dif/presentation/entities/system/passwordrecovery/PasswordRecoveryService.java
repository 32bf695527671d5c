/*
 * Marker class that registers the password recovery service under the system application.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(id = "passwordrecoveryservice", name = "Password Recovery", application = "system")
public class PasswordRecoveryService {

}
