/* Stand-in for the framework's GoogleAnalyticsConfiguration: whether page analytics is on, and its tracking id (settings). */
package pt.bratevex.dif.utils.Analytics;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class GoogleAnalyticsConfiguration {

    private Boolean active = false;
    private String trackingId;

    public static GoogleAnalyticsConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(GoogleAnalyticsConfiguration.class);
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
