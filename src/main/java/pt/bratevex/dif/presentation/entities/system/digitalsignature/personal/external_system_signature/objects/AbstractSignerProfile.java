package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects;

/**
 * A group of people a signature step's signer can be chosen from.
 */
public abstract class AbstractSignerProfile {

    /**
     * @return the profile's name
     */
    public abstract String getName();
}
