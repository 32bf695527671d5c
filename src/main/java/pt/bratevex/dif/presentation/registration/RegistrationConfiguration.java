package pt.bratevex.dif.presentation.registration;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("Registration")
public class RegistrationConfiguration {

	/**
	 * Configuration instance
	 */
	private static RegistrationConfiguration instance;

	@ConfigIgnore
	public static RegistrationConfiguration getInstance() throws ConfigurationException {
		if (instance == null) {
			// Read once through the IConfigurations implementation in the IoC registry and cached,
			// so later calls return the same object without reading the configuration again.
			instance = (RegistrationConfiguration) ((IConfigurations) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)).readConfiguration(RegistrationConfiguration.class);
		}

		return instance;
	}

	private boolean allowAutoCreateUser;

	private String defaultProfileID = null;

	/**
	 * disclaimer
	 */
	private String disclaimer;

	/**
	 * expirationMonitorInterval
	 */
	private int expirationMonitorInterval;

	/**
	 * pendingRequestsMailingList
	 */
	private String pendingRequestsMailingList;

	/**
	 * registrationMailTemplate
	 */
	private String registrationMailTemplate;

	/**
	 * requestExpirationDays
	 */
	private int requestExpirationDays;

	@Parameter
	protected String templateClientRegistrationPolicy;

	/**
	 * usernamePattern
	 */
	private String usernamePattern;

	@Override
	public void finalize() throws Throwable {
	}
	
	public String getDefaultProfileID() {
		return defaultProfileID;
	}

	/**
	 * @return the value of disclaimer
	 */
	@ConfigDefault("templates/disclaimer.html")
	public String getDisclaimer() {
		return disclaimer;
	}

	/**
	 * @return the value of expirationMonitorInterval
	 */
	@ConfigDefault("720")
	public int getExpirationMonitorInterval() {
		return expirationMonitorInterval;
	}

	/**
	 * @return the value of pendingRequestsMailingList
	 */
	public String getPendingRequestsMailingList() {
		return pendingRequestsMailingList;
	}

	/**
	 * @return the value of registrationMailTemplate
	 */
	@ConfigDefault("templates/register.html")
	public String getRegistrationMailTemplate() {
		return registrationMailTemplate;
	}

	/**
	 * @return the value of requestExpirationDays
	 */
	@ConfigDefault("5")
	public int getRequestExpirationDays() {
		return requestExpirationDays;
	}

	@ConfigDefault("")
	public String getTemplateClientRegistrationPolicy() {
		return templateClientRegistrationPolicy;
	}

	/**
	 * @return the value of usernamePattern
	 */
	@ConfigDefault("^[a-zA-Z0-9_-]{3,15}$")
	public String getUsernamePattern() {
		return usernamePattern;
	}

	/**
	 * @return the value of isAllowAutoCreateUser
	 */
	@ConfigDefault("false")
	public boolean isAllowAutoCreateUser() {
		return allowAutoCreateUser;
	}

	/**
	 * @param isAllowAutoCreateUser
	 *            the value to set
	 */
	public void setAllowAutoCreateUser(boolean isAllowAutoCreateUser) {
		this.allowAutoCreateUser = isAllowAutoCreateUser;
	}

	public void setDefaultProfileID(String defaultProfileID) {
		this.defaultProfileID = defaultProfileID;
	}

	/**
	 * @param disclaimer
	 *            the value to set
	 */
	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	/**
	 * @param expirationMonitorInterval
	 *            the value to set
	 */
	public void setExpirationMonitorInterval(int expirationMonitorInterval) {
		this.expirationMonitorInterval = expirationMonitorInterval;
	}

	/**
	 * @param pendingRequestsMailingList
	 *            the value to set
	 */
	public void setPendingRequestsMailingList(String pendingRequestsMailingList) {
		this.pendingRequestsMailingList = pendingRequestsMailingList;
	}

	/**
	 * @param registrationMailTemplate
	 *            the value to set
	 */
	public void setRegistrationMailTemplate(String registrationMailTemplate) {
		this.registrationMailTemplate = registrationMailTemplate;
	}

	/**
	 * @param requestExpirationDays
	 *            the value to set
	 */
	public void setRequestExpirationDays(int requestExpirationDays) {
		this.requestExpirationDays = requestExpirationDays;
	}

	/**
	 * @param templateClientRegistrationPolicy
	 *            the templateClientRegistrationPolicy to set
	 */
	public void setTemplateClientRegistrationPolicy(
			String templateClientRegistrationPolicy) {
		this.templateClientRegistrationPolicy = templateClientRegistrationPolicy;
	}

	/**
	 * @param usernamePattern
	 *            the value to set
	 */
	public void setUsernamePattern(String usernamePattern) {
		this.usernamePattern = usernamePattern;
	}
}
