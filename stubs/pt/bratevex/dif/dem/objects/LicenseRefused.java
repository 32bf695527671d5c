/* Stand-in for the framework's licence: it makes no key and takes none as valid, so every registration is refused. */
package pt.bratevex.dif.dem.objects;

import java.util.Date;

import pt.bratevex.dif.exception.manager.RegistrationManagerException;

public class LicenseRefused implements ILicense {

    public String generateKey(String client, String entity, Date expirationDate, LicenseEditionType edition) throws RegistrationManagerException {
        throw new RegistrationManagerException("No licence key is made for " + entity + ": licences are refused here");
    }

    public boolean isValid(String client, String entity, String key) {
        return false;
    }
}
