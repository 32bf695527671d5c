/*
 * Stand-in for the framework's DIFIoCRegistry: holds the bindings of the IoC modules, the framework's
 * defaults (DIFFrameworkModule) bound when it is first used, and builds their implementations
 * (no-argument constructor, then @Inject fields filled from the registry).
 */
package pt.bratevex.dif.ioc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.ioc.modules.IoCBinder.Binding;

public class DIFIoCRegistry {

    public static final String DEFAULT_ID = "default";

    private static final DIFIoCRegistry registry = new DIFIoCRegistry();

    static {
        registry.loadModule(new pt.bratevex.dif.runner.DIFFrameworkModule());
    }

    private final Map<Class<?>, List<Binding>> bindings = new HashMap<>();
    private final Map<Binding, Object> singletons = new HashMap<>();

    public static DIFIoCRegistry getRegistry() {
        return registry;
    }

    public static <T> T get(Class<T> type) {
        return registry.getImplementation(type);
    }

    public synchronized void addBinding(Binding binding) {
        bindings.computeIfAbsent(binding.type, k -> new ArrayList<>()).add(binding);
    }

    /** Binds an object that exists already, as the default (shared) implementation of a type. */
    public synchronized <T> void addInstance(Class<T> type, T instance) {
        Binding binding = new IoCBinder(this).bind(type, instance.getClass().asSubclass(type)).asSingleton();
        singletons.put(binding, instance);
    }

    public void loadModule(IIoCModule module) {
        module.configure(new IoCBinder(this));
    }

    /** The bindings of a type by ID; a later binding under the same ID replaces the earlier. */
    private synchronized Map<String, Binding> bindingsOf(Class<?> type) {
        Map<String, Binding> byId = new LinkedHashMap<>();
        for (Binding binding : bindings.getOrDefault(type, new ArrayList<>())) {
            byId.remove(binding.id.toLowerCase());
            byId.put(binding.id.toLowerCase(), binding);
        }
        return byId;
    }

    public <T> T getImplementation(Class<T> type) {
        Map<String, Binding> byId = bindingsOf(type);
        Binding binding = byId.containsKey(DEFAULT_ID) ? byId.get(DEFAULT_ID)
                : byId.isEmpty() ? null : byId.values().iterator().next();
        return binding == null ? null : type.cast(instance(binding));
    }

    public <T> T getImplementation(Class<T> type, String id) {
        Binding binding = id == null ? null : bindingsOf(type).get(id.toLowerCase());
        return binding == null ? null : type.cast(instance(binding));
    }

    public <T> List<T> getImplementations(Class<T> type) {
        return new ArrayList<>(getImplementationsMap(type).values());
    }

    public <T> Map<String, T> getImplementationsMap(Class<T> type) {
        Map<String, T> result = new LinkedHashMap<>();
        for (Binding binding : bindingsOf(type).values()) {
            result.put(binding.id, type.cast(instance(binding)));
        }
        return result;
    }

    private Object instance(Binding binding) {
        synchronized (singletons) {
            if (binding.singleton && singletons.containsKey(binding)) {
                return singletons.get(binding);
            }
        }
        Object instance = newInstance(binding.implementation);
        if (binding.singleton) {
            synchronized (singletons) {
                Object existing = singletons.putIfAbsent(binding, instance);
                return existing == null ? instance : existing;
            }
        }
        return instance;
    }

    /** Builds an object of the class and fills its @Inject fields from this registry. */
    public <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            injectMembers(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    public void injectMembers(Object object) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(com.google.inject.Inject.class)
                        || field.isAnnotationPresent(javax.inject.Inject.class)) {
                    Object value = getImplementation(field.getType());
                    if (value != null) {
                        try {
                            field.setAccessible(true);
                            field.set(object, value);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }
}
