/* Stand-in for the framework's DIFGeneralConfigurationParameters: general settings of the framework. */
package pt.bratevex.dif.startup;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class DIFGeneralConfigurationParameters {

    private Long secondsForIdentityManagerCacheReload = 3600L;

    public static DIFGeneralConfigurationParameters getInstance() {
        return ConfigurationsPropertiesImpl.instance(DIFGeneralConfigurationParameters.class);
    }

    public Long getSecondsForIdentityManagerCacheReload() {
        return secondsForIdentityManagerCacheReload;
    }

    public void setSecondsForIdentityManagerCacheReload(Long secondsForIdentityManagerCacheReload) {
        this.secondsForIdentityManagerCacheReload = secondsForIdentityManagerCacheReload;
    }
}
