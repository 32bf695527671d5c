/* Stand-in for the framework's @User: a user that the identity manager creates at start. */
package pt.bratevex.dif.dem.annotations.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface User {
    String userName();
    String profile() default "";
    String fullName() default "";
}
