package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature;

import java.util.Map;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects.AbstractSignerProfile;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects.SignatureData;

/**
 * A business module's side of external signatures, bound in the IoC registry under the business ID of
 * its signature configurations.
 */
public interface IExternalSignatureBusiness {

    /**
     * @param signatureData the request the signers are for (null for every profile)
     * @return the profiles signers can be chosen from, by profile ID
     */
    public Map<String, AbstractSignerProfile> getAvailableProfiles(SignatureData signatureData);
}
