/*
 * Runs password recovery in two phases: a submitted form (or a flagged user-name request) creates
 * a PasswordRecoveryAction, registers it in PasswordRecoveryPool and mails a link carrying its
 * encrypted, URL-encoded id. Following that link re-enters execute with confirmationId, which is
 * decrypted back to the action id; a live action then has its password applied through the
 * identity manager and is removed from the pool. The form accepts a user name, an email, or both,
 * and when one email matches several accounts the set is parked in the session so the
 * userUserAccountsForEmail AJAX call can list them. Errors reach the view through the
 * "errordescriptor" request attribute.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import com.google.inject.Inject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.Application;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.Captcha;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.pools.exceptions.ActionInExecutionException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.presentation.utils.passwordrecovery.PasswordRecoveryAction;
import pt.bratevex.dif.presentation.utils.passwordrecovery.PasswordRecoveryPool;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.logging.IErrorLogManager;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.IEncryptor;
import pt.bratevex.utils.crypto.impl.EncryptorBase64Impl;

/**
 * Password Recovery Stage
 * 
 */
@StageDefinition(name = "Password Recovery Stage", service = "passwordrecoveryservice")
@View(target = "internal/passwordrecovery/PasswordRecoveryStage.jsp")
@DispatcherMode(authorize = false)
public class PasswordRecoveryStage {

	/**
	 * Session key under which the accounts sharing one email are stored for the AJAX listing;
	 * execute clears it on every run.
	 */
	protected static final String USER_ACCOUNTS_FOR_EMAIL = "UserAccountsForEmail";

	/**
	 * Only the email-based submit paths check this, and String.matches requires the whole input to
	 * match, not just a substring.
	 */
	private static final String MAIL_REGEX_JAVA = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";
	/**
	 * Lazily created by getEncrypter and shared by all instances, so ids encrypted in sendMail can
	 * be decrypted by any later request.
	 */
	private static IEncryptor encryptor = null;

	@Application
	protected IApplication application;

	/**
	 * The encrypted action id from the mailed link; its presence switches execute into the
	 * confirmation branch.
	 */
	@Parameter(trusted = true)
	protected String confirmationId;

	/**
	 * The current request and session context
	 */
	@Context
	protected IDIFContext context;

	@Inject
	protected IDEMManager demManager;

	/**
	 * Filled by the email-only submit path and read by getHasMoreThatOneuserAccountForEmail on the
	 * same instance.
	 */
	protected Set<IDIFUser> difUsers = null;

	@Parameter
	protected String email;

	/**
	 * Resolved from the IoC registry when the stage object is built, not injected by the
	 * framework.
	 */
	protected IErrorLogManager errorLogManager = DIFIoCRegistry.getRegistry()
			.getImplementation(IErrorLogManager.class);

	@View(target = "internal/passwordrecovery/passwordrecoveryemailsentstage.jsp")
	protected ViewObject mailSendSuccessView;

	@InjectMessages
	protected Map<String, String> messages;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	@View(target = "internal/passwordrecovery/passwordrecoveryemailchangedstage.jsp")
	protected ViewObject passwordChangedSuccessView;

	/**
	 * Looks up a user's emails and consent and finds users by email; also resolved from the
	 * registry at construction.
	 */
	protected IPasswordRecoveryEmail passwordRecoveryEmail = DIFIoCRegistry.getRegistry()
			.getImplementation(IPasswordRecoveryEmail.class);

	/**
	 * When true and no confirmationId is given, execute starts a recovery for userName without
	 * going through the form.
	 */
	@Parameter
	protected Boolean processUserAccount;

	@InjectMessages
	protected Map<String, String> stageMessages;

	@Parameter
	protected String userName;

	/**
	 * Returns the shared encryptor used for the confirmation ids
	 * 
	 * @return the configured encryptor
	 */
	private static synchronized IEncryptor getEncrypter() {
		// Synchronized check-and-create so concurrent requests never build two encryptors with
		// separate state; the seed is set once, and encrypt and decrypt both depend on it.
		if (encryptor == null) {
			encryptor = new EncryptorBase64Impl();
			encryptor.setSeed("ENCRYPTOR_SEED_PLACEHOLDER");
		}

		return encryptor;
	}

