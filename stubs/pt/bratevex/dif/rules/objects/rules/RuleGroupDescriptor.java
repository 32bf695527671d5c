/* Stand-in for the framework's RuleGroupDescriptor: the type of the rule groups a workflow lists (no workflow here lists any). */
package pt.bratevex.dif.rules.objects.rules;

public class RuleGroupDescriptor {
}
