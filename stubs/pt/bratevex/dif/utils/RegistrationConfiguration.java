/* Stand-in for the framework's RegistrationConfiguration: the registration and password policy settings (keys RegistrationConfiguration.<property>). */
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

    /** The template of the registration terms. */
    private String disclaimer = "templates/disclaimer.html";

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    /** Whether the user id is made from the full name instead of typed. */
    private boolean autoGenerateUserName = false;

    public boolean isAutoGenerateUserName() {
        return autoGenerateUserName;
    }

    public void setAutoGenerateUserName(boolean autoGenerateUserName) {
        this.autoGenerateUserName = autoGenerateUserName;
    }

    /** Whether the password is generated instead of typed. */
    private boolean autoGenerateUserPass = false;

    public boolean isAutoGenerateUserPass() {
        return autoGenerateUserPass;
    }

    public void setAutoGenerateUserPass(boolean autoGenerateUserPass) {
        this.autoGenerateUserPass = autoGenerateUserPass;
    }

    /** How many passwords the generator draws before it gives up. */
    private Integer maxNumberOfTriesPassGen = 100;

    public Integer getMaxNumberOfTriesPassGen() {
        return maxNumberOfTriesPassGen;
    }

    public void setMaxNumberOfTriesPassGen(Integer maxNumberOfTriesPassGen) {
        this.maxNumberOfTriesPassGen = maxNumberOfTriesPassGen;
    }

    /** A pattern every generated password must match as well; none by default. */
    private String passwordPatternForInternalGenerator;

    public String getPasswordPatternForInternalGenerator() {
        return passwordPatternForInternalGenerator;
    }

    public void setPasswordPatternForInternalGenerator(String passwordPatternForInternalGenerator) {
        this.passwordPatternForInternalGenerator = passwordPatternForInternalGenerator;
    }

    /** Regular expression a new user id must match. */
    private String usernamePattern = "^[a-zA-Z0-9_-]{3,15}$";

    public String getUsernamePattern() {
        return usernamePattern;
    }

    public void setUsernamePattern(String usernamePattern) {
        this.usernamePattern = usernamePattern;
    }

    /** The template of the registration mail. */
    private String registrationMailTemplate = "templates/register.html";

    public String getRegistrationMailTemplate() {
        return registrationMailTemplate;
    }

    public void setRegistrationMailTemplate(String registrationMailTemplate) {
        this.registrationMailTemplate = registrationMailTemplate;
    }

    /** The template of the registration policy shown on the form; none by default. */
    private String templateClientRegistrationPolicy;

    public String getTemplateClientRegistrationPolicy() {
        return templateClientRegistrationPolicy;
    }

    public void setTemplateClientRegistrationPolicy(String templateClientRegistrationPolicy) {
        this.templateClientRegistrationPolicy = templateClientRegistrationPolicy;
    }

    /** Whether the registration form shows a captcha. */
    private boolean hasCaptchaValidation = false;

    public boolean isHasCaptchaValidation() {
        return hasCaptchaValidation;
    }

    public void setHasCaptchaValidation(boolean hasCaptchaValidation) {
        this.hasCaptchaValidation = hasCaptchaValidation;
    }

    /** Days after which a registration request not confirmed expires. */
    private int requestExpirationDays = 5;

    public int getRequestExpirationDays() {
        return requestExpirationDays;
    }

    public void setRequestExpirationDays(int requestExpirationDays) {
        this.requestExpirationDays = requestExpirationDays;
    }

    /** The group a registered user joins when the request names none; none by default. */
    private String defaultProfileID;

    public String getDefaultProfileID() {
        return defaultProfileID;
    }

    public void setDefaultProfileID(String defaultProfileID) {
        this.defaultProfileID = defaultProfileID;
    }
}
