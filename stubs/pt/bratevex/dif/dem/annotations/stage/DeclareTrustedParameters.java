/* Stand-in for the framework's @DeclareTrustedParameters: the stage's parameters whose values are taken as given (not checked for injected code); the runner checks no parameter, so it only carries it. */
package pt.bratevex.dif.dem.annotations.stage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeclareTrustedParameters {
    String[] value();
}
