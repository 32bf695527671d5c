/* Stand-in for the framework's @Captcha: marks the method that tells whether a form shows a captcha; the runner shows none and checks none. */
package pt.bratevex.dif.dem.annotations.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Captcha {
    String formName();
}
