/*
 * Stand-in for the framework's RegistrationManagerImpl: the client name that the admin pages show
 * is the setting "RegistrationManagerImpl.client.<application id>" (it registers nothing).
 * An entity is registered only with a stored licence key that ILicense takes (its stand-in takes none).
 */
package pt.bratevex.dif.dem.managers.impl;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.objects.ILicense;
import pt.bratevex.dif.dem.objects.LicenseEditionType;
import pt.bratevex.dif.exception.manager.RegistrationManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class RegistrationManagerImpl implements IRegistrationManager {

    @Override
    public String getStageClientName(IStage stage) {
        if (stage == null || stage.getService() == null || stage.getService().getApplication() == null) {
            return null;
        }
        return ConfigurationsPropertiesImpl.getSetting("RegistrationManagerImpl.client." + stage.getService().getApplication().getID());
    }

    /** Whether checking the registration is active, by entity ("TYPE:id"); not active until activated. */
    public static final Map<String, Boolean> registrations = new ConcurrentHashMap<>();

    private static final String CONFIG_ID = "dif2";
    private static final String SECTION_ID = "Registrations";

    /** Stores the client and key in the configurations (dif2/Registrations) once the licence takes the key. */
    @Override
    public void registerEntity(Entity type, String id, String client, String key) throws RegistrationManagerException {
        String entity = type.name() + ":" + id;
        if (!DIFIoCRegistry.get(ILicense.class).isValid(client, entity, key)) {
            throw new RegistrationManagerException("The licence key given for " + entity + " was refused");
        }
        Properties properties = new Properties();
        properties.setProperty(entity + ".name", client == null ? "" : client);
        properties.setProperty(entity + ".key", key);
        try {
            DIFIoCRegistry.get(IConfigurations.class).writeConfiguration(CONFIG_ID, SECTION_ID, properties);
        } catch (ConfigurationException e) {
            throw new RegistrationManagerException("Cannot store the registration of " + entity, e);
        }
    }

    @Override
    public void activateEntityRegistration(Entity type, String id) {
        registrations.put(type.name() + ":" + id, true);
    }

    @Override
    public void deactivateEntityRegistration(Entity type, String id) {
        registrations.put(type.name() + ":" + id, false);
    }

    @Override
    public boolean isRegistrationActive(Entity type, String id) {
        return registrations.getOrDefault(type.name() + ":" + id, false);
    }

    /** A stored key that the licence takes, for the stored client. */
    private static boolean isRegistered(Entity type, String id) {
        String entity = type.name() + ":" + id;
        try {
            Properties stored = DIFIoCRegistry.get(IConfigurations.class).readConfiguration(CONFIG_ID, SECTION_ID);
            String key = stored.getProperty(entity + ".key");
            return key != null && DIFIoCRegistry.get(ILicense.class).isValid(stored.getProperty(entity + ".name"), entity, key);
        } catch (ConfigurationException e) {
            return false;
        }
    }

    @Override
    public boolean isProviderRegistered(String id) {
        return isRegistered(Entity.PROVIDER, id);
    }

    @Override
    public boolean isApplicationRegistered(String id) {
        return isRegistered(Entity.APPLICATION, id);
    }

    @Override
    public boolean isServiceRegistered(String id) {
        return isRegistered(Entity.SERVICE, id);
    }

    @Override
    public boolean isStageRegistered(String id) {
        return isRegistered(Entity.STAGE, id);
    }

    /** Only the standard edition exists here. */
    @Override
    public LicenseEditionType getProviderEdition(String id) {
        return LicenseEditionType.STANDARD;
    }

    @Override
    public LicenseEditionType getApplicationEdition(String id) {
        return LicenseEditionType.STANDARD;
    }

    @Override
    public LicenseEditionType getServiceEdition(String id) {
        return LicenseEditionType.STANDARD;
    }

    @Override
    public LicenseEditionType getStageEdition(String id) {
        return LicenseEditionType.STANDARD;
    }
}
