/* Stand-in for the framework's RuleType: a rule that evaluates (answers true or false) or one that executes (does something). */
package pt.bratevex.dif.rules.objects.rules;

public enum RuleType {
    EVALUATION, EXECUTION
}
