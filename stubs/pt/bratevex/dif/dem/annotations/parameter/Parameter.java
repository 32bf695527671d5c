/* Stand-in for the framework's @Parameter: marks a stage field that the runner fills from the request (or the session, by scope), checking its constraints. */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pt.bratevex.dif.dem.objects.parameters.ParameterScope;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {
    String id() default "";
    String constraints() default "";
    String defaultValue() default "";
    String linkToForm() default "";
    ParameterScope scope() default ParameterScope.REQUEST;
    boolean trusted() default false;
    /** The value arrives encrypted (by DIFEncryptator) and is decoded before use. */
    boolean encrypt() default false;
}
