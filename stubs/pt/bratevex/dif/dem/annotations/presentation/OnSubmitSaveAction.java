/* Stand-in for the framework's @OnSubmitSaveAction: the method that saves a form's data when the form is submitted, before its @OnSubmit handlers. */
package pt.bratevex.dif.dem.annotations.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSubmitSaveAction {
    String value();
}
