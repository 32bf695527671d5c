/* Stand-in for the framework's @OnSubmitValidationLogic: marks the method that validates a form (request form=<id>) before its submit handlers run. */
package pt.bratevex.dif.dem.annotations.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSubmitValidationLogic {
    String value();
}
