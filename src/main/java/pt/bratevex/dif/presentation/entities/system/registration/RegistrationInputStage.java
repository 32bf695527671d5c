/*
 * Backs a registration form whose fields are injected from the "registration" form.
 * validatesRegistration records problems in the shared parameterErrors object, and
 * registrationSubmit acts only when that object holds no errors. On success it queues a
 * RegistrationAction in RegistrationPool and builds an activation link from the id the pool
 * returns. It then renders a mail body from a configured template, or falls back to built-in HTML,
 * queues the mail in MailPersistentPool and returns the sent-mail view. Configuration flags can
 * make the username and password generated instead of typed; initialization then discards their
 * field errors and validation fills them in.
 */
package pt.bratevex.dif.presentation.entities.system.registration;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFResponse;
import pt.bratevex.dif.controller.interfaces.INavigationHistory;
import pt.bratevex.dif.controller.objects.Breadcrumb;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.Application;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.Captcha;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.dif.presentation.registration.RegistrationMailAction;
import pt.bratevex.dif.presentation.registration.RegistrationPool;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.PasswordGenerator;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Registration", service = "registrationservice")
@View(target = "internal/registration/RegistrationInputStage.jsp")
@DispatcherMode(authorize = false)
@Callback
public class RegistrationInputStage {

	@Application
	protected IApplication            application;
	
	@Context
	protected IDIFContext             context;
	
	@Inject
	protected IDEMManager             demManager;

	/**
	 * A Boolean, so an absent value stays null; validation treats null the same as false.
	 */
	@Parameter(linkToForm = "registration")
	protected Boolean                 disclaimerAccepted;

	/**
	 * email and emailConfirm are compared only when both are non-empty; empty values are left to
	 * the required constraint.
	 */
	@Parameter(constraints = "required,email", linkToForm = "registration")
	protected String                  email;

	@Parameter(constraints = "required,email", linkToForm = "registration")
	protected String                  emailConfirm;

	@Parameter(linkToForm = "registration")
	protected String                  followupStage;

	@Parameter(linkToForm = "registration")
	protected String                  followupStageParameters;

	@Inject
	protected IIdentityManager                    identityManager;

	@InjectMessages
	protected Map<String, String>     messages;

	@Parameter(constraints = "required", linkToForm = "registration")
	protected String                  name;

	@InjectParameterErrors
	protected ParameterErrors         parameterErrors;

	/**
	 * Marked required, but initialization fills it in when it arrives null or empty, and
	 * registrationSubmit redirects to it on success.
	 */
	@Parameter(constraints = "required", linkToForm = "registration")
	protected String                  parentStage;

	/**
	 * May be replaced by a generated value during validation, and is backslash-escaped in place
	 * during submit, after the action has already captured it.
	 */
	@Parameter(constraints = "required", linkToForm = "registration")
	protected String                  password;

	@Parameter(constraints = "required", linkToForm = "registration")
	protected String                  passwordConfirmation;

	/**
	 * A second injected message map; most validation errors take their text from this map, while
	 * name rules, terms and mail title read from messages.
	 */
	@InjectMessages
	protected Map<String, String>     stageMessages;

	@View(target = "internal/registration/registrationemailsentstage.jsp")
	protected ViewObject              sucessView;

	@Parameter(constraints = "required", linkToForm = "registration")
	protected String                  username;
	
	/**
	 * Parses followupStageParameters as comma-separated key:value pairs, e.g. "a:1,b:2" gives
	 * {a=1, b=2}; entries that do not split into exactly two parts, such as "c" or "d:e:f", are
	 * dropped silently.
	 */
	protected RegistrationAction buildRegistrationAction() {

		// Goes through the overridable factory so a subclass can supply its own RegistrationAction
		// type.
		RegistrationAction registrationAction = getNewRegistrationActionObject();
		registrationAction.setFollowupStage(followupStage);

		// When there are no parameters, setFollowupStageParameters is never called.
		if (followupStageParameters != null) {
			Map<String, String> params = new HashMap<String, String>();
			String parameterPairs[] = followupStageParameters.split(",");
			for (String pair : parameterPairs) {
				String parameterValues[] = pair.split(":");
				if (parameterValues.length == 2) {
					params.put(parameterValues[0], parameterValues[1]);
				}
			}
			registrationAction.setFollowupStageParameters(params);
		}

		return registrationAction;
	}

