/* Stand-in for the framework's IRulesManager: hands out the instance of a registered rule group. */
package pt.bratevex.dif.rules;

import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;

public interface IRulesManager {

    <T extends AbstractRuleGroup> T getRuleGroupInstance(Class<T> ruleGroupClass) throws MissingContextException, RuleGroupException;
}
