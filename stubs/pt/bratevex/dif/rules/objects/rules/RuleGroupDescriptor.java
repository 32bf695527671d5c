/* Stand-in for the framework's RuleGroupDescriptor: a registered rule group (a @RuleGroup class), its rules (the public methods it declares) and the groups that extend it. */
package pt.bratevex.dif.rules.objects.rules;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pt.bratevex.dif.rules.annotations.RuleGroup;

public class RuleGroupDescriptor {

    private final Class<?> ruleGroupClass;
    private final List<RuleGroupDescriptor> ruleGroups = new ArrayList<>();

    public RuleGroupDescriptor(Class<?> ruleGroupClass) {
        this.ruleGroupClass = ruleGroupClass;
    }

    public Class<?> getRuleGroupClass() {
        return ruleGroupClass;
    }

    /** The name the @RuleGroup gives. */
    public String getName() {
        return ruleGroupClass.getAnnotation(RuleGroup.class).name();
    }

    public String getUniqueName() {
        return getName();
    }

    public List<RuleDescriptor> getRules() {
        List<RuleDescriptor> rules = new ArrayList<>();
        for (Method method : ruleGroupClass.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()) && !method.isSynthetic()) {
                rules.add(new RuleDescriptor(method));
            }
        }
        rules.sort(Comparator.comparing(RuleDescriptor::getName));
        return rules;
    }

    /** The registered groups whose class extends this group's. */
    public List<RuleGroupDescriptor> getRuleGroups() {
        return ruleGroups;
    }
}
