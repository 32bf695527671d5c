/* Stand-in for the framework's @StageDefinition: declares a stage (a page); the runner registers it under id, or the lower-cased class name. */
package pt.bratevex.dif.dem.annotations.entities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StageDefinition {
    String id() default "";
    String name();
    String service();
}
