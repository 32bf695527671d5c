/* Stand-in for the framework's DIFGeneralConfigurationParameters: general settings of the framework. */
package pt.bratevex.dif.startup;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class DIFGeneralConfigurationParameters {

    private Long secondsForIdentityManagerCacheReload = 3600L;

    public static DIFGeneralConfigurationParameters getInstance() {
        return ConfigurationsPropertiesImpl.instance(DIFGeneralConfigurationParameters.class);
    }

    /** Whether configuration sets may be created, linked and deleted outside the developer, demo and testing modes. */
    private Boolean allowConfigurationSetAdministration = false;

    /** The client this installation is registered to. */
    private String client;

    public Boolean getAllowConfigurationSetAdministration() {
        return allowConfigurationSetAdministration;
    }

    public void setAllowConfigurationSetAdministration(Boolean allowConfigurationSetAdministration) {
        this.allowConfigurationSetAdministration = allowConfigurationSetAdministration;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Long getSecondsForIdentityManagerCacheReload() {
        return secondsForIdentityManagerCacheReload;
    }

    public void setSecondsForIdentityManagerCacheReload(Long secondsForIdentityManagerCacheReload) {
        this.secondsForIdentityManagerCacheReload = secondsForIdentityManagerCacheReload;
    }
}
