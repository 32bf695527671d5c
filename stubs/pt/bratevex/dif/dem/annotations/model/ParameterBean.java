/* Stand-in for the framework's @ParameterBean: a stage field whose bean the runner builds from the request parameters when its form is submitted. */
package pt.bratevex.dif.dem.annotations.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParameterBean {
    String linkToForm();
    RuleForAttribute[] rules() default {};
}
