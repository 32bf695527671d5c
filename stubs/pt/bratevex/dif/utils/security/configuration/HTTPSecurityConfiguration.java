/* Stand-in for the framework's HTTPSecurityConfiguration: HTTP security settings (keys HTTPSecurityConfiguration.<property>). */
package pt.bratevex.dif.utils.security.configuration;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class HTTPSecurityConfiguration {

    /** Whether users tied to a reserved workstation may only log in from it. */
    private Boolean restrictAccessToReservedWorkstations = false;

    /** The client id accepted by the default token validation; none by default. */
    private String tokenClient;

    /** The secret accepted by the default token validation; none by default. */
    private String tokenSecret;

    public static HTTPSecurityConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(HTTPSecurityConfiguration.class);
    }

    public Boolean getRestrictAccessToReservedWorkstations() {
        return restrictAccessToReservedWorkstations;
    }

    public void setRestrictAccessToReservedWorkstations(Boolean restrictAccessToReservedWorkstations) {
        this.restrictAccessToReservedWorkstations = restrictAccessToReservedWorkstations;
    }

    public String getTokenClient() {
        return tokenClient;
    }

    public void setTokenClient(String tokenClient) {
        this.tokenClient = tokenClient;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    /** How long an issued token lasts, in milliseconds; the token stage's own default when not set. */
    private Integer tokenExpirationTimeInMilliseconds;

    public Integer getTokenExpirationTimeInMilliseconds() {
        return tokenExpirationTimeInMilliseconds;
    }

    public void setTokenExpirationTimeInMilliseconds(Integer tokenExpirationTimeInMilliseconds) {
        this.tokenExpirationTimeInMilliseconds = tokenExpirationTimeInMilliseconds;
    }
}
