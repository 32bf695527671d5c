package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.IDigitalSignatureType;
import pt.bratevex.utils.common.StringUtils;

/**
 * The configurations of an institutional digital signature implementation: the scope of its signatures,
 * the institutional signature type with its credentials, the personal signature types and the
 * signature's appearance. Values are given by name, as the configuration form and the settings give them.
 */
public class DigitalSignatureConfigurations {

    /** Which signatures the implementation makes: none, institutional, personal or both. */
    public static enum DIGITAL_SIGNATURE_SCOPE {

        NONE("N"), INSTITUTIONAL("I"), PERSONAL("C"), INSTITUTIONAL_PERSONAL("D");

        private final String id;

        private DIGITAL_SIGNATURE_SCOPE(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * How a person signs: locally, with the mobile digital key, with professional attributes (SCAP) or
     * through an external signature system. EXTERNAL is the local signature as the sign page calls it: a
     * copy signed outside the application and uploaded.
     */
    public static enum DIGITAL_SIGNATURE_PERSONAL_TYPE {

        LOCAL("L"), DIGITAL_MOBILE_KEY("CMD"), SCAP("SCAP"), EXTERNAL_SYSTEM("ES"), EXTERNAL("L");

        private final String id;

        private DIGITAL_SIGNATURE_PERSONAL_TYPE(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private String application;

    private String certificateFilePassword;

    private String certificateFilePath;

    private String certificationMode;

    private String clientId;

    private String clientSecret;

    private String digitalSignESealAccessToken;

    private String digitalSignESealAccessTokenExpiration;

    private String digitalSignESealClientId;

    private String digitalSignESealClientSecret;

    private String digitalSignESealEmailForAccessTokenExpirationAlert;

    private String digitalSignESealHomologationAccessToken;

    private String digitalSignESealHomologationAccessTokenUri;

    private String digitalSignESealHomologationSignUri;

    private String digitalSignESealHomologationUserAuthorizationUri;

    private String digitalSignESealHomologationUserInfoUri;

    private String digitalSignESealProductionAccessTokenUri;

    private Boolean digitalSignESealProductionMode;

    private String digitalSignESealProductionSignUri;

    private String digitalSignESealProductionUserAuthorizationUri;

    private String digitalSignESealProductionUserInfoUri;

    private String digitalSignESealRedirectUri;

    private String digitalSignESealScope;

    private String digitalSignEsealAuthorizerId;

    private String digitalSignEsealAuthorizerSecret;

    private String digitalSignaturePersonalType;

    private String digitalSignatureScope;

    private String digitalSignatureType;

    private String id;

    private String name;

    private Boolean productionMode;

    private String signatureAppearanceContact;

    private String signatureAppearanceCoordinatePosition;

    private String signatureAppearanceLocation;

    private String signatureAppearanceLowerLeftX;

    private String signatureAppearanceLowerLeftY;

    private String signatureAppearancePage;

    private String signatureAppearanceReason;

    private Boolean signatureAppearanceShowSignature = false;

    private String signatureAppearanceType;

    private String signatureAppearanceUpperRightX;

    private String signatureAppearanceUpperRightY;

    private Long signaturePositionHorizontal;

    private Long signaturePositionVertical;

    private Boolean useDefaultConfiguration = true;

    /**
     * @param id the ID of the implementation the configurations are of
     * @param name its name
     * @param application the application it signs for
     */
    public DigitalSignatureConfigurations(String id, String name, String application) {
        this.id = id;
        this.name = name;
        this.application = application;
    }

    /**
     * @return the alias of the keystore's first private key, or null when the keystore cannot be read
     */
    public String getCertificateFileAlias() {
        try {
            KeyStore keystore = getCertificateFileKeystore();
            for (String alias : Collections.list(keystore.aliases())) {
                if (keystore.isKeyEntry(alias)) {
                    return alias;
                }
            }
        } catch (Exception e) {
            // not readable: no alias
        }
        return null;
    }

    /**
     * @return true when the keystore can be read and holds a private key
     */
    public Boolean getCertificateFileInitialized() {
        return getCertificateFileAlias() != null;
    }

    /**
     * @return true when the key's certificate is within its validity
     */
    public Boolean getCertificateFileIsCertificateValid() {
        try {
            ((X509Certificate) getCertificateFileKeystore().getCertificate(getCertificateFileAlias())).checkValidity();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the keystore of the certificate file (PKCS12 or JKS), opened with its password
     */
    public KeyStore getCertificateFileKeystore() throws Exception {
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(certificateFilePath);
        try {
            keystore.load(in, getCertificateFilePasswordChars());
        } finally {
            in.close();
        }
        return keystore;
    }

    public char[] getCertificateFilePasswordChars() {
        return certificateFilePassword == null ? new char[0] : certificateFilePassword.toCharArray();
    }

    public String getCertificationMode() {
        return certificationMode;
    }

    public String getDigitalSignESealAccessToken() {
        return digitalSignESealAccessToken;
    }

    public String getDigitalSignESealAccessTokenExpiration() {
        return digitalSignESealAccessTokenExpiration;
    }

    public String getDigitalSignESealClientId() {
        return digitalSignESealClientId;
    }

    public String getDigitalSignESealClientSecret() {
        return digitalSignESealClientSecret;
    }

    public String getDigitalSignESealEmailForAccessTokenExpirationAlert() {
        return digitalSignESealEmailForAccessTokenExpirationAlert;
    }

    public String getDigitalSignESealHomologationAccessTokenUri() {
        return digitalSignESealHomologationAccessTokenUri;
    }

    public String getDigitalSignESealHomologationSignUri() {
        return digitalSignESealHomologationSignUri;
    }

    public String getDigitalSignESealProductionAccessTokenUri() {
        return digitalSignESealProductionAccessTokenUri;
    }

    public String getDigitalSignESealProductionSignUri() {
        return digitalSignESealProductionSignUri;
    }

    public Boolean getDigitalSignESealProductionMode() {
        return digitalSignESealProductionMode;
    }

    public String getDigitalSignaturePersonalType() {
        return digitalSignaturePersonalType;
    }

    public String getDigitalSignatureScope() {
        return digitalSignatureScope;
    }

    public String getDigitalSignatureType() {
        return digitalSignatureType;
    }

    public String getId() {
        return id;
    }

    public Boolean getProductionMode() {
        return productionMode;
    }

    /**
     * A configuration is ready when its scope signs something, a personal scope names the personal
     * types and an institutional scope has an active type that is ready with these configurations.
     */
    public Boolean getReadyToUse() {
        boolean institutional = DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL.getId().equals(digitalSignatureScope)
                || DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId().equals(digitalSignatureScope);
        boolean personal = DIGITAL_SIGNATURE_SCOPE.PERSONAL.getId().equals(digitalSignatureScope)
                || DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId().equals(digitalSignatureScope);

        if (personal && !StringUtils.isNotBlank(digitalSignaturePersonalType)) {
            return false;
        }
        if (institutional) {
            IDigitalSignatureType type = getDigitalSignatureTypeImpl();
            return type != null && type.isActive() && type.getReadyToUse(this);
        }
        return personal;
    }

    /**
     * @return the institutional signature type the configurations name, or null when none is bound under it
     */
    public IDigitalSignatureType getDigitalSignatureTypeImpl() {
        return DIFIoCRegistry.getRegistry().getImplementation(IDigitalSignatureType.class, digitalSignatureType);
    }

    public String getSignatureAppearanceContact() {
        return signatureAppearanceContact;
    }

    public String getSignatureAppearanceCoordinatePosition() {
        return signatureAppearanceCoordinatePosition;
    }

    public String getSignatureAppearanceLocation() {
        return signatureAppearanceLocation;
    }

    public String getSignatureAppearanceLowerLeftX() {
        return signatureAppearanceLowerLeftX;
    }

    public String getSignatureAppearanceLowerLeftY() {
        return signatureAppearanceLowerLeftY;
    }

    public String getSignatureAppearancePage() {
        return signatureAppearancePage;
    }

    public String getSignatureAppearanceReason() {
        return signatureAppearanceReason;
    }

    public Boolean getSignatureAppearanceShowSignature() {
        return signatureAppearanceShowSignature;
    }

    public String getSignatureAppearanceUpperRightX() {
        return signatureAppearanceUpperRightX;
    }

    public String getSignatureAppearanceUpperRightY() {
        return signatureAppearanceUpperRightY;
    }

    public Long getSignaturePositionHorizontal() {
        return signaturePositionHorizontal;
    }

    public Long getSignaturePositionVertical() {
        return signaturePositionVertical;
    }

    public Boolean getUseDefaultConfiguration() {
        return useDefaultConfiguration;
    }

    /**
     * @return the configurations by name, as text (empty when not set); the ID, name and application left out
     */
    public Properties getValues() {
        Properties result = new Properties();
        for (Field field : DigitalSignatureConfigurations.class.getDeclaredFields()) {
            if (isValue(field)) {
                try {
                    result.setProperty(field.getName(), StringUtils.nvl(field.get(this), ""));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    private static boolean isValue(Field field) {
        return !Modifier.isStatic(field.getModifiers()) && !"id".equals(field.getName()) && !"name".equals(field.getName())
                && !"application".equals(field.getName());
    }

    /**
     * Sets the configurations given by name (case is ignored); the ID, name and application are the
     * implementation's and stay, unknown names are left out. An empty value clears a number or a flag.
     */
    public void setValues(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            for (Field field : DigitalSignatureConfigurations.class.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(entry.getKey().toString()) && isValue(field)) {
                    String value = StringUtils.toStringOrNull(entry.getValue());
                    Object converted = value;
                    if (field.getType() != String.class) {
                        converted = !StringUtils.isNotBlank(value) ? null
                                : field.getType() == Long.class ? (Object) Long.valueOf(value.trim()) : (Object) Boolean.valueOf(value.trim());
                    }
                    try {
                        field.set(this, converted);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
