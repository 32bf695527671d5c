/* Stand-in for the framework's ClassesRegistry: collects the rule classes that the registrators add, in order, once each. */
package pt.bratevex.dif.rules.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClassesRegistry {

    private final Set<Class<?>> classes = new LinkedHashSet<>();

    public void addClass(Class<?> clazz) {
        if (clazz != null) {
            classes.add(clazz);
        }
    }

    public List<Class<?>> getClasses() {
        return Collections.unmodifiableList(new ArrayList<>(classes));
    }
}
