/*
 * Stage with two roles, chosen by its parameters. When performAuthentication is true, it builds a
 * callback link back to this stage and publishes the OAUTH2 authorization URL as redirectUrl.
 * Otherwise it handles the provider's return. It stores either the access token or a failure
 * marker in the session under AMA_OAUTH2_TOKEN. It then builds a localized close message whose
 * link calls window.closeMe.
 */
package pt.bratevex.dif.presentation.entities.autogov;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.oauth.AutenticacaoGovOAUTH2Configurations;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(name = "AMA Autogov OAUTH2 Token Reciever", service = "AMAOAUTH2TokenRecieverService")
@View(target = "internal/autogov/AMAOAUTH2TokenReciever.jsp")
public class AMAOAUTH2TokenReciever {

	/**
	 * Session attribute key; it holds either the received access token or
	 * AMA_OAUTH2_FAILED_AUTHENTICATION.
	 */
	public final static String AMA_OAUTH2_TOKEN = "AMAOAUTH2Token";

	/**
	 * Stored instead of a token when invalid_request is true, so readers of the session key can
	 * tell a failure from a token.
	 */
	public final static String AMA_OAUTH2_FAILED_AUTHENTICATION = "FailedAutentication";

	@Parameter
	protected String access_token;
	@Parameter
	protected Boolean invalid_request;
	@Parameter
	protected Boolean performAuthentication;

	@InjectMessages
	protected Map<String, String> stageMessages;

	@Context
	IDIFContext context;

	@Execute
	public void execute() throws Exception {
		
		// The underlying servlet request is read from the "originalRequest" attribute of the
		// framework request.
		HttpServletRequest request = (HttpServletRequest) context.getRequest().getAttribute("originalRequest");
		StringBuilder requestURL = new StringBuilder(request.getRequestURL().toString());
		String queryString = request.getQueryString();
		
		if(queryString == null) {
			requestURL.toString();
		} else {
			requestURL.append('?').append(queryString).toString();
		}
		
		//Novo pedido de autenticação
		if(performAuthentication != null && performAuthentication) {
			// The configured default URI is the callback unless a server base URL is set.
			String link = AutenticacaoGovOAUTH2Configurations.getInstance().getDefaultURI();
			if (StringUtils.isNotBlank(HTTPControllerConfiguration.getInstance().getServerBaseURL())) {
				link = HttpUtils.getBaseURL(context);

				// A slash is appended only if missing, so a base without a trailing slash still
				// yields ".../page?stage=AMAOAUTH2TokenReciever".
				if (!StringUtils.endsWith(link, "/")) {
					link = link + "/";
				}

				link = link + "page?stage=" + AMAOAUTH2TokenReciever.class.getSimpleName();
			}
			// The view receives the full authorization URL built around the callback link.
			context.addStageResult("redirectUrl", AutenticacaoGovOAUTH2Configurations.getInstance().getAskauthorizationUrl(link));
		} else {
			// Stays empty when neither a failure nor a token arrived; then doAutoClose is not set
			// and the closing message is empty.
			String closeMessage = "";
			
			//Se autenticação falhou
			if (invalid_request != null && invalid_request) {
				closeMessage = stageMessages.get("authenticationNotSuccess");
				context.getSession().addAttribute(AMA_OAUTH2_TOKEN, AMA_OAUTH2_FAILED_AUTHENTICATION);
				context.addStageResult("doAutoClose", true);
			//Se está a receber o token
			} else if (org.apache.commons.lang.StringUtils.isNotBlank(access_token)) {
				closeMessage = stageMessages.get("authenticationSuccess");
				context.addStageResult("doAutoClose", true);
				context.getSession().addAttribute(AMA_OAUTH2_TOKEN, access_token);
			}
			
			// Replaces the #here# placeholder with a link labelled by the "here" message; an empty
			// message is left unchanged.
			closeMessage = closeMessage.replace("#here#", "<a href=\"#\" onclick=\"javascript:window.closeMe();\" >" + stageMessages.get("here") + "</a>");
			context.addStageResult("closeMessage", closeMessage);

		}
	}
}
