/* Stand-in for the framework's IRulesManager: hands out the instance and the description of a registered rule group. */
package pt.bratevex.dif.rules;

import java.util.List;

import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;
import pt.bratevex.dif.rules.objects.rules.RuleDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleGroupDescriptor;

public interface IRulesManager {

    <T extends AbstractRuleGroup> T getRuleGroupInstance(Class<T> ruleGroupClass) throws MissingContextException, RuleGroupException;

    /** The rule with this ID ("<group name>.<method>"), or null. */
    RuleDescriptor getRule(String ruleID);

    /** The registered rule group with the unique name, or null. */
    RuleGroupDescriptor getRuleGroup(String uniqueName);

    /** The registered rule groups that extend no other registered group. */
    List<RuleGroupDescriptor> getRootRuleGroups();
}
