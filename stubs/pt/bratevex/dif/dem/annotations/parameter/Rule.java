/* Stand-in for the framework's @Rule: a form rule on a parameter (e.g. "dependent": the named parameters apply only for the given values); the runner only carries it. */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Rule {
    String ruleId();
    String parameters() default "";
    String value() default "";
    ParameterRuleAction action() default ParameterRuleAction.SHOW;
}
