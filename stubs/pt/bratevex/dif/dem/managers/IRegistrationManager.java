/* Stand-in for the framework's IRegistrationManager: the client each entity is registered to, and the registrations of entities by licence key. */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.objects.LicenseEditionType;
import pt.bratevex.dif.exception.manager.RegistrationManagerException;

public interface IRegistrationManager {

    String getStageClientName(IStage stage);

    /** Registers the entity to the client with the licence key; refused when the licence does not take the key. */
    void registerEntity(Entity type, String id, String client, String key) throws RegistrationManagerException;

    void activateEntityRegistration(Entity type, String id) throws RegistrationManagerException;

    void deactivateEntityRegistration(Entity type, String id) throws RegistrationManagerException;

    boolean isRegistrationActive(Entity type, String id);

    boolean isProviderRegistered(String id);

    boolean isApplicationRegistered(String id);

    boolean isServiceRegistered(String id);

    boolean isStageRegistered(String id);

    LicenseEditionType getProviderEdition(String id);

    LicenseEditionType getApplicationEdition(String id);

    LicenseEditionType getServiceEdition(String id);

    LicenseEditionType getStageEdition(String id);
}
