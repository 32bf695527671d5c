/* Stand-in for the framework's @CustomParameters: marks the stage method that adds parameters of its own (given the stage's IParameters) before they are read. */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CustomParameters {
}
