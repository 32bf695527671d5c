/*
 * Stand-in for the framework's rules manager: on first use it asks every bound IRulesRegistrator
 * for its rule classes, and then hands out one instance per registered @RuleGroup class. A rule
 * group class may be abstract: its instance is then a generated subclass (javassist) whose
 * abstract methods, if any, refuse to run.
 */
package pt.bratevex.dif.rules.impl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.ProxyFactory;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.annotations.RuleGroup;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;
import pt.bratevex.dif.rules.objects.rules.RuleDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleGroupDescriptor;
import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;

public class RulesManagerImpl implements IRulesManager {

    /** Shared by every instance, so the registry may build this class once or many times. */
    private static ClassesRegistry classesRegistry;
    private static final Map<Class<?>, AbstractRuleGroup> instances = new HashMap<>();

    public RulesManagerImpl() {
    }

    private static synchronized ClassesRegistry registeredClasses() {
        if (classesRegistry == null) {
            ClassesRegistry registry = new ClassesRegistry();
            List<IRulesRegistrator> registrators = DIFIoCRegistry.getRegistry().getImplementations(IRulesRegistrator.class);
            for (IRulesRegistrator registrator : registrators) {
                registrator.registerRules(registry);
            }
            classesRegistry = registry;
        }
        return classesRegistry;
    }

    public <T extends AbstractRuleGroup> T getRuleGroupInstance(Class<T> ruleGroupClass) throws MissingContextException, RuleGroupException {
        if (ruleGroupClass == null) {
            throw new RuleGroupException("No rule group class given");
        }
        if (!registeredClasses().getClasses().contains(ruleGroupClass)) {
            throw new RuleGroupException("Rule group " + ruleGroupClass.getName() + " was not registered by any IRulesRegistrator");
        }
        if (!ruleGroupClass.isAnnotationPresent(RuleGroup.class)) {
            throw new RuleGroupException("Class " + ruleGroupClass.getName() + " has no @RuleGroup annotation");
        }
        synchronized (instances) {
            AbstractRuleGroup instance = instances.get(ruleGroupClass);
            if (instance == null) {
                instance = newInstance(ruleGroupClass);
                instances.put(ruleGroupClass, instance);
            }
            return ruleGroupClass.cast(instance);
        }
    }

    public RuleGroupDescriptor getRuleGroup(String uniqueName) {
        for (RuleGroupDescriptor group : descriptors()) {
            if (group.getUniqueName().equals(uniqueName)) {
                return group;
            }
        }
        return null;
    }

    public List<RuleGroupDescriptor> getRootRuleGroups() {
        List<RuleGroupDescriptor> roots = new ArrayList<>();
        for (RuleGroupDescriptor group : descriptors()) {
            if (!registeredClasses().getClasses().contains(group.getRuleGroupClass().getSuperclass())) {
                roots.add(group);
            }
        }
        return roots;
    }

    /** A description of each registered @RuleGroup class, each holding those of the classes that extend it. */
    private static List<RuleGroupDescriptor> descriptors() {
        Map<Class<?>, RuleGroupDescriptor> descriptors = new LinkedHashMap<>();
        for (Class<?> clazz : registeredClasses().getClasses()) {
            if (clazz.isAnnotationPresent(RuleGroup.class)) {
                descriptors.put(clazz, new RuleGroupDescriptor(clazz));
            }
        }
        for (RuleGroupDescriptor group : descriptors.values()) {
            RuleGroupDescriptor parent = descriptors.get(group.getRuleGroupClass().getSuperclass());
            if (parent != null) {
                parent.getRuleGroups().add(group);
            }
        }
        return new ArrayList<>(descriptors.values());
    }

    /** The rule with this ID among the public methods that the registered rule groups declare, or null. */
    public RuleDescriptor getRule(String ruleID) {
        for (Class<?> ruleGroupClass : registeredClasses().getClasses()) {
            RuleGroup ruleGroup = ruleGroupClass.getAnnotation(RuleGroup.class);
            for (Method method : ruleGroupClass.getDeclaredMethods()) {
                String id = (ruleGroup == null ? ruleGroupClass.getSimpleName() : ruleGroup.name()) + "." + method.getName();
                if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()) && id.equals(ruleID)) {
                    return new RuleDescriptor(method);
                }
            }
        }
        return null;
    }

    private static <T extends AbstractRuleGroup> T newInstance(Class<T> ruleGroupClass) throws RuleGroupException {
        try {
            if (!Modifier.isAbstract(ruleGroupClass.getModifiers())) {
                return ruleGroupClass.getDeclaredConstructor().newInstance();
            }
            ProxyFactory factory = new ProxyFactory();
            factory.setSuperclass(ruleGroupClass);
            factory.setFilter(method -> Modifier.isAbstract(method.getModifiers()));
            MethodHandler handler = (self, method, proceed, args) -> {
                throw new UnsupportedOperationException("Rule " + method.getName() + " of rule group "
                        + ruleGroupClass.getName() + " has no implementation");
            };
            return ruleGroupClass.cast(factory.create(new Class<?>[0], new Object[0], handler));
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new RuleGroupException("Cannot create an instance of rule group " + ruleGroupClass.getName(), e);
        }
    }
}