	@Execute
	protected ViewObject execute() throws IdentityManagerException, ConfigurationException {
		IIdentityManager identityManager = DIFIoCRegistry.getRegistry()
				.getImplementation(IIdentityManager.class);

		// Clears any account list left from an earlier request before this one decides what to
		// show.
		context.getSession().addAttribute(USER_ACCOUNTS_FOR_EMAIL, null);

		if (confirmationId != null) {
			Long actionId = null;

			try {
				// The id may arrive already decoded or still URL-encoded, so decryption is tried
				// directly first and again after URL-decoding.
				try {
					actionId = new Long(getEncrypter().decrypt(confirmationId));
				} catch (Exception e) {
					confirmationId = URLDecoder.decode(confirmationId, "UTF-8");
					actionId = new Long(getEncrypter().decrypt(confirmationId));
				}
			} catch (Exception e) {
				// Any failure to decode or parse yields this fixed id so the pool lookup still
				// runs; if no action matches it, the expired-request warning below is shown.
				actionId = -9999L;
			}

			PasswordRecoveryAction action = (PasswordRecoveryAction) PasswordRecoveryPool
					.getPool().getAction(actionId);

			// A missing action and an expired one are treated alike and produce the same warning.
			if((action != null) && (!action.isExpired())){

				if (action != null) {
					/*
					 * Change the user principal
					 */
					identityManager.changePassword(action.getUsername(),
							action.getPassword());
	
					// The password is changed before removal, so if removal fails because the
					// action is still executing, the change stands and the failure is only logged.
					try {
						/*
						 * Remove the password confirmation action from the pool
						 */
						PasswordRecoveryPool.getPool().removeAction(actionId);
					} catch (ActionInExecutionException e) {
						DIFLogger.getLogger().info(e);
					}
	
					return passwordChangedSuccessView;
				}
			}else{
				context.addResultMessage("warn", messages.get("expiredPasswordRequestTitle"), 
						messages.get("expiredPasswordRequest"), true, true);
			}
		} else if (Boolean.TRUE.equals(processUserAccount)) {
			/*
			 * Process the user name
			 */
			return processUserName(identityManager);
		}

		// Null here, as in the other stage methods, falls back to the stage's default view.
		return null;
	}

	/**
	 * Reads the message that setErrorMessage stored on the request; null when no error was
	 * recorded.
	 */
	public String getErrorMessage() {
		Object error = context.getRequest().getAttribute("errordescriptor");
		if (error == null) {
			return null;
		} else {
			return error.toString();
		}
	}

	/**
	 * @param message
	 */
	private void setErrorMessage(String message) {
		context.getRequest().addAttribute("errordescriptor", message);
	}
	
	/**
	 * Has a side effect: with two or more accounts it publishes difUsers to the session for
	 * getUserProfilesForEmail, otherwise it clears that attribute.
	 */
	public Boolean getHasMoreThatOneuserAccountForEmail(){
		if(difUsers != null && !difUsers.isEmpty() && 
			difUsers.size() > 1){
			context.getSession().addAttribute(USER_ACCOUNTS_FOR_EMAIL, difUsers);
			return true;
		}
		
		//Remove the previous added list
		context.getSession().addAttribute(USER_ACCOUNTS_FOR_EMAIL, null);
		return false;
	}
	
	public String getRedirectStage() {
		return HTTPControllerConfiguration.getInstance().getHomeStageID();
	}
	
	/**
	 * Returns an empty string when no home stage is configured or the DEM manager does not know
	 * its id.
	 */
	public String getRedirectStageName() {
		String result = "";
		if(this.getRedirectStage() != null) {
			IStage stage = this.demManager
				.getStage(this.getRedirectStage());
			if(stage != null) {
				result = stage.getName();
			}
		}
		return result;
	}

