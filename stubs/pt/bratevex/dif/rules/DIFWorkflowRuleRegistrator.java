/*
 * Stand-in for the framework's DIFWorkflowRuleRegistrator: the framework's own registrator of
 * workflow rule classes. The stand-in's workflows define no rule groups, so it adds none.
 */
package pt.bratevex.dif.rules;

import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;

public class DIFWorkflowRuleRegistrator implements IRulesRegistrator {

    public void registerRules(ClassesRegistry classesRegistry) {
        // No workflow rule groups exist in the stand-in; nothing to add.
    }
}
