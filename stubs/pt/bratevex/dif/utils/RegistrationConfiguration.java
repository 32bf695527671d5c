/* Stand-in for the framework's RegistrationConfiguration: the password policy settings (keys RegistrationConfiguration.<property>). */
package pt.bratevex.dif.utils;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class RegistrationConfiguration {

    /** Regular expression a new password must match; none (no policy) by default. */
    private String passwordPattern;

    /** Message shown when a password breaks the policy; the stage's own message when blank. */
    private String passwordPatternWarning;

    /** Length of the runs of user id characters a password may not contain; 0 turns the check off. */
    private Integer minimalNumberConsecutiveCharatersFromUsername = 0;

    public static RegistrationConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(RegistrationConfiguration.class);
    }

    public String getPasswordPattern() {
        return passwordPattern;
    }

    public void setPasswordPattern(String passwordPattern) {
        this.passwordPattern = passwordPattern;
    }

    public String getPasswordPatternWarning() {
        return passwordPatternWarning;
    }

    public void setPasswordPatternWarning(String passwordPatternWarning) {
        this.passwordPatternWarning = passwordPatternWarning;
    }

    public Integer getMinimalNumberConsecutiveCharatersFromUsername() {
        return minimalNumberConsecutiveCharatersFromUsername;
    }

    public void setMinimalNumberConsecutiveCharatersFromUsername(Integer minimalNumberConsecutiveCharatersFromUsername) {
        this.minimalNumberConsecutiveCharatersFromUsername = minimalNumberConsecutiveCharatersFromUsername;
    }
}
