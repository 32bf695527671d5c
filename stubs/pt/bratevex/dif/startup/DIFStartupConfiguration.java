/* Stand-in for the framework's DIFStartupConfiguration: the start modes, read from the settings. */
package pt.bratevex.dif.startup;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class DIFStartupConfiguration {

    private static Boolean mode(String name) {
        return Boolean.valueOf(ConfigurationsPropertiesImpl.getSetting("DIFStartupConfiguration." + name));
    }

    public static Boolean getDeveloperMode() {
        return mode("developerMode");
    }

    public static Boolean getTestingMode() {
        return mode("testingMode");
    }

    public static Boolean getDemoMode() {
        return mode("demoMode");
    }
}
