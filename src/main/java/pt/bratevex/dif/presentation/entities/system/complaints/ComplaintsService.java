/*
 * Registers a system-application complaints service. Its static helper looks up the registered
 * service through the DEM manager, then asks the message manager for that service's messages in
 * the requested language.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import java.util.Map;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

@ServiceDefinition(name = "Complaints Service", application = "system")
@Registrable
public class ComplaintsService {

	public static Map<String, String> getMessages(String language) {
		// The lookup key is this class's simple name, so renaming the class changes which service
		// is requested.
		IService service = ((IDEMManager) DIFIoCRegistry.get(IDEMManager.class)).getService(ComplaintsService.class.getSimpleName());
		return ((IMessageManager) DIFIoCRegistry.get(IMessageManager.class)).getMessages(service, language);
	}

}
