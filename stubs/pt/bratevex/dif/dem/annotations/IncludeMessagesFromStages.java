/* Stand-in for the framework's @IncludeMessagesFromStages: a stage also reads the messages of the stages named (by ID). */
package pt.bratevex.dif.dem.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IncludeMessagesFromStages {

    String[] value();
}
