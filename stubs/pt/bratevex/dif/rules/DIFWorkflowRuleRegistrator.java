/* Stand-in for the framework's DIFWorkflowRuleRegistrator: the framework's own registrator of workflow rule classes (the WorkflowRules group). */
package pt.bratevex.dif.rules;

import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;
import pt.bratevex.dif.workflow.rules.WorkflowRules;

public class DIFWorkflowRuleRegistrator implements IRulesRegistrator {

    public void registerRules(ClassesRegistry classesRegistry) {
        classesRegistry.addClass(WorkflowRules.class);
    }
}
