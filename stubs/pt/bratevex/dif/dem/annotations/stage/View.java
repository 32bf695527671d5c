/* Stand-in for the framework's @View: the view (JSP) that renders a stage, or, on a ViewObject field, another view a handler may return; the runner prints its target. */
package pt.bratevex.dif.dem.annotations.stage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface View {
    String target();
    boolean defaultView() default false;
}
