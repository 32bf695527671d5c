/*
 * Holds one self-registration request as a pooled action that creates a user account when it runs.
 * doExecute gets the identity and message managers from the IoC registry and rejects a username
 * that already exists. Otherwise it builds a new user from the stored fields, adds it to the
 * identity manager and then to the identity cache. After that it copies any extra userInformation
 * entries onto the stored user as attributes. getProperties and toObjectFormatter expose the
 * request for display, and the formatter masks the password.
 */
package pt.bratevex.dif.presentation.registration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.pools.AbstractAction;
import pt.bratevex.dif.pools.AbstractActionsPoolImpl;
import pt.bratevex.dif.utils.IObjectFormatter;
import pt.bratevex.dif.utils.ObjectFormatter;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;

public class RegistrationAction extends AbstractAction implements IObjectFormatter {

	private static final long				serialVersionUID	= 7951707053665179562L;

	private String							email;
	/**
	 * Carried only for getProperties and the formatter; doExecute never reads it or
	 * followupStageParameters.
	 */
	private String							followupStage;
	private Map<String, String>				followupStageParameters	= new HashMap<String, String>();
	private String							fullName;
	/**
	 * Used to pick the localized "userExists" message; the formatter shows it only when it is
	 * non-null.
	 */
	private String							languageID;
	private String							password;
	/**
	 * Optional: if it is null or empty, doExecute falls back to the configured default profile.
	 */
	private String							profileID;
	/**
	 * Each entry becomes a user attribute after the user is added; if the map is empty, that step
	 * is skipped.
	 */
	private Map<String, String>				userInformation = new HashMap<String, String>();
	private String							username;

	/**
	 * profileID and followupStage start as null, while both maps are already created, so the add
	 * methods work at once.
	 */
	public RegistrationAction(String languageID, String username, String password, String fullName, String email) {
		this.username = username;
		this.password = password;
		this.email = email;
		this.fullName = fullName;
		this.languageID = languageID;

	}

	/**
	 * Because this is a HashMap put, a repeated key replaces the earlier value.
	 */
	public void addFollowupStageParameter(String key, String value) {
		followupStageParameters.put(key, value);
	}

	/**
	 * Same replace-on-duplicate behaviour as the followup parameters; entries take effect only
	 * when doExecute runs.
	 */
	public void addUserInformation(String key, String value){
		userInformation.put(key, value);
	}
	
	@Override
	public RegistrationAction doExecute() throws Exception {

		// Both managers are resolved from the registry on every execution rather than being kept
		// in fields.
		IIdentityManager identityManager = (IIdentityManager) DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);

		IMessageManager messageManager = (IMessageManager) DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class);

		// Only the username decides whether the request is a duplicate; email and full name are
		// not checked against existing users.
		IDIFUser user = identityManager.getUser(username);

		if (user != null) {
			// The message text comes from the messages registered for this class under the key
			// "userExists", in the request's language.
			throw new Exception(messageManager.collectEntityMessagesFromRepository(this.getClass()).getMessages(languageID).get("userExists"));
		} else {

			// The user object is a fresh implementation of IDIFUser from the registry; the
			// username fills both the ID and the nick.
			user = (IDIFUser) DIFIoCRegistry.getRegistry().getImplementation(IDIFUser.class);
			user.setID(this.getUsername());
			user.setPassword(this.getPassword());
			user.setName(this.getFullName());
			user.setNick(this.getUsername());
			user.setEmail(this.getEmail());
			// Profile choice: "admins" is used as is; null or "" falls back to the configured
			// default; if that default is also null, no profile is set.
			if(this.getProfileID()!=null && !"".equals(this.getProfileID()))
				user.setProfileID(this.getProfileID());
			else if(RegistrationConfiguration.getInstance().getDefaultProfileID()!=null)
				user.setProfileID(RegistrationConfiguration.getInstance().getDefaultProfileID());
			// The user is added to the identity manager before the cache, so the cache only
			// receives users that were added without an exception.
			identityManager.addUser(user);
			IdentityManagerCache.addUserToCache(user);

			if(!userInformation.isEmpty()){
				// Attributes go onto the user read back from the identity manager by ID, not onto
				// the local object built above.
				IDIFUser difUser = identityManager.getUser(user.getID());
				for (Map.Entry<String, String> entry : userInformation.entrySet())
					difUser.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		// Returns the same action so the pool can keep working with the finished instance.
		return this;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFollowupStage() {
		return followupStage;
	}

	public void setFollowupStage(String followupStage) {
		this.followupStage = followupStage;
	}

	public Map<String, String> getFollowupStageParameters() {
		return followupStageParameters;
	}

	public void setFollowupStageParameters(Map<String, String> followupStageParameters) {
		this.followupStageParameters = followupStageParameters;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public AbstractActionsPoolImpl<? extends AbstractAction> getPool() {
		return super.getPool();
	}

	public String getProfileID() {
		return profileID;
	}

	public void setProfileID(String profileID) {
		this.profileID = profileID;
	}

	/**
	 * Builds a new map on each call with five entries; languageID, profileID and userInformation
	 * are not included.
	 */
	public Map<String, Object> getProperties() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("username", this.username);
		props.put("password", this.password);
		props.put("email", this.email);
		props.put("fullName", this.fullName);
		props.put("followupStage", this.followupStage);
		return props;
	}

	public Map<String, String> getUserInformation() {
		return userInformation;
	}

	public void setUserInformation(Map<String, String> userInformation) {
		this.userInformation = userInformation;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * addItemIfNotNull entries are left out when their value is null, and the plain addItem
	 * entries always appear. The password shows as eight asterisks when it is set and as null
	 * otherwise.
	 */
	public ObjectFormatter toObjectFormatter(pt.bratevex.dif.utils.ObjectFormatter.Format format, List<Object> dumpedObjects) {
		ObjectFormatter formatter = new ObjectFormatter(format, dumpedObjects);
		formatter.addItem("ID", getId() );
		formatter.addItem("Status", getStatus()); 
		formatter.addItem("Reason", getReason()); 
		formatter.addItem("Reason Exception", getReasonException());
		formatter.addItem("Email", email);
		formatter.addItemIfNotNull("Followup Stage", followupStage);
		formatter.addItemIfNotNull("Followup Stage Parameters", followupStageParameters);
		formatter.addItemIfNotNull("User information", userInformation);
		formatter.addItem("Full Name", fullName);
		formatter.addItem("Username", username);
		formatter.addItem("Password", password == null ? null : "********");
		formatter.addItemIfNotNull("Language", languageID);
		formatter.addItem("Enrollment Time", getEnrollmentTime() );
		formatter.addItemIfNotNull("Execution Start Time",getExecutionStartTime());
		formatter.addItemIfNotNull("Execution End Time", getExecutionEndTime());
		formatter.addItemIfNotNull("Expiration Time", getExpirationTime());
		formatter.addItemIfNotNull("Waiting Threads", getWaitingThreads());
		return formatter;
	}

	@Override
	public String toString() {
		// Uses the TEXT format with no list of already dumped objects.
		return toObjectFormatter(ObjectFormatter.Format.TEXT, null).getFormatedObject();
	}
}
