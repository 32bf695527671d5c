/* Stand-in for the framework's ILicense: makes and checks the licence keys of registered entities. */
package pt.bratevex.dif.dem.objects;

import java.util.Date;

import pt.bratevex.dif.exception.manager.RegistrationManagerException;

public interface ILicense {

    /** A key licensing the client's entity ("TYPE:id") in the edition, until the date (none when null). */
    String generateKey(String client, String entity, Date expirationDate, LicenseEditionType edition) throws RegistrationManagerException;

    /** Whether the key licenses the client's entity. */
    boolean isValid(String client, String entity, String key);
}
