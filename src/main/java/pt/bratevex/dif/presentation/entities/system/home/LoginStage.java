/*
 * Login stage that handles the login form and decides where to send the user afterwards, including
 * carrying on a pending remote authorization request. Form values, session-scoped remote auth
 * parameters and any authentication error reach it through annotated fields. The execute step and
 * the form submit both go through processLogin. processLogin relies on getRedirectionURL, which
 * picks a destination in this order: a local redirectToUrl request parameter, the authorize
 * endpoint for a pending remote auth, the afterLoginStageID parameter, then the configured home
 * stage. The AJAX submit returns that destination as a string instead of redirecting, and appends
 * the request parameters not tied to login.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.annotations.stage.controller.InjectAuthenticationError;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.features.DIFFeatures;
import pt.bratevex.dif.features.Feature;
import pt.bratevex.dif.features.IDIFFeature;
import pt.bratevex.dif.features.IDIFFeatureBaseAuthentication;
import pt.bratevex.dif.oauth.remoteauth.IRemoteAuthProvider;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name = "Login Stage", service = "difhomeservice")
@View(target="internal/loginStage.jsp")
@DispatcherMode(authorize=false)
public class LoginStage {

	/**
	 * Stage ID to send the user to after login; when null, getRedirectionURL falls back to the
	 * configured home stage.
	 */
	@Parameter
	protected String						afterLoginStageID;
	
	@InjectAuthenticationError
	protected ControllerException	authenticationError;
	
	/**
	 * Session-scoped, so a remote auth request keeps its client ID across the login form round
	 * trip; it defaults to the string false.
	 */
	@Parameter(id = "client_id", defaultValue = "false", scope = ParameterScope.SESSION)
	protected String clientId;
	
	@Inject
	protected IConfigurations configurations;
	
	@Context
	protected IDIFContext context;
	
	@Parameter
	protected String errorMessageText;
	
	@InjectParameterErrors
	protected ParameterErrors							myParameterErrors;
	
	@Parameter(id = "_pass", constraints="required", linkToForm="login")
	protected String										password;
	
	/**
	 * Session-scoped; encoded as UTF-8 when it is placed in the authorize URL.
	 */
	@Parameter(id = "redirect_uri", scope = ParameterScope.SESSION)
	protected String redirectUri;
	
	/**
	 * Marks a pending remote authorization; getRedirectionURL resets this field to false once it
	 * has built the authorize URL.
	 */
	@Parameter(id = "remoteauth", defaultValue = "false",scope = ParameterScope.SESSION )
	protected Boolean remoteAuth;
	
	@Parameter(id = "response_type", scope = ParameterScope.SESSION)
	protected String responseType;
	
	/**
	 * Both credentials are required on the login form; a missing value shows up in
	 * myParameterErrors and stops login() from processing.
	 */
	@Parameter(id = "_user", constraints="required", linkToForm="login")
	protected String										username;
	
	/**
	 * Hook run after a form login and before an AJAX redirect link is built; it is empty here and
	 * protected, so a subclass can override it.
	 */
	protected void afterLoginActions() throws ConfigurationException {
	    
	}
	
	/**
	 * A plain visit processes the login state only under central (non-local) authentication; with
	 * local authentication, processing waits for the form submit.
	 */
	@Execute
	public void execute() throws ConfigurationException {
		
		if (getCentralAuthenticationActive()) {
			processLogin();
		}
		
	}

	/**
	 * @return the afterLoginStageID
	 */
	public String getAfterLoginStageID() {
		return afterLoginStageID;
	}
	
	/**
	 * True when the active base authentication feature reports it is not local; the cast expects
	 * that feature to implement IDIFFeatureBaseAuthentication.
	 */
	public Boolean getCentralAuthenticationActive() {
		return !((IDIFFeatureBaseAuthentication) DIFFeatures.getActiveImplementation(Feature.BASE_AUTHENTICATION)).isLocal();
	}
	
	/**
	 * Returns the error message from the authenticationError field or from the errorMessageText field
	 * 
	 * @return the authenticationError
	 */
	public String getErrorMessage() {
		
		if (authenticationError != null) {
			return authenticationError.getMessage();
		}
		else {
			// With no injected authentication error, an errordescriptor request attribute takes
			// precedence over the errorMessageText parameter.
			Object error = this.context.getRequest().getAttribute("errordescriptor");
			
			if (error == null) {
				return errorMessageText;
			}
			else {
				return error.toString();
			}
		}
		
	}
	
	private String getRedirectionURL() throws ConfigurationException {
		String result = null;
		
		if(context.getRequest().getParameters().get("redirectToUrl")!= null
				&& isLocalURL(context.getRequest().getParameters().get("redirectToUrl").toString())) {
		    result = context.getRequest().getParameters().get("redirectToUrl").toString();
		}
		else if (remoteAuth) {
			try {
				result = "authorize?client_id="+clientId+"&"+"redirect_uri"+"="+URLEncoder.encode(redirectUri,"UTF-8") +
						"&"+"response_type"+"="+this.responseType;
				// Cleared so that later calls fall through to the stage-based destinations instead
				// of rebuilding the authorize URL.
				remoteAuth = false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if (afterLoginStageID == null) {
			result = HTTPControllerConfiguration.getInstance().getHomeStageID();
		}
		else {
			result = afterLoginStageID;
		}
		
		return result;
	}
	
	private static boolean isLocalURL(String url) {
		// Tab, newline and carriage-return characters are removed and backslashes become slashes
		// before testing. Example: \\host/p becomes //host/p and is rejected as protocol-relative,
		// and javascript:x is rejected for its scheme prefix, while /stage?x=1 is accepted.
		String normalized = url.replaceAll("[\\t\\n\\r]", "").trim().replace('\\', '/');
		return !normalized.startsWith("//") && !normalized.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*");
	}
	
	/**
	 * Returns the list of the active features that implement the <code>IRemoteAuthProvider</code> interface
	 * 
	 * @return the list of the active features that implement the <code>IRemoteAuthProvider</code> interface
	 */
	public List<IRemoteAuthProvider> getRemoteAuthProviders() {
		// Keeps only the alternative authentication implementations that are both active and
		// IRemoteAuthProvider instances; the list is empty when none qualify.
		List<IDIFFeature> alternativeAuthImpl = DIFFeatures.getImplementations(Feature.ALTERNATIVE_AUTHENTICATION);
		List<IRemoteAuthProvider> providersList = new ArrayList<IRemoteAuthProvider>();
		
		for (IDIFFeature feature : alternativeAuthImpl) {
			if (feature.isActive() && feature instanceof IRemoteAuthProvider) {
				providersList.add((IRemoteAuthProvider) feature);
			}
		}
		
		return providersList;
	}
	
	@OnSubmit("login")
	public void login() throws ConfigurationException {
		
		// When validation failed or an authentication error was injected, neither processLogin nor
		// afterLoginActions runs.
		if (!this.myParameterErrors.hasErrors() && this.authenticationError == null) {
			
			processLogin();
			afterLoginActions();
		}
	}
	
	@OnAJAXSubmit("login")
	public String loginAJAX() throws ConfigurationException {
		String redirectionURL = this.getRedirectionURL();
		
		// Empty results, authorize URLs and anything starting with http are returned untouched;
		// other destinations get the remaining request parameters appended.
		if (StringUtils.isNotEmpty(redirectionURL) && !redirectionURL.startsWith("authorize") && !redirectionURL.startsWith("http")) {
			StringBuffer parameterString = new StringBuffer();
			boolean 		 first = true;
			
			List<String> parametersToOmit = new ArrayList<String>();
			
			// Credentials, routing and framework control parameters are never carried over; the
			// loop below also drops any other key starting with an underscore.
			parametersToOmit.add("stage");
			parametersToOmit.add("_user");
			parametersToOmit.add("_pass");
			parametersToOmit.add("ajax_mode");
			parametersToOmit.add("rest_call");
			parametersToOmit.add("afterloginstageid");
			parametersToOmit.add("_formfieldnames");
			
			// Example: stage=login, _user=x, id=7, tab=2 yields id=7&tab=2, in the map's iteration
			// order, with each value appended through string concatenation.
			for (Map.Entry<String, Object> paramEntry : context.getRequest().getParameters().entrySet()) {
				if (!parametersToOmit.contains(paramEntry.getKey()) && !paramEntry.getKey().startsWith("_")) {
					
					if (first) {
						first = false;
					}
					else {
						parameterString.append("&");
					}
					
					parameterString.append(paramEntry.getKey() + "=" + paramEntry.getValue());
				}
			}
			
			// The hook runs only on this branch, so an AJAX login whose destination is an
			// authorize or http URL skips it.
			afterLoginActions();
			
			redirectionURL = HttpUtils.getStageLinkWithParameters(redirectionURL, parameterString.toString());
		}
		
		return redirectionURL;
	}
	
	private void processLogin() throws ConfigurationException {
		
		if (context.getSession().isLogged()) {
			String redirectionURL = this.getRedirectionURL();
			
			// For a logged-in session, an authorize destination is stored back as the
			// redirectToUrl request parameter rather than followed; any other destination is
			// redirected to only under local authentication.
			if(StringUtils.isNotEmpty(redirectionURL) && redirectionURL.startsWith("authorize")) {
				context.getRequest().getParameters().put("redirectToUrl", redirectionURL);
			}
			else if(!this.getCentralAuthenticationActive())
					context.redirectTo(redirectionURL);
		}
		else { //Once the user is not authenticated and remoteauth is true we need to keep
			//the authorize endpoint in order to continue the remote auth workflow.
			if(remoteAuth != null && remoteAuth) {
				// getRedirectionURL returns the authorize URL here only when no local
				// redirectToUrl parameter takes precedence; building it also resets remoteAuth to
				// false.
				context.getSession().addAttribute("REMOTE_AUTHENTICATION_LOGIN_REDIRECT_URL", getRedirectionURL());
			}
		}		
	}
}
