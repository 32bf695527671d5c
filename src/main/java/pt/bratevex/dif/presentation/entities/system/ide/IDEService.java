/*
 * Registers an empty service definition named "IDE Service" under the system application.
 */
package pt.bratevex.dif.presentation.entities.system.ide;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name = "IDE Service", application = "system")
public class IDEService {
	
	public IDEService() {
		
	}
}
