/* Stand-in for the framework's TemplateResources: gives the code templates the framework's managers. */
package pt.bratevex.dif.codegen.templates;

import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public final class TemplateResources {

    private TemplateResources() {
    }

    public static IRegistrationManager getRegistrationManager() {
        return DIFIoCRegistry.get(IRegistrationManager.class);
    }
}
