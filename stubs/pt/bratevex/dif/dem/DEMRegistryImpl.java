/*
 * Stand-in for the framework's DEM registry: the providers, applications, services and stages
 * registered from their annotations. An entity without an id takes its lower-cased simple class
 * name; look-ups ignore case. The framework's own provider "dif", application "system" and its
 * service "registrationservice" exist.
 */
package pt.bratevex.dif.dem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.entities.ProviderDefinition;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.features.business.IFeature;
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
        services.put("registrationservice", new Service("registrationservice", "Registration", "system", null));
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

    public Map<String, IProvider> getProviders() {
        return java.util.Collections.unmodifiableMap(providers);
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

    @Override
    public IProvider getProvider(String providerID) {
        return providerID == null ? null : providers.get(providerID.toLowerCase());
    }

    @Override
    public Map<String, IApplication> getApplications(IProvider provider) {
        return provider.getApplications();
    }

    @Override
    public Map<String, IService> getServices(IApplication application) {
        return application.getServices();
    }

    @Override
    public Map<String, IStage> getStages(IService service) {
        return service.getStages();
    }

    @Override
    public IEntity getEntity(pt.bratevex.dif.dem.Entity type, String id) {
        switch (type) {
            case PROVIDER: return getProvider(id);
            case APPLICATION: return getApplication(id);
            case SERVICE: return getService(id);
            case STAGE: return getStage(id);
            default: return null;
        }
    }

    /** The registered entities of a map whose parent id is the given one, by id. */
    private static <T extends IEntity> Map<String, T> children(Map<String, ? extends Entity> entities, String parentID,
            java.util.function.Function<Entity, String> parentOf) {
        Map<String, T> result = new LinkedHashMap<>();
        for (Map.Entry<String, ? extends Entity> entry : entities.entrySet()) {
            if (parentID.equalsIgnoreCase(String.valueOf(parentOf.apply(entry.getValue())))) {
                @SuppressWarnings("unchecked")
                T child = (T) entry.getValue();
                result.put(entry.getKey(), child);
            }
        }
        return result;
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

        /** No entity of this module declares a business node: they show in their DEM place. */
        public String getBusinessNodeName() {
            return null;
        }

        public String getBusinessNodeDescription() {
            return null;
        }

        public boolean isBusinessNodeVisible() {
            return true;
        }

        /** Whether the registrations list the entity: its class carries @Registrable. */
        public boolean isRegistrable() {
            return entityClass != null && entityClass.isAnnotationPresent(pt.bratevex.dif.dem.annotations.Registrable.class);
        }

        /** No business feature is declared here. */
        public List<IFeature> getFeatures() {
            return new ArrayList<>();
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

        @Override
        public Map<String, IApplication> getApplications() {
            return children(registry.applications, getID(), application -> ((Application) application).providerID);
        }
    }

    public static class Application extends Entity implements IApplication {

        private String providerID;

        Application(String id, String name, IProvider provider, Class<?> entityClass) {
            super(id, name, entityClass);
            this.providerID = provider == null ? null : provider.getID();
        }

        /** A @Registrable application is registered only when the registration manager says so. */
        @Override
        public boolean isRegistered() {
            return !isRegistrable() || DIFIoCRegistry.get(pt.bratevex.dif.dem.managers.IRegistrationManager.class).isApplicationRegistered(getID());
        }

        @Override
        public IProvider getProvider() {
            return providerID == null ? null : registry.providers.get(providerID);
        }

        @Override
        public Map<String, IService> getServices() {
            return children(registry.services, getID(), service -> ((Service) service).applicationID);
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

        /** Its application registered and, when @Registrable, the service too (as the registration manager says). */
        @Override
        public boolean isRegistered() {
            return (!isRegistrable() || DIFIoCRegistry.get(pt.bratevex.dif.dem.managers.IRegistrationManager.class).isServiceRegistered(getID()))
                    && IService.super.isRegistered();
        }

        @Override
        public Map<String, IStage> getStages() {
            return children(registry.stages, getID(), stage -> ((Stage) stage).serviceID);
        }
    }

    public static class Stage extends Entity implements IStage {

        private final String serviceID;

        Stage(String id, String name, String serviceID, Class<?> entityClass) {
            super(id, name, entityClass);
            this.serviceID = serviceID;
        }

        /** The id of the service that the stage names (which may not be registered). */
        public String getServiceID() {
            return serviceID;
        }

        @Override
        public IService getService() {
            return registry.getService(serviceID);
        }

        @Override
        public String getOverridesStageID() {
            return null;
        }

        /** The view of the stage's @View, or null. */
        public pt.bratevex.dif.dem.objects.ViewObject getDefaultView() {
            pt.bratevex.dif.dem.annotations.stage.View view = getEntityClass().getAnnotation(pt.bratevex.dif.dem.annotations.stage.View.class);
            return view == null ? null : new pt.bratevex.dif.dem.objects.ViewObject(view.target());
        }

        public String getOriginalClassName() {
            return getEntityClass().getName();
        }

        /** The stage's @Callback type, or null when it has none. */
        public pt.bratevex.dif.dem.CallbackType getCallbackType() {
            pt.bratevex.dif.dem.annotations.stage.Callback callback = getEntityClass().getAnnotation(pt.bratevex.dif.dem.annotations.stage.Callback.class);
            return callback == null ? null : callback.value();
        }

        /** An object of the stage's class that is also its IStageInstance, as the framework's stage objects are. */
        @Override
        public StageInstance getInstance() {
            javassist.util.proxy.ProxyFactory factory = new javassist.util.proxy.ProxyFactory();
            factory.setSuperclass(getEntityClass());
            factory.setInterfaces(new Class<?>[] {IStageInstance.class});
            factory.setFilter(method -> method.getDeclaringClass() == IStageInstance.class);
            Object object = DIFIoCRegistry.getRegistry().newInstance(factory.createClass());
            StageInstance stageInstance = new StageInstance(this, object);
            ((javassist.util.proxy.ProxyObject) object).setHandler((self, method, proceed, args) -> method.invoke(stageInstance, args));
            return stageInstance;
        }

        @Override
        public String getMessageForLanguage(String language, String messageID) {
            return DIFIoCRegistry.getRegistry().getImplementation(pt.bratevex.dif.dem.managers.IMessageManager.class).getMessages(this, language).get(messageID);
        }
    }

    /** How the controller runs a stage instance's AJAX event handler (set by the controller at start). */
    public interface EventRunner {
        Object run(StageInstance stageInstance, String eventID, IDIFContext context) throws Exception;
    }

    private static EventRunner eventRunner;

    public static void setEventRunner(EventRunner runner) {
        eventRunner = runner;
    }

    /** An object of a stage's class, serving one request. */
    public static class StageInstance implements IStageInstance {

        private final Stage stage;
        private final Object instance;
        private IDIFContext context;
        private pt.bratevex.dif.dem.objects.parameters.IParameters parameters;
        private pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors parameterErrors;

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

        @Override
        public IDIFContext getContext() {
            return context;
        }

        public void setContext(IDIFContext context) {
            this.context = context;
        }

        @Override
        public pt.bratevex.dif.dem.objects.parameters.IParameters getParameters() {
            return parameters;
        }

        public void setParameters(pt.bratevex.dif.dem.objects.parameters.IParameters parameters) {
            this.parameters = parameters;
        }

        @Override
        public pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors getParameterErrors() {
            return parameterErrors;
        }

        public void setParameterErrors(pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors parameterErrors) {
            this.parameterErrors = parameterErrors;
        }

        @Override
        public Object callEventMethod(String eventID, IDIFContext context) throws Exception {
            return eventRunner.run(this, eventID, context);
        }

        @Override
        public String getMessage(String messageID) {
            return stage.getMessageForLanguage(context == null ? null : context.getLanguage(), messageID);
        }
    }
}
