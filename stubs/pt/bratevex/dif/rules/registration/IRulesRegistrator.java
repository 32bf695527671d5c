/* Stand-in for the framework's IRulesRegistrator: a module's contribution of rule classes, called by the rules manager when it loads. */
package pt.bratevex.dif.rules.registration;

public interface IRulesRegistrator {

    void registerRules(ClassesRegistry classesRegistry);
}
