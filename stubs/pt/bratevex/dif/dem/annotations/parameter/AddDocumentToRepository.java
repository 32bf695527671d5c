/* Stand-in for the framework's @AddDocumentToRepository: an uploaded document parameter is stored in the document repository when it is read. */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AddDocumentToRepository {
}
