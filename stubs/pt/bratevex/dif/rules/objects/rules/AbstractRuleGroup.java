/* Stand-in for the framework's AbstractRuleGroup: the base class of a rule group, whose instances the rules manager hands out. */
package pt.bratevex.dif.rules.objects.rules;

public abstract class AbstractRuleGroup {
}
