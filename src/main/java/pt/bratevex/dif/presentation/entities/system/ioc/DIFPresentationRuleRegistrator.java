/*
 * Rule registrator that adds the complaint rules class to the registry it is handed; it is bound
 * under the ComplaintsRules id.
 */
package pt.bratevex.dif.presentation.entities.system.ioc;

import pt.bratevex.dif.presentation.entities.system.complaints.api.ComplaintRules;
import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;

public class DIFPresentationRuleRegistrator 
	implements IRulesRegistrator {

    public void registerRules(ClassesRegistry classesRegistry) {
        
        classesRegistry.addClass(ComplaintRules.class);
    }
}
