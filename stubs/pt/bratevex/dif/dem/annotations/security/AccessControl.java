/* Stand-in for the framework's @AccessControl: the groups (each may list several, comma separated) and the users that may open the entity. */
package pt.bratevex.dif.dem.annotations.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AccessControl {
    String[] groups() default {};

    /** The users that may open the entity, each as "userID" or "userID:<qualifier>". */
    String[] users() default {};
}
