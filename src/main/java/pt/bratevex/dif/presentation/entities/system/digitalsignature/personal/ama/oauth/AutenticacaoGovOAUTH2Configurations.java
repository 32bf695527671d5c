package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The OAuth2 authorization of the citizen's authentication service: where the authorization is asked,
 * for which client and scope, and where the token comes back to.
 */
public class AutenticacaoGovOAUTH2Configurations {

    private String authorizationURL;

    private String clientId;

    private String defaultURI;

    private String scope;

    /**
     * @return the shared configuration instance
     */
    public static AutenticacaoGovOAUTH2Configurations getInstance() {
        try {
            return DIFIoCRegistry.get(IConfigurations.class).readConfiguration(AutenticacaoGovOAUTH2Configurations.class);
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param redirectURI where the token is to be handed
     * @return the URL that asks the service for a token (implicit grant) for the client and scope
     * @throws ConfigurationException when the authorization URL, the client or the redirect URI is missing
     */
    public String getAskauthorizationUrl(String redirectURI) throws ConfigurationException, UnsupportedEncodingException {
        if (authorizationURL == null || clientId == null || redirectURI == null) {
            throw new ConfigurationException("The authorization of the authentication service is not configured (authorizationURL, clientId, defaultURI)");
        }
        return authorizationURL + (authorizationURL.contains("?") ? "&" : "?") + "client_id=" + URLEncoder.encode(clientId, "UTF-8")
                + "&redirect_uri=" + URLEncoder.encode(redirectURI, "UTF-8") + "&scope=" + URLEncoder.encode(scope == null ? "" : scope, "UTF-8")
                + "&response_type=token";
    }

    public String getAuthorizationURL() {
        return authorizationURL;
    }

    public void setAuthorizationURL(String authorizationURL) {
        this.authorizationURL = authorizationURL;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the URI of the token receiver the service hands the token to, when the server's base URL is not configured
     */
    public String getDefaultURI() {
        return defaultURI;
    }

    public void setDefaultURI(String defaultURI) {
        this.defaultURI = defaultURI;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
