/*
 * Holds one institutional signature's identity and its configurations, which are loaded lazily
 * from the configurations store under the node named after DigitalSignatureConfigurations and this
 * signature's id, and written back there on save. Readiness, signature data and signing all go
 * through getEffectiveConfigurations. When this is not the general signature and its
 * configurations ask for the default, that method uses the configurations of whatever is bound as
 * "general" in DigitalSignatureManager. The work is then handed to the signature type those
 * configurations name. The cached configurations field is shared state, guarded by the instance
 * lock in getConfigurations and in the object-taking saveConfigurations.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.IDigitalSignatureType;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * An institutional digital signature implementation whose configurations are kept in the configurations
 * store (node "DigitalSignatureConfigurations/&lt;id&gt;"). Built without arguments it is the "general" one;
 * business modules extend it for their instances.
 */
public class BusinessDigitalSignature implements IBusinessDigitalSignature {

    /**
     * Serves both as the id the no-argument constructor gives itself and as the id
     * getEffectiveConfigurations looks up for the fallback, so the binding of the general
     * signature must use this same value.
     */
    public static final String GENERAL = "general";

    private final String application;

    /**
     * Null until the first getConfigurations call or save; saveConfigurations replaces it, which
     * is why it is not final.
     */
    private DigitalSignatureConfigurations configurations;

    private final String id;

    /**
     * Null for the general signature built by the no-argument constructor.
     */
    private final String instanceID;

    /**
     * Stored as passed, with no copy; the no-argument constructor gives the immutable empty map.
     */
    private final Map<String, String> instanceBusinessMultiplier;

    private final String instanceKey;

    private final String name;

    public BusinessDigitalSignature() {
        // For the general signature, id, application and instanceKey are all "general" and there
        // is no instance id.
        this(GENERAL, "General signature", GENERAL, GENERAL, null, Collections.<String, String> emptyMap());
    }

    /**
     * Stores every argument as given, with no null checks.
     */
    protected BusinessDigitalSignature(String id, String name, String application, String instanceKey, String instanceID,
            Map<String, String> instanceBusinessMultiplier) {
        this.id = id;
        this.name = name;
        this.application = application;
        this.instanceKey = instanceKey;
        this.instanceID = instanceID;
        this.instanceBusinessMultiplier = instanceBusinessMultiplier;
    }

    @Override
    public String getApplication() {
        return application;
    }

    @Override
    public synchronized DigitalSignatureConfigurations getConfigurations() {
        // The configurations are read into a local object and assigned only after setValues
        // succeeds. A ConfigurationException therefore leaves the field null, and the next call
        // reads the store again.
        if (configurations == null) {
            DigitalSignatureConfigurations read = new DigitalSignatureConfigurations(id, name, application);
            try {
                read.setValues(DIFIoCRegistry.get(IConfigurations.class).readConfiguration(DigitalSignatureConfigurations.class.getSimpleName(), id));
            } catch (ConfigurationException e) {
                // Wrapped as unchecked because the interface method declares no checked exception.
                throw new IllegalStateException(e);
            }
            configurations = read;
        }
        return configurations;
    }

    /**
     * @return every scope: none, institutional, personal and both
     */
    @Override
    public String getDigitalSignatureScopes() {
        // The list is built in the enum's declaration order, with commas only between IDs. For
        // example, scopes with IDs a, b and c give "a,b,c".
        String scopes = "";
        for (DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE scope : DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.values()) {
            scopes += (scopes.isEmpty() ? "" : ",") + scope.getId();
        }
        return scopes;
    }

    /**
     * @return the general implementation's configurations when these use the default, else these
     */
    protected DigitalSignatureConfigurations getEffectiveConfigurations() {
        // Looked up on every call and null when nothing is bound under GENERAL. In that case, and
        // for the general signature itself, the signature's own configurations are used.
        IBusinessDigitalSignature general = DigitalSignatureManager.getInstance().getSignature(GENERAL);
        // Example: a signature with id "x" whose configurations use the default, while a general
        // one is bound, gets the general's configurations. The general one never falls back to
        // itself.
        return !GENERAL.equals(id) && getConfigurations().getUseDefaultConfiguration() && general != null ? general.getConfigurations()
                : getConfigurations();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Map<String, String> getInstanceBusinessMultiplier() {
        return instanceBusinessMultiplier;
    }

    @Override
    public String getInstanceID() {
        return instanceID;
    }

    @Override
    public String getInstanceKey() {
        return instanceKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Boolean getReadyToUse() {
        // A signature that uses the default is ready exactly when the general one's configurations
        // are.
        return getEffectiveConfigurations().getReadyToUse();
    }

    @Override
    public Map<String, String> getSignatureData() throws Exception {
        IDigitalSignatureType type = getEffectiveConfigurations().getDigitalSignatureTypeImpl();
        // With no type configured, the signature data is an empty map rather than an exception.
        return type == null ? Collections.<String, String> emptyMap() : type.getSignatureData(getEffectiveConfigurations());
    }

    @Override
    public synchronized void saveConfigurations(DigitalSignatureConfigurations configurations) {
        // The cached field is set before the write, so the in-memory configurations are replaced
        // even when writing to the store then throws.
        this.configurations = configurations;
        try {
            DIFIoCRegistry.get(IConfigurations.class).writeConfiguration(DigitalSignatureConfigurations.class.getSimpleName(), id, configurations.getValues());
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void saveConfigurations(Map<String, String> values) {
        getConfigurations().setValues(values);
        // Applies the values to the object getConfigurations returns, loading it first if needed,
        // then writes that same object back through the synchronized overload.
        saveConfigurations(getConfigurations());
    }

    @Override
    public ByteArrayOutputStream signPDF(byte[] pdf, String documentName, Boolean personalSignatureActive, boolean visible) throws Exception {
        // Read once, so the readiness check and the signing use the same configurations.
        DigitalSignatureConfigurations conf = getEffectiveConfigurations();
        IDigitalSignatureType type = conf.getDigitalSignatureTypeImpl();

        // Refuses before the type is called; documentName is used only in this message.
        if (type == null || !conf.getReadyToUse()) {
            throw new IllegalStateException("The digital signature #" + id + " is not ready to sign \"" + documentName + "\"");
        }
        return type.signPDF(conf, pdf, personalSignatureActive, visible);
    }
}
