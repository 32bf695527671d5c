/*
 * Settings of the signing desk account, read by ExternalSignatureDigitalSignSigningDeskImpl on
 * each send: the credentials put in the request headers, the two base URLs chosen by production
 * mode, the company and expiry sent with each document, and the signature position applied to
 * every step. getInstance reads the configurations once and returns that same object after, unless
 * the public instance field is replaced.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The signing desk's account and where it is reached, and how its signature requests are laid out.
 */
public class ExternalSignatureDigitalSigningDeskConfiguration {

    /** The configuration in use; read from the configurations when first asked for, and replaceable. */
    public static ExternalSignatureDigitalSigningDeskConfiguration instance;

    /**
     * Sent as the X-Api-Key header of each document post.
     */
    private String apiKey;

    /**
     * Sent as the X-Client-Secret header alongside the API key.
     */
    private String clientSecret;

    /**
     * Sent as send_signed_to_collaborators; stays false unless configured.
     */
    private Boolean collabotatorIsReceiveSignedDocs = false;

    private String companyName;

    /**
     * Used when ExternalSystemSignatureConfiguration's productionMode is false, with "/documents"
     * appended.
     */
    private String digitalSignSigningDeskHomologationModeURL;

    /**
     * Used when productionMode is true, with "/documents" appended.
     */
    private String digitalSignSigningDeskProductionModeURL;

    /**
     * Sent unchanged as expires_in_ms; null when not configured.
     */
    private Long expiresOnInMilliSeconds;

    /**
     * Sent as position_x of every step, so all steps of a request share one horizontal position.
     */
    private Integer positionX;

    /**
     * Sent as position_y of every step, alongside positionX.
     */
    private Integer positionY;

    /**
     * @return the configuration in use
     */
    public static synchronized ExternalSignatureDigitalSigningDeskConfiguration getInstance() {
        // synchronized, so concurrent first calls read the configurations only once; every later
        // call returns the held object.
        if (instance == null) {
            try {
                instance = DIFIoCRegistry.get(IConfigurations.class).readConfiguration(ExternalSignatureDigitalSigningDeskConfiguration.class);
            } catch (ConfigurationException e) {
                // Wrapped unchecked, so the calling send fails with an IllegalStateException
                // instead of a checked configuration error.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public Boolean getCollabotatorIsReceiveSignedDocs() {
        return collabotatorIsReceiveSignedDocs;
    }

    public void setCollabotatorIsReceiveSignedDocs(Boolean collabotatorIsReceiveSignedDocs) {
        this.collabotatorIsReceiveSignedDocs = collabotatorIsReceiveSignedDocs;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDigitalSignSigningDeskHomologationModeURL() {
        return digitalSignSigningDeskHomologationModeURL;
    }

    public void setDigitalSignSigningDeskHomologationModeURL(String digitalSignSigningDeskHomologationModeURL) {
        this.digitalSignSigningDeskHomologationModeURL = digitalSignSigningDeskHomologationModeURL;
    }

    public String getDigitalSignSigningDeskProductionModeURL() {
        return digitalSignSigningDeskProductionModeURL;
    }

    public void setDigitalSignSigningDeskProductionModeURL(String digitalSignSigningDeskProductionModeURL) {
        this.digitalSignSigningDeskProductionModeURL = digitalSignSigningDeskProductionModeURL;
    }

    public Long getExpiresOnInMilliSeconds() {
        return expiresOnInMilliSeconds;
    }

    public void setExpiresOnInMilliSeconds(Long expiresOnInMilliSeconds) {
        this.expiresOnInMilliSeconds = expiresOnInMilliSeconds;
    }

    public Integer getPositionX() {
        return positionX;
    }

    public void setPositionX(Integer positionX) {
        this.positionX = positionX;
    }

    public Integer getPositionY() {
        return positionY;
    }

    public void setPositionY(Integer positionY) {
        this.positionY = positionY;
    }
}
