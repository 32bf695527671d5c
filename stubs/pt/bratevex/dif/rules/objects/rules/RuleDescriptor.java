/* Stand-in for the framework's RuleDescriptor: a rule of a registered rule group, one public method of its class (ID "<group name>.<method>"); one answering a boolean evaluates, any other executes. */
package pt.bratevex.dif.rules.objects.rules;

import java.lang.reflect.Method;

import pt.bratevex.dif.rules.objects.AbstractMethodDescriptor;

public class RuleDescriptor extends AbstractMethodDescriptor {

    private final RuleType type;

    public RuleDescriptor(Method method) {
        super(method);
        this.type = method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class ? RuleType.EVALUATION : RuleType.EXECUTION;
    }

    public RuleType getType() {
        return type;
    }
}
