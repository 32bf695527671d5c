/*
 * Declares an empty service, "DIF Internal Error Handling Service", under the system application.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name="DIF Internal Error Handling Service",
                   application="system")
public class ErrorHandlingService {

	public ErrorHandlingService() {
		super();
	}
}
