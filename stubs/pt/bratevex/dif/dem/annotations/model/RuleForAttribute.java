/* Stand-in for the framework's @RuleForAttribute: a form rule on one attribute of a @ParameterBean (the view applies it; the runner only carries it). */
package pt.bratevex.dif.dem.annotations.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuleForAttribute {
    String attributeID();
    String ruleId();
    ParameterRuleAction action() default ParameterRuleAction.SHOW;
    String parameters() default "";
    String value() default "";
}
