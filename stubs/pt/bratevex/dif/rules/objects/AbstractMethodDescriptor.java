/* Stand-in for the framework's AbstractMethodDescriptor: a rule or flow action given by a method: its name, the parameters it takes and the rule that conditions it. */
package pt.bratevex.dif.rules.objects;

import java.lang.reflect.Method;

public abstract class AbstractMethodDescriptor {

    private final Method method;

    protected AbstractMethodDescriptor(Method method) {
        this.method = method;
    }

    public String getName() {
        return method.getName();
    }

    /** The types the method takes and gives, e.g. "(IDIFContext, String) -> Complaint". */
    public String getDescription() {
        StringBuilder text = new StringBuilder("(");
        for (Class<?> type : method.getParameterTypes()) {
            text.append(text.length() > 1 ? ", " : "").append(type.getSimpleName());
        }
        return text.append(") -> ").append(method.getReturnType().getSimpleName()).toString();
    }

    /** No rule here is conditioned by another. */
    public String getConditionRuleName() {
        return null;
    }
}
