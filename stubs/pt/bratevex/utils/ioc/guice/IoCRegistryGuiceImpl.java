/* Stand-in for the framework's IoCRegistryGuiceImpl: the IoC registry as the utilities see it; it gives the implementations bound in the DIFIoCRegistry. */
package pt.bratevex.utils.ioc.guice;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.ioc.exception.IoCException;

public class IoCRegistryGuiceImpl {

    private static final IoCRegistryGuiceImpl registry = new IoCRegistryGuiceImpl();

    public static IoCRegistryGuiceImpl getRegistry() {
        return registry;
    }

    /** The default implementation of the type; refused when none is bound. */
    public <T> T getImplementation(Class<T> type) throws IoCException {
        T implementation = DIFIoCRegistry.getRegistry().getImplementation(type);
        if (implementation == null) {
            throw new IoCException("No implementation is bound for " + type.getName());
        }
        return implementation;
    }
}
