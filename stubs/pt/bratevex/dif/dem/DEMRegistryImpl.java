/*
 * Stand-in for the framework's DEM registry: the providers, applications, services and stages
 * registered from their annotations. An entity without an id takes its lower-cased simple class
 * name; look-ups ignore case. The framework's own provider "dif" and application "system" exist.
 */
package pt.bratevex.dif.dem;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.entities.ProviderDefinition;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class DEMRegistryImpl implements IDEMManager {

    private static final DEMRegistryImpl registry = new DEMRegistryImpl();

    private final Map<String, Provider> providers = new LinkedHashMap<>();
    private final Map<String, Application> applications = new LinkedHashMap<>();
    private final Map<String, Service> services = new LinkedHashMap<>();
    private final Map<String, Stage> stages = new LinkedHashMap<>();

    private DEMRegistryImpl() {
        providers.put("dif", new Provider("dif", "DIF", null));
        applications.put("system", new Application("system", "System", providers.get("dif"), null));
    }

    public static DEMRegistryImpl getRegistry() {
        return registry;
    }

    private static String idOf(String id, Class<?> clazz) {
        return (id == null || id.isEmpty() ? clazz.getSimpleName() : id).toLowerCase();
    }

    /** Registers a class by whichever entity annotation it carries; false if it carries none. */
    public synchronized boolean register(Class<?> clazz) {
        ProviderDefinition provider = clazz.getAnnotation(ProviderDefinition.class);
        ApplicationDefinition application = clazz.getAnnotation(ApplicationDefinition.class);
        ServiceDefinition service = clazz.getAnnotation(ServiceDefinition.class);
        StageDefinition stage = clazz.getAnnotation(StageDefinition.class);
        if (provider != null) {
            String id = idOf(provider.id(), clazz);
            providers.put(id, new Provider(id, provider.name(), clazz));
        } else if (application != null) {
            String id = idOf(application.id(), clazz);
            applications.put(id, new Application(id, application.name(), null, clazz));
            applications.get(id).providerID = application.provider().toLowerCase();
        } else if (service != null) {
            String id = idOf(service.id(), clazz);
            services.put(id, new Service(id, service.name(), service.application().toLowerCase(), clazz));
        } else if (stage != null) {
            String id = idOf(stage.id(), clazz);
            stages.put(id, new Stage(id, stage.name(), stage.service().toLowerCase(), clazz));
        } else {
            return false;
        }
        return true;
    }

    public Map<String, Provider> getProviders() {
        return providers;
    }

    public Map<String, Application> getApplications() {
        return applications;
    }

    public Map<String, Service> getServices() {
        return services;
    }

    public Map<String, Stage> getStages() {
        return stages;
    }

    public IApplication getApplication(String applicationID) {
        return applicationID == null ? null : applications.get(applicationID.toLowerCase());
    }

    public IService getService(String serviceID) {
        return serviceID == null ? null : services.get(serviceID.toLowerCase());
    }

    @Override
    public Stage getStage(String stageID) {
        return stageID == null ? null : stages.get(stageID.toLowerCase());
    }

    /** What the entities share: id, name and the class that declared them. */
    public static class Entity {

        private final String id;
        private final String name;
        private final Class<?> entityClass;

        Entity(String id, String name, Class<?> entityClass) {
            this.id = id;
            this.name = name;
            this.entityClass = entityClass;
        }

        public String getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Class<?> getEntityClass() {
            return entityClass;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Provider extends Entity implements IProvider {

        Provider(String id, String name, Class<?> entityClass) {
            super(id, name, entityClass);
        }
    }

    public static class Application extends Entity implements IApplication {

        private String providerID;

        Application(String id, String name, IProvider provider, Class<?> entityClass) {
            super(id, name, entityClass);
            this.providerID = provider == null ? null : provider.getID();
        }

        @Override
        public IProvider getProvider() {
            return providerID == null ? null : registry.providers.get(providerID);
        }
    }

    public static class Service extends Entity implements IService {

        private final String applicationID;

        Service(String id, String name, String applicationID, Class<?> entityClass) {
            super(id, name, entityClass);
            this.applicationID = applicationID;
        }

        @Override
        public IApplication getApplication() {
            return registry.getApplication(applicationID);
        }
    }

    public static class Stage extends Entity implements IStage {

        private final String serviceID;

        Stage(String id, String name, String serviceID, Class<?> entityClass) {
            super(id, name, entityClass);
            this.serviceID = serviceID;
        }

        @Override
        public IService getService() {
            return registry.getService(serviceID);
        }

        @Override
        public String getOverridesStageID() {
            return null;
        }

        @Override
        public StageInstance getInstance() {
            return new StageInstance(this, DIFIoCRegistry.getRegistry().newInstance(getEntityClass()));
        }
    }

    /** An object of a stage's class, serving one request. */
    public static class StageInstance implements IStageInstance {

        private final Stage stage;
        private final Object instance;

        StageInstance(Stage stage, Object instance) {
            this.stage = stage;
            this.instance = instance;
        }

        @Override
        public String getID() {
            return stage.getID();
        }

        @Override
        public IService getService() {
            return stage.getService();
        }

        public Stage getStage() {
            return stage;
        }

        public Object getInstance() {
            return instance;
        }
    }
}
