/* Stand-in for the framework's cache of configurations, as a business cache: clearing it forgets the known configuration classes and lays the stored values over the beans again at their next read. */
package pt.bratevex.dif.configurations;

import pt.bratevex.dif.utils.cache.AbstractBusinessCache;
import pt.bratevex.utils.ioc.modules.IoCBindingID;

@IoCBindingID("configurations")
public class ConfigurationsCache extends AbstractBusinessCache {

    public ConfigurationsCache() {
        super("Configurations", "The configuration classes known to the store and the stored values laid over their beans", "DIF");
    }

    @Override
    protected void clear() {
        ConfigurationsDatabaseImpl.clearCache();
    }
}
