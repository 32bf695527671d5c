/* Stand-in for the framework's ParameterRuleAction: what a form rule does to the fields it names. */
package pt.bratevex.dif.dem.objects.parameters.rules;

public enum ParameterRuleAction {
    SHOW, HIDE
}