	/**
	 * Expects the session attribute to hold the account set stored by
	 * getHasMoreThatOneuserAccountForEmail; each row exposes ID and name plus two calculated
	 * fields.
	 */
	@OnAJAX("userUserAccountsForEmail")
	public IJSONResponse getUserProfilesForEmail(IDIFContext objContext)
			throws IdentityManagerException, ConfigurationException {
		String[] fields= {"ID", "name"};

		@SuppressWarnings("unchecked")
		Set<IDIFUser> difUsers = (Set<IDIFUser>) this.context.getSession()
										.getAttribute(USER_ACCOUNTS_FOR_EMAIL);
		JSONResponseGrid result = new JSONResponseGrid(objContext);

		result.addCalculatedField("userNameCalcField",
				new UserNameCalcField(this.passwordRecoveryEmail, stageMessages));
		result.addCalculatedField("nameCalcField", new NameCalcField());

		result.setTotalRecords(difUsers.size());

		List<IDIFUser> profileList = new ArrayList<IDIFUser>(difUsers);
		
		result.setRecords(profileList, "ID", fields);

		return result;
	}

	@Captcha(formName = "recoveryPassword")
	public boolean hasCaptcha() {
		return true;
	}

	/**
	 * Used only by execute's processUserAccount path; every outcome returns the mail-sent view,
	 * and failures are reported only through the error message.
	 */
	private ViewObject processUserName(IIdentityManager identityManager)
			throws IdentityManagerException {
		/*
		 * If exists a username with this username
		 */
		if (identityManager.userExists(userName)) {
			PasswordRecoveryAction action = null;

			try {
				action = new PasswordRecoveryAction(userName);
				/*
				 * Register action for future reference
				 */
				action = (PasswordRecoveryAction) PasswordRecoveryPool.getPool()
						.addAction(action);

				// Mails every address returned for the user name, with no check for an empty
				// result as the form paths make.
				sendMail(passwordRecoveryEmail.getEmails(userName), userName, action);

			} catch (Exception e) {
				// Any failure in creating, registering or mailing is shown as the generic system
				// error and also recorded in the error log.
				setErrorMessage(stageMessages.get("erroSistema"));

				DIFLogger.getLogger().info(e);
				/*
				 * Record Application Error
				 */
				errorLogManager
						.logError("Erro recuperação de password",
								PasswordRecoveryStage.class.getSimpleName(),

								e.getMessage());
			}
			return mailSendSuccessView;
		} else {
			setErrorMessage(stageMessages.get("errorMessage"));
			return mailSendSuccessView;
		}
	}

