/*
 * Stand-in for the framework's IoCBinder: records the bindings of a module into the DIFIoCRegistry.
 * A binding made without an ID takes the default ID, so a later default binding of the same
 * interface replaces it; withId keeps it apart.
 */
package pt.bratevex.utils.ioc.modules;

import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class IoCBinder {

    private final DIFIoCRegistry registry;

    public IoCBinder(DIFIoCRegistry registry) {
        this.registry = registry;
    }

    public <T> Binding bind(Class<T> type, Class<? extends T> implementation) {
        Binding binding = new Binding(type, implementation);
        registry.addBinding(binding);
        return binding;
    }

    public <T> Binding bindWithAnnotationID(Class<T> type, Class<? extends T> implementation) {
        IoCBindingID id = implementation.getAnnotation(IoCBindingID.class);
        Binding binding = bind(type, implementation);
        return id == null ? binding : binding.withId(id.value());
    }

    /** One binding: interface, implementation, ID and whether one instance is shared. */
    public static class Binding {

        public final Class<?> type;
        public final Class<?> implementation;
        public String id = DIFIoCRegistry.DEFAULT_ID;
        public boolean singleton;

        Binding(Class<?> type, Class<?> implementation) {
            this.type = type;
            this.implementation = implementation;
        }

        public Binding withId(String id) {
            this.id = id;
            return this;
        }

        public Binding asSingleton() {
            this.singleton = true;
            return this;
        }
    }
}