	/**
	 * Returns the rendered policy template, or "" when no template is configured or rendering
	 * throws; the exception itself is discarded.
	 */
	public String getClientRegistrationPolicy() throws ConfigurationException {

		String templateClientRegistrationPolicy = RegistrationConfiguration.getInstance().getTemplateClientRegistrationPolicy();
		String result = "";
		if (templateClientRegistrationPolicy != null && !"".equals(templateClientRegistrationPolicy)) {
			try {
				String resultTemplate = TemplateUtils.getTemplateContent(templateClientRegistrationPolicy, null).toString();
				return resultTemplate;
			} catch (Exception e) {
				result = "";
			}
		}

		return result;
	}

	/**
	 * @return the dIFResponse
	 */
	public IDIFResponse getDIFResponse() {

		return (IDIFResponse) context.getRequest().getAttribute("DIFResponseAttribute");
	}

	/**
	 * Returns null when the request has no "errordescriptor" attribute, otherwise that attribute's
	 * toString().
	 */
	public String getErrorMessage() {

		Object error = context.getRequest().getAttribute("errordescriptor");
		if (error == null) {
			return null;
		}
		return error.toString();
	}

	/**
	 * Captures the field values at call time; since this runs from buildRegistrationAction before
	 * the escaping in registrationSubmit, the action holds the unescaped username and password.
	 */
	protected RegistrationAction getNewRegistrationActionObject() {

		return new RegistrationAction(context.getLanguage(), username, password, name, email);
	}

	/**
	 * Falls back to the configured home stage when no follow-up stage was submitted.
	 */
	public String getRedirectStage() {
		
		if (followupStage == null){
			return HTTPControllerConfiguration.getInstance().getHomeStageID();
		}
		return followupStage;
	}

