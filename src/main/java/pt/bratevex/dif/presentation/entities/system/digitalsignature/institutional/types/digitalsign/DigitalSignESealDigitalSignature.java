package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.digitalsign;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.IDigitalSignatureType;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * The institutional signature made by a remote e-seal service: the document is sent to it with an OAuth2
 * access token the configurations keep, which the service's authorization renews.
 */
public class DigitalSignESealDigitalSignature implements IDigitalSignatureType {

    public static final String ID = "DigitalSignESeal";

    private static boolean isProduction(DigitalSignatureConfigurations conf) {
        return !Boolean.FALSE.equals(conf.getDigitalSignESealProductionMode());
    }

    /**
     * Trades the authorization code for an access token and keeps the token and its expiration date in
     * the signature's configurations.
     *
     * @param id the ID of the signature
     * @param code the code the authorization gave
     * @param productionMode true to ask the production service, false the homologation one
     * @param redirectUrl the URL the authorization was asked with
     * @return the service's answer: "access_token", "expires_in" (seconds)...
     */
    public static Map<String, Object> updateAuthorization(String id, String code, Boolean productionMode, String redirectUrl) throws Exception {
        IBusinessDigitalSignature signature = DigitalSignatureManager.getInstance().getSignature(id);
        DigitalSignatureConfigurations conf = signature.getConfigurations();

        String body = "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8") + "&redirect_uri="
                + URLEncoder.encode(redirectUrl, "UTF-8") + "&client_id=" + URLEncoder.encode(conf.getDigitalSignESealClientId(), "UTF-8")
                + "&client_secret=" + URLEncoder.encode(conf.getDigitalSignESealClientSecret(), "UTF-8");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        String answer = HttpUtils.post(productionMode ? conf.getDigitalSignESealProductionAccessTokenUri()
                : conf.getDigitalSignESealHomologationAccessTokenUri(), headers, body);
        Map<String, Object> result = new JSONObject(answer).toMap();

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("digitalSignESealAccessToken", result.get("access_token"));
        values.put("digitalSignESealAccessTokenExpiration", DateUtils.simpleDateToString(
                new Date(System.currentTimeMillis() + Long.parseLong(result.get("expires_in").toString()) * 1000L)));
        values.put("digitalSignESealProductionMode", productionMode);
        conf.setValues(values);
        signature.saveConfigurations(conf);

        return result;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "DigitalSign e-seal";
    }

    /**
     * Ready with the client's credentials and an access token that has not expired.
     */
    @Override
    public boolean getReadyToUse(DigitalSignatureConfigurations conf) {
        try {
            return StringUtils.isNotBlank(conf.getDigitalSignESealClientId()) && StringUtils.isNotBlank(conf.getDigitalSignESealClientSecret())
                    && StringUtils.isNotBlank(conf.getDigitalSignESealAccessToken())
                    && !DateUtils.stringToSimpleDate(conf.getDigitalSignESealAccessTokenExpiration()).before(DateUtils.stringToSimpleDate(
                            DateUtils.simpleDateToString(new Date())));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Map<String, String> getSignatureData(DigitalSignatureConfigurations conf) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        result.put("Mode", isProduction(conf) ? "production" : "homologation");
        result.put("Access token expires on", conf.getDigitalSignESealAccessTokenExpiration());
        return result;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Sends the document to the service; its answer is the signed document.
     */
    @Override
    public ByteArrayOutputStream signPDF(DigitalSignatureConfigurations conf, byte[] pdf, Boolean personalSignatureActive, boolean visible)
            throws Exception {
        JSONObject request = new JSONObject()
                .put("document", Base64.encodeBase64String(pdf))
                .put("visible", visible && Boolean.TRUE.equals(conf.getSignatureAppearanceShowSignature()))
                .put("reason", conf.getSignatureAppearanceReason())
                .put("location", conf.getSignatureAppearanceLocation());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + conf.getDigitalSignESealAccessToken());

        String answer = HttpUtils.post(isProduction(conf) ? conf.getDigitalSignESealProductionSignUri() : conf.getDigitalSignESealHomologationSignUri(),
                headers, request.toString());

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write(Base64.decodeBase64(new JSONObject(answer).getString("document")));
        return result;
    }
}
