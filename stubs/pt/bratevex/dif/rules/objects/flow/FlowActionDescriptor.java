/* Stand-in for the framework's FlowActionDescriptor: an action of a business flow, given by a method. */
package pt.bratevex.dif.rules.objects.flow;

import java.lang.reflect.Method;

import pt.bratevex.dif.rules.objects.AbstractMethodDescriptor;

public class FlowActionDescriptor extends AbstractMethodDescriptor {

    public FlowActionDescriptor(Method method) {
        super(method);
    }
}
