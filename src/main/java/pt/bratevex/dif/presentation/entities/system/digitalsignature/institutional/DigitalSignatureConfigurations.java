package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional;

/**
 * The configurations of an institutional digital signature implementation.
 */
public class DigitalSignatureConfigurations {

    private String digitalSignatureType;

    private String digitalSignESealAccessToken;

    private String digitalSignESealAccessTokenExpiration;

    private String digitalSignESealEmailForAccessTokenExpirationAlert;

    public String getDigitalSignatureType() {
        return digitalSignatureType;
    }

    public void setDigitalSignatureType(String digitalSignatureType) {
        this.digitalSignatureType = digitalSignatureType;
    }

    public String getDigitalSignESealAccessToken() {
        return digitalSignESealAccessToken;
    }

    public void setDigitalSignESealAccessToken(String digitalSignESealAccessToken) {
        this.digitalSignESealAccessToken = digitalSignESealAccessToken;
    }

    public String getDigitalSignESealAccessTokenExpiration() {
        return digitalSignESealAccessTokenExpiration;
    }

    public void setDigitalSignESealAccessTokenExpiration(String digitalSignESealAccessTokenExpiration) {
        this.digitalSignESealAccessTokenExpiration = digitalSignESealAccessTokenExpiration;
    }

    public String getDigitalSignESealEmailForAccessTokenExpirationAlert() {
        return digitalSignESealEmailForAccessTokenExpirationAlert;
    }

    public void setDigitalSignESealEmailForAccessTokenExpirationAlert(String digitalSignESealEmailForAccessTokenExpirationAlert) {
        this.digitalSignESealEmailForAccessTokenExpirationAlert = digitalSignESealEmailForAccessTokenExpirationAlert;
    }
}
