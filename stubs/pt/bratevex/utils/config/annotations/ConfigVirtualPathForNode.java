/* Stand-in for the framework's @ConfigVirtualPathForNode: the path ("A/B") under which the configuration editor shows a configuration class. */
package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigVirtualPathForNode {
    String value();
}