	/**
	 * Send the mail with the password recovery link and the new password to the
	 * selected user
	 * 
	 * @param email 		 used to send password recovery link
	 * @param userName       the username
	 * @param passwordRecoveryAction	the generates password recovery action
	 * @throws IdentityManagerException 
	 * @throws ConfigurationException 
	 */
	private void sendMail(String email, String userName,
			PasswordRecoveryAction passwordRecoveryAction) 
					throws IdentityManagerException, ConfigurationException {
		/*
		 * Send Mail
		 */
		String encriptActionId = null;
		try {
			// Encryption then URL encoding lets the id travel as a query parameter; execute
			// reverses these steps.
			encriptActionId = getEncrypter().encrypt(passwordRecoveryAction.getId().toString());
			encriptActionId = URLEncoder.encode(encriptActionId, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// For a request URL U and encrypted id E the link is
		// U?stage=PasswordRecoveryStage&confirmationid=E, which lands back in execute.
		String activationURL = 
				new StringBuilder().append(
						HttpUtils.getRequestURL(context))
						.append("?").append("stage")
						.append("=")
						.append(PasswordRecoveryStage.class.getSimpleName())
						.append("&confirmationid=").append(encriptActionId)
						.toString();

		/*
		 * Send Mail to confirm
		 */
		MailAction mailAction = new MailAction();

		mailAction.setSubject("Password recovery");
		mailAction.setAddressTo(email);
		mailAction.setType(MailType.HTML);
		IApplication homeApp = null;
		IStage homeStage = null;
		
		String homeStageID = HTTPControllerConfiguration.getInstance().getHomeStageID();
		// The home stage's application names the mail; if no home stage is configured or found,
		// this stage's own application is used.
		if(StringUtils.isNotBlank(homeStageID)) {
			homeStage = demManager
				.getStage(HTTPControllerConfiguration.getInstance().getHomeStageID());
		}
		
		if(homeStage != null) {
			homeApp = homeStage.getService().getApplication();			
		} else {
			homeApp = this.application;
		}
		/*
		 * Create the parameters map
		 */
		Map<String, String> params = new HashMap<String, String>();

		// These keys are the placeholders offered to the password recovery template, rendered in
		// the request's language.
		params.put("username", userName);
		params.put("password", passwordRecoveryAction.getPassword());
		params.put("activationURL", activationURL);
		params.put("applicationTitle", homeApp.getName());
		params.put("applicationDescription",
				HttpUtils.getApplicationTag());
		params.put("baseURL", HttpUtils.getBaseURL(context));

		StringBuffer buffer;

		try {
			buffer = TemplateUtils.getTemplateContent(
					PresentationConfiguration.getInstance()
							.getTemplatePasswordRecoveryPolicy(),
					context.getLanguage(), params);
		} catch (IOException e) {
			/*
			 * Send simple mail with user and password
			 */
			buffer = new StringBuffer();
			// An IOException while loading the template falls back to this inline HTML carrying
			// the same user name, password and link.
			buffer.append("<h1>Password Recovery Service</h1>\n");
			buffer.append("<p>Your account default are:</p>\n");

			buffer.append("<p>Username: " + userName + "</p>\n");
			buffer.append("<p>Password: " + passwordRecoveryAction.getPassword()
					+ "<br />\n");
			buffer
					.append("<p><a href=\""
							+ activationURL
							+ "\" alt=\"Activate password\">Activate password</a></p>\n");

			buffer.append("<p>Thank you.</p>");
		}

		mailAction.setBody(buffer.toString());

		// Hands the finished mail to the persistent mail pool; the returned action replaces the
		// local reference.
		mailAction = (MailAction) MailPersistentPool.getPool()
				.addActionWaitIfEmpty(mailAction);
	}
	
	@OnSubmit("recoveryPassword")
	public ViewObject submit() throws Exception{
		// Runs only after parameter validation passes; otherwise the stage redisplays with null.
		if(!parameterErrors.hasErrors()){
			try{
				IIdentityManager identityManager = DIFIoCRegistry.getRegistry()
						.getImplementation(IIdentityManager.class);
				
				
				/* User scenario 1: Will recover only by userName and 
				* receive a mail in return.*/
				if(StringUtils.isNotEmpty(userName) && 
						StringUtils.isEmpty(email)){

					// Scenario 1 registers the action before looking up emails, so an empty email
					// result still leaves an action in the pool.
					if(identityManager.userExists(userName)) {
						PasswordRecoveryAction action = null;

						try{
							action = new PasswordRecoveryAction(userName);
							/*
							 * Register action for future reference
							 */
							action = (PasswordRecoveryAction) PasswordRecoveryPool.getPool()
									.addAction(action);
	
							String emails = passwordRecoveryEmail.getEmails(userName);
							
							if(StringUtils.isNotEmpty(emails)){
								sendMail(emails, userName, action);
								return mailSendSuccessView;
							}else{
								setErrorMessage(stageMessages.get("errorMessage"));
								return null;
							}
	
						}catch(Exception e){
							setErrorMessage(stageMessages.get("erroSistema"));

							DIFLogger.getLogger().info(e);
							/*
							 * Record Application Error
							 */
							errorLogManager
									.logError("Erro recuperação de password",
											PasswordRecoveryStage.class.getSimpleName(),
											e.getMessage());
	
							return null;
						}
					}else{
						setErrorMessage(stageMessages.get("errorMessage"));
						return null;
					}

					/* User scenario 2: Will recover by email and receive mail 
					 * if the user gave consent for email */
				}else if(StringUtils.isEmpty(userName) && 
						StringUtils.isNotEmpty(email) && 
						email.matches(MAIL_REGEX_JAVA)){

					// Scenario 2 needs a well-formed email and an empty user name; the lookup uses
					// the request language.
					difUsers = passwordRecoveryEmail.getUsersByEmail(email, 
							context.getLanguage());

					if(!difUsers.isEmpty()){
						/* If here, at least exists one email registered! 
						/If registered only one, we send immediately, like in the scenario 1*/
						if(difUsers.size() == 1){
							PasswordRecoveryAction action = null;

							try{
								IDIFUser difUser = difUsers.iterator().next();
								/*
								 * Verify consent consern
								 */
								Boolean givenEmailConsent =  passwordRecoveryEmail.hasUserGivenConsentForEmail(difUser);

								/*
								 * If so, send email
								 */
								if(!givenEmailConsent) {
									setErrorMessage(stageMessages.get("consentimentoNaoDado"));
									return null;
								}

								action = new PasswordRecoveryAction(difUser.getID());
								/*
								 * Register action for future reference
								 */
								action = (PasswordRecoveryAction) PasswordRecoveryPool.getPool().addAction(action);
								// The address typed by the visitor is used here, not the stored
								// emails, with the account's ID as the user name.
								sendMail(email, difUser.getID(), action);

							}catch(Exception e){
								setErrorMessage(stageMessages.get("erroSistema"));

								DIFLogger.getLogger().info(e);
								/*
								 * Record Application Error
								 */
								errorLogManager
										.logError("Erro recuperação de password",
												PasswordRecoveryStage.class.getSimpleName(),
												e.getMessage());
							}
							// Reached also after a caught failure, so the mail-sent view can
							// appear alongside the system error message.
							return mailSendSuccessView;
							/* Otherwise we must list all user accounts and respectives email 
							 * to be able select senderete to sender users account from the list
							 * */
						}else{
							return null;
						}
					}else{
						setErrorMessage(stageMessages.get("errorMessage"));
						return null;
					}

					/* User scenario 3: Will recover by username and email and receive
					 * a email in return.*/
				}else if(StringUtils.isNotEmpty(userName) && 
						StringUtils.isNotEmpty(email) && 
						email.matches(MAIL_REGEX_JAVA)){
					// Scenario 3 requires both fields and sends only when the typed email appears
					// within the user's stored emails.
					if(identityManager.userExists(userName)) {
						
						/*
						 * Check if email correspond the insert email
						 */
						if(passwordRecoveryEmail.getEmails(userName) != null && 
								passwordRecoveryEmail.getEmails(userName).contains(email)){
		
							PasswordRecoveryAction action = null;
		
							try{
								/*
								 * Send Mail to confirm action
								 */
								String emails = passwordRecoveryEmail.getEmails(userName);
		
								if(StringUtils.isNotEmpty(emails)){
									/*
									 * If so, send email
									 */
									action = new PasswordRecoveryAction(userName);
									/*
									 * Register action for future reference
									 */
									action = (PasswordRecoveryAction) PasswordRecoveryPool.getPool()
											.addAction(action);
									// The mail goes to all stored emails for the user, not only
									// the one typed.
									sendMail(emails, userName, action);
								}else{
									setErrorMessage(stageMessages.get("errorMessage"));
									return null;
								}
		
							}catch(Exception e){
								setErrorMessage(stageMessages.get("erroSistema"));

								DIFLogger.getLogger().info(e);
								/*
								 * Record Application Error
								 */
								errorLogManager
										.logError("Erro recuperação de password",
												PasswordRecoveryStage.class.getSimpleName(),
												e.getMessage());
	
							}
							return this.mailSendSuccessView;
	
						}else{
							setErrorMessage(stageMessages.get("errorMessage"));
							return null;
						}
					}else{
						setErrorMessage(stageMessages.get("errorMessage"));
						return null;
					}

				}else{
					// Reached when both fields are empty or the email fails the pattern.
					setErrorMessage(stageMessages.get("errorMessage"));
					return null;

				}


			}catch(Exception e){
				// Any unexpected exception becomes the displayed error text, and the stage returns
				// null.
				setErrorMessage(e.getMessage());
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}
}