	/**
	 * Stores both the stage id and its display name as request attributes; the name is "" when the
	 * id does not resolve to a stage.
	 */
	private void setRedirectStage (String redirectStage) {
		context.getRequest().addAttribute("redirectPage", redirectStage);
		IStage stage = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class).getStage(redirectStage);
		context.getRequest().addAttribute("redirectPageName", stage != null ? stage.getName() : "");
	}
	
	/**
	 * Resolves the same target as getRedirectStage and returns "" when no stage with that id
	 * exists.
	 */
	public String getRedirectStageName() {
		
		String result = "";

		if (getRedirectStage() != null) {
			IStage stage = demManager.getStage(getRedirectStage());
			if (stage != null)
				result = stage.getName();
		}

		return result;
	}
	
	public boolean getRequestFullname() {
		
		return true;
	}
	
	/**
	 * Always true, so the username pattern check in validatesRegistration is gated only by the
	 * other two conditions.
	 */
	public boolean getRequestUsername() {

		return true;
	}

	public Boolean getShowPassword() throws ConfigurationException {

		return !RegistrationConfiguration.getInstance().isAutoGenerateUserPass();
	}

	public Boolean getShowUserName() throws ConfigurationException {

		return !RegistrationConfiguration.getInstance().isAutoGenerateUserName();
	}

	/**
	 * Substitutes the "action" placeholder in the termsAndConditions message with a JavaScript
	 * call.
	 */
	public String getTermsLabel() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "showTerms(false);");

		return TemplateUtils.parseTemplateLine(messages.get("termsAndConditions"), map);
	}

	@Captcha(formName = "registration")
	public boolean hasCaptcha() throws ConfigurationException {

		return RegistrationConfiguration.getInstance().isHasCaptchaValidation();
	}

	@Init
	public void initialization() throws ConfigurationException {

		// Check if parent stage parameter was set when redirecting to the registration stage
		if ((parentStage == null) || (parentStage.length() == 0)) {
			// Try to determine parent stage from context breadcrumbs
			INavigationHistory navigationHistory = context.getSession().getNavigationHistory();
			// Index 0 of the history is the current stage, so index 1 is the page the user came
			// from; with zero or one entry the home stage is used instead.
			List<Breadcrumb> histList = navigationHistory.getHistoryLastAccessed();
			if ((histList == null) || (histList.size() < 1)) {
				parentStage = HTTPControllerConfiguration.getInstance().getHomeStageID();
			} else {
				if (histList.size() > 1) {
					parentStage = histList.get(1).getStageID(); // zero is current stage
				} else {
					parentStage = HTTPControllerConfiguration.getInstance().getHomeStageID();
				}
			}

		}

		// Generated fields are never typed by the user, so their required-constraint errors are
		// discarded to keep them from blocking submission.
		if (RegistrationConfiguration.getInstance().isAutoGenerateUserName()) {
			parameterErrors.discardErrors("username");
		}

		if (RegistrationConfiguration.getInstance().isAutoGenerateUserPass()) {
			parameterErrors.discardErrors("password");
			parameterErrors.discardErrors("passwordconfirmation");
		}
	}

	/**
	 * Forwards only the follow-up values that are non-null to the disclaimer stage.
	 */
	public void redirectToDisclaimer() {

		Map<String, Object> parameters = new HashMap<String, Object>();

		if (followupStage != null) {
			parameters.put("followupStage", followupStage);
		}
		if (followupStageParameters != null) {
			parameters.put("followupStageParameters", followupStageParameters);
		}
		context.redirectTo(RegistrationDisclaimer.class.getSimpleName(), parameters);
	}
	
	@OnSubmit("registration")
	public ViewObject registrationSubmit () throws ParameterException,
			ConfigurationException {

		
		// With any parameter error nothing is queued or sent, and null is returned.
		if (!parameterErrors.hasErrors()) {
			
			RegistrationAction registrationAction;

			registrationAction = buildRegistrationAction();
			
			// The object returned by the pool replaces the one built here, and its id is what the
			// activation link and mail action carry.
			registrationAction = (RegistrationAction) RegistrationPool.getPool().addAction(registrationAction);
			
			// The link has the form <request
			// URL>?stage=RegistrationConfirmationStage&confirmationid=<action id>.
			String mailURL = HttpUtils.getRequestURL(context) + "?"
					+ "stage" + "=RegistrationConfirmationStage" 
					+ "&confirmationid=" + registrationAction.getId();

			//Send an email
			RegistrationMailAction mailAction = new RegistrationMailAction();
			mailAction.setSubject(messages.get("mailTitle"));
			mailAction.setAddressTo(email);
			mailAction.setType(MailType.HTML);
			mailAction.setRegistrationActionId(registrationAction.getId());

			StringBuffer buffer = null;
	
			IApplication followUpApp;
			// The mail names the follow-up stage's application when that stage resolves, otherwise
			// this stage's own application.
			if (followupStage == null) {
				followUpApp = this.application;
			} else {
				IStage followUpStage = demManager.getStage(followupStage);
				followUpApp = followUpStage != null ? followUpStage.getService().getApplication() : this.application;
			}
			
			// Prefixes each $, { and } with a backslash before the values enter the template
			// parameters, e.g. pa$s{1} becomes pa\$s\{1\}; this changes the fields themselves, not
			// the already-queued action.
			if(StringUtils.isNotBlank(username)) {
				username = username.replace("$", "\\$");
				username = username.replace("{", "\\{");
				username = username.replace("}", "\\}");
			}
			if(StringUtils.isNotBlank(password)) {
				password = password.replace("$", "\\$");
				password = password.replace("{", "\\{");
				password = password.replace("}", "\\}");
			}
			
			Map<String, String> params = new HashMap<String, String>();
			// The application title is derived from the application's ID, the description from its
			// name.
			params.put("applicationTitle", StringUtils.camelCaseToString(followUpApp.getID()));
			params.put("applicationDescription", followUpApp.getName());
			params.put("username", escapeHtml(username));
			params.put("password", escapeHtml(password));
			params.put("baseURL", HttpUtils.getBaseURL(context));
			params.put("activationURL", mailURL);
			
			try
			{
				// Any exception while loading or filling the template is printed and leaves buffer
				// null, which selects the fallback body below.
				buffer = TemplateUtils.getTemplateContent(RegistrationConfiguration.getInstance().getRegistrationMailTemplate(),
						context.getLanguage(), params);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// The fallback body includes the application name and activation link but not the
			// username or password.
			if (buffer == null)
			{
				buffer = new StringBuffer();

				buffer.append("<h1>Registration confirmation</h1>\n");
				buffer.append("<p>Welcome to <b>" + followUpApp.getName() + "</b>.</p>\n");
				buffer.append("<p>Your registration request has been successfuly processed.</p>\n");
				buffer.append("<p>Please select the following link to activate your account.<br />\n");
				buffer.append("<a href=\"" + mailURL + "\" alt=\"Activate account\">Activate account</a>\n");
			}

			mailAction.setBody(buffer.toString());

			MailPersistentPool.getPool().addActionWaitIfEmpty(mailAction);
			
			// On success the redirect attributes point at parentStage, not at the follow-up stage.
			setRedirectStage(parentStage);
			
			return sucessView;
		}

		return null;

	}

	/**
	 * Returns null for null input. For example, <b a="x"> becomes &lt;b a=&quot;x&quot;&gt;.
	 */
	private static String escapeHtml(String value) {

		if (value == null) {
			return null;
		}
		// Each character is replaced exactly once, so already-escaped text is escaped again:
		// "&amp;" becomes "&amp;amp;".
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@OnAJAXSubmit("registration")
	public void registrationSubmitAJAX () throws ParameterException {


	}
	
	/**
	 * Returns "" when the name is acceptable, otherwise the message text; e.g. "Ana" fails for
	 * having only one space-separated part, "ana@x" fails on the at sign, and "Ana Silva" passes.
	 */
	private String validateName(String name) {

		if (name.contains("@")) {
			return messages.get("notAllowedTheAtSign");
		}
		String[] splitNameBySpace = name.split(" ");
		if (splitNameBySpace.length <= 1) {
			return messages.get("yourNameMustContainsAtLeastLastFirstName"); 
		}
		return "";
	}
	
	@OnSubmitValidationLogic("registration")
	public void validatesRegistration() throws ParameterException,
			ConfigurationException, IdentityManagerException, DataSetException {

		// Adds an error when the flag is null or false.
		if (!Boolean.TRUE.equals(disclaimerAccepted)) {
			parameterErrors.addParameterError("disclaimeraccepted", new ParameterError(stageMessages.get("mustAcceptTerms"), ParameterErrorType.MISSING));
		}

		if (RegistrationConfiguration.getInstance().isAutoGenerateUserName()) {
			// Gives the username field a non-blank value; it stays "fakeusername" if name is
			// blank, because generation below needs a non-blank name.
			username = "fakeusername"; //Needs to be present to go through username validation
		}

		boolean userExists = false;
		boolean pendingRegistration = false;

		// Generation example: "José Maria Silva" loses accents to "Jose Maria Silva", then keeps
		// the first character plus the text after the last space, "JSilva", before special
		// characters are removed.
		if (RegistrationConfiguration.getInstance().isAutoGenerateUserName() && StringUtils.isNotBlank(name)) {
			String baseUsername = StringUtils.removeAccents(name);
			if (StringUtils.contains(baseUsername, " ")) {
				baseUsername = StringUtils.substring(baseUsername , 0, 1) + StringUtils.substringAfterLast(baseUsername, " ");
			}
			baseUsername = StringUtils.removeSpecialCharaters(baseUsername);
			String tempUser = baseUsername;

			try {
				// A candidate counts as taken if either the identity manager or the pending
				// registration pool knows it; the sequence counter then goes 1, 2, ... through
				// fillStringLeft(seq, 3, "0") appended to the base.
				userExists = identityManager.userExists(tempUser) || RegistrationPool.userExists(tempUser);
				Long seqNum = 0L;
				while (userExists) {
					String seq = ++seqNum +"";
					tempUser = baseUsername +  StringUtils.fillStringLeft(seq , 3, "0");
					userExists = identityManager.userExists(tempUser) || RegistrationPool.userExists(tempUser);
				}
			} catch (IdentityManagerException e) {
				// On lookup failure the error is recorded, and the last candidate tried is still
				// assigned to username below.
				parameterErrors.addParameterError("username",
						new ParameterError(e.getMessage(), ParameterErrorType.OTHER));
				e.printStackTrace();
			}

			username = tempUser;

		} else if (StringUtils.isNotEmpty(username)
				&& StringUtils.isNotEmpty(RegistrationConfiguration.getInstance().getUsernamePattern())
				&& getRequestUsername()) {

			// matches() requires the whole username to fit the configured pattern, not just a part
			// of it.
			Pattern pattern = Pattern.compile(RegistrationConfiguration.getInstance().getUsernamePattern());
			Matcher matcher = pattern.matcher(username);

			if (!matcher.matches()) {
				parameterErrors.addParameterError("username", new ParameterError(stageMessages.get("usernameMalFormed"),
						ParameterErrorType.OTHER));
			}
		}
		
		if (RegistrationConfiguration.getInstance().isAutoGenerateUserPass()) {
			if (StringUtils.isNotEmpty(RegistrationConfiguration.getInstance().getPasswordPattern())) {
				try {
				// If generation throws, the exception is only logged and password keeps whatever
				// value it had before.
				password = PasswordGenerator
										.getPassword(
												RegistrationConfiguration.getInstance().getPasswordPattern(), 
												username, 
												RegistrationConfiguration.getInstance().getMinimalNumberConsecutiveCharatersFromUsername(),
												RegistrationConfiguration.getInstance().getMaxNumberOfTriesPassGen(),
												RegistrationConfiguration.getInstance().getPasswordPatternForInternalGenerator());
				} catch (Exception e) {
					DIFLogger.getLogger().info(e);
				}
			} else {
				password = PasswordGenerator.getPassword();
			}
			// Copying the generated password into the confirmation keeps the mismatch check below
			// from firing.
			passwordConfirmation = password;
		}

		// Empty values are skipped here and left to the required constraints.
		if (StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(passwordConfirmation) && !password.equals(passwordConfirmation)) {
			parameterErrors.addParameterError("passwordConfirmation", new ParameterError(stageMessages.get("passwordsDontMatch"),
					ParameterErrorType.OTHER));
		}
		
		// The policy check runs whether the password was typed or generated; a configured warning
		// text overrides the default message.
		if(StringUtils.isNotEmpty(RegistrationConfiguration.getInstance().getPasswordPattern())
				&& !PasswordGenerator.isPasswordValid(RegistrationConfiguration.getInstance().getPasswordPattern(), username, password,
									                   RegistrationConfiguration.getInstance().getMinimalNumberConsecutiveCharatersFromUsername()))
		{
			String message = messages.get("passwordPolicyWarning");
			if(StringUtils.isNotBlank(RegistrationConfiguration.getInstance().getPasswordPatternWarning()))
			{
				message = RegistrationConfiguration.getInstance().getPasswordPatternWarning();
			}
			parameterErrors.addParameterError("password", new ParameterError(message, ParameterErrorType.OTHER));
		}

		if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(emailConfirm) && !email.equals(emailConfirm)) {
			parameterErrors.addParameterError("emailConfirm", new ParameterError(stageMessages.get("emailDontMatch"),
					ParameterErrorType.OTHER));
		}
		
		// validateName runs only for non-blank names, so it never sees null.
		if (StringUtils.isNotBlank(name)) {
			String nameValidation = validateName(name);
			if(StringUtils.isNotBlank(nameValidation)) {
				parameterErrors.addParameterError("name",  new ParameterError(nameValidation,
						ParameterErrorType.OTHER));
			}
		}

		//Validate if there is a pending action for the user before allowing anything else
		for (RegistrationAction action : RegistrationPool.getPool().getPendingActions()) {
			// Pending actions are matched case-insensitively, so "JSilva" and "jsilva" count as
			// the same pending user.
			if (action.getUsername() != null && action.getUsername().equalsIgnoreCase(username)) {
				pendingRegistration = true;
				break;
			}
		}

		//Validate if user already exists
		if (StringUtils.isNotBlank(username)) {
			
			try {	
				// Re-checks only the identity manager; the pending-pool case is covered by the
				// loop above.
				userExists = identityManager.userExists(username);
			} catch (IdentityManagerException e) {
				parameterErrors.addParameterError("username",
						new ParameterError(e.getMessage(), ParameterErrorType.OTHER));
				e.printStackTrace();
			}			
			
			
			if (userExists) {
				parameterErrors.addParameterError("username",
						new ParameterError(stageMessages.get("userExists"), ParameterErrorType.OTHER));
			}
		}

		if (pendingRegistration) {
			// With generated usernames the user cannot edit the username, so the pending error is
			// attached to the name field instead.
			parameterErrors.addParameterError(RegistrationConfiguration.getInstance().isAutoGenerateUserName() ? "name" : "username",
					new ParameterError(stageMessages.get("userPendingRegistrationDesc"), ParameterErrorType.OTHER));
		}

		String exclusionCharaters =  identityManager.getExclusionCharaters();
		// The username is checked one excluded character at a time; the first hit adds a single
		// error that lists every excluded character, then stops.
		if (exclusionCharaters != null && !"".equals(exclusionCharaters) && username != null) {
			for (int i = 0; i < exclusionCharaters.length(); i++) {
				
				if (username.contains((exclusionCharaters.charAt(i)+""))) {
					parameterErrors.addParameterError("username",
							new ParameterError(stageMessages.get("exclusionCharatersMessage") + exclusionCharaters,
									ParameterErrorType.OTHER));
					break;
				}
			}
		}



	}
}
