/*
 * Part of the stand-in host: the runner that plays the framework's controller. At start it binds
 * the IoC modules, registers the annotated entities under pt.bratevex.dif.presentation, seeds the
 * identity manager from @User/@Group, runs the applications' @Init and registers this server node
 * (the server manager stand-in). Then it serves requests,
 * one a line, from the file named on the command line (or standard input), in one session:
 *
 *   stage=<id> [event=<ajax event> | form=<form id> | document=<document id>] [rest=GET|POST|PUT|DELETE]
 *   [body=<json>] [<param>=<value> ...]
 *
 * Values are URL-encoded; <param>=@<path> hands the file as an upload; _user= and _pass= log in
 * first; _clientaddress= gives the client's address (the loopback one otherwise);
 * ajax_mode=true sends a form by AJAX; header.<name>=<value> gives the request an HTTP header.
 * A document is written to the folder of the setting DIFRunner.documentsFolder.
 * For each request it prints a block: the request, the stage and its view, the redirect, result
 * messages, stage results, parameter errors, the stage's bean properties, for AJAX the JSON, and
 * the mails that the mail server stand-in received meanwhile.
 */
package pt.bratevex.dif.runner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;
import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.controller.objects.DIFRequest;
import pt.bratevex.dif.controller.objects.DIFResponse;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IAuthorizationManager;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.managers.SessionManagerImpl;
import pt.bratevex.dif.controller.security.objects.ACLEntry;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.Application;
import pt.bratevex.dif.dem.annotations.IncludeMessagesFromStages;
import pt.bratevex.dif.dem.annotations.ProviderList;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.security.Group;
import pt.bratevex.dif.dem.annotations.security.Groups;
import pt.bratevex.dif.dem.annotations.security.User;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.annotations.stage.controller.InjectAuthenticationError;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;
import pt.bratevex.dif.flightrecorder.FlightRecorder;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.logging.performance.IPerformanceLogger;
import pt.bratevex.dif.utils.logging.performance.PerformanceLoggerImpl;
import pt.bratevex.dif.utils.mail.MailServer;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;

public class DIFRunner {

    private static final String ENTITIES_PACKAGE = "pt.bratevex.dif.presentation";
    private static boolean started;

    private final PrintStream out;
    private final DIFSession session = new DIFSession(ConfigurationsPropertiesImpl.getSetting("DIFRunner.securityToken"));

    public DIFRunner(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        DIFRunner runner = new DIFRunner(System.out);
        runner.start();
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            runner.serve(reader);
        }
        System.exit(0);
    }

    /** Starts the program once per process; a later runner shares it, with a session of its own. */
    public void start() {
        ((SessionManagerImpl) startOnce().getImplementation(ISessionManager.class)).addSession(session);
    }

    private synchronized DIFIoCRegistry startOnce() {
        DIFIoCRegistry registry = DIFIoCRegistry.getRegistry();
        if (started) {
            return registry;
        }
        started = true;
        registry.addInstance(IDEMManager.class, DEMRegistryImpl.getRegistry());
        DEMRegistryImpl.setEventRunner(this::callEvent);
        List<Class<?>> classes = ClassScanner.scan(ENTITIES_PACKAGE);
        for (Class<?> clazz : classes) {
            if (IIoCModule.class.isAssignableFrom(clazz) && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
                registry.loadModule((IIoCModule) registry.newInstance(clazz));
                out.println("module: " + clazz.getName());
            }
        }
        DEMRegistryImpl dem = DEMRegistryImpl.getRegistry();
        for (Class<?> clazz : classes) {
            dem.register(clazz);
        }
        out.println("registered: " + dem.getProviders().size() + " providers, " + dem.getApplications().size()
                + " applications, " + dem.getServices().size() + " services, " + dem.getStages().size() + " stages");
        seedIdentities(dem);
        seedAccessRights(dem);
        for (DEMRegistryImpl.Application application : dem.getApplications().values()) {
            if (application.getEntityClass() != null) {
                try {
                    Object instance = registry.newInstance(application.getEntityClass());
                    for (Method method : annotated(application.getEntityClass(), Init.class)) {
                        invoke(instance, method, null);
                    }
                    out.println("init: " + application.getID() + " ok");
                } catch (Exception e) {
                    out.println("init: " + application.getID() + " failed: " + rootCause(e));
                }
            }
        }
        for (Object job : DIFJobsManager.getJobs().values()) {
            out.println("job: " + job);
        }
        try {
            out.println("server node: " + pt.bratevex.dif.servermanager.ServerManager.getInstance().getServerNode().getServerBaseURL());
        } catch (pt.bratevex.dif.servermanager.ServerManagerException e) {
            out.println("server node: not registered: " + rootCause(e));
        }
        return registry;
    }

    /** Users and groups of the applications' @User/@Group; a user's password is the runner's setting. */
    private void seedIdentities(DEMRegistryImpl dem) {
        IdentityManagerStaticImpl identityManager = (IdentityManagerStaticImpl) DIFIoCRegistry.get(IIdentityManager.class);
        String password = ConfigurationsPropertiesImpl.getSetting("DIFRunner.initialPassword");
        for (DEMRegistryImpl.Application application : dem.getApplications().values()) {
            Class<?> clazz = application.getEntityClass();
            if (clazz == null) {
                continue;
            }
            List<Group> groups = new ArrayList<>();
            if (clazz.getAnnotation(Group.class) != null) {
                groups.add(clazz.getAnnotation(Group.class));
            }
            if (clazz.getAnnotation(Groups.class) != null) {
                groups.addAll(Arrays.asList(clazz.getAnnotation(Groups.class).value()));
            }
            for (Group group : groups) {
                identityManager.addGroup(group.groupName(), group.fullName());
            }
            User user = clazz.getAnnotation(User.class);
            if (user != null) {
                identityManager.addUser(new DIFUserImpl(user.userName(), user.fullName().isEmpty() ? null : user.fullName(), user.userName(), null), password);
                if (!user.profile().isEmpty()) {
                    identityManager.addUserToGroup(user.userName(), user.profile());
                }
            }
        }
    }

    public void serve(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                handle(line.trim());
            }
        }
    }

    /** Serves one request line and prints its block. */
    public void handle(String line) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        for (String token : line.split("\\s+")) {
            int equals = token.indexOf('=');
            String key = equals < 0 ? token : token.substring(0, equals);
            String value = equals < 0 ? "" : URLDecoder.decode(token.substring(equals + 1), StandardCharsets.UTF_8);
            parameters.put(key, value);
        }
        out.println("> " + line.replaceAll("_pass=\\S*", "_pass=***"));
        String stageID = (String) parameters.get("stage");
        String form = (String) parameters.remove("form");
        String event = (String) parameters.remove("event");
        String document = (String) parameters.remove("document");
        String rest = (String) parameters.remove("rest");
        if (form != null) {
            parameters.put("_formsubmitid", form);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String key : new ArrayList<>(parameters.keySet())) {
            if (key.toLowerCase().startsWith("header.")) {
                headers.put(key.substring(7).toLowerCase(), parameters.remove(key).toString());
            }
        }
        DIFRequest request = new DIFRequest(parameters);
        request.addAttribute("originalRequest", httpRequest(headers, String.join("&", line.replaceAll("_pass=\\S*", "_pass=***").split("\\s+"))));
        if (rest != null) {
            request.setRestAction(RESTAction.valueOf(rest.toUpperCase()));
        }
        if (parameters.get("_clientaddress") != null) {
            request.getClient().addAttribute("ClientRemoteAddress", parameters.get("_clientaddress"));
        }
        DIFContext context = new DIFContext(request, session);
        session.registerRequest(request);
        int mails = MailServer.getMessages().size();
        long started = System.currentTimeMillis();
        try {
            DEMRegistryImpl.Stage stage = DEMRegistryImpl.getRegistry().getStage(stageID);
            if (stage == null) {
                out.println("error: no stage with id " + stageID);
                stage = DEMRegistryImpl.getRegistry().getStage(HTTPControllerConfiguration.getInstance().getStageNotFoundStageID());
                if (stage == null) {
                    return;
                }
            }
            DispatcherMode mode = stage.getEntityClass().getAnnotation(DispatcherMode.class);
            ControllerException authenticationError = null;
            if ((mode == null || mode.authenticate()) && parameters.get("_user") != null && !parameters.get("_user").toString().isEmpty() && parameters.get("_pass") != null) {
                try {
                    ((SessionManagerImpl) DIFIoCRegistry.get(ISessionManager.class)).logIn(context,
                            parameters.get("_user").toString(), parameters.get("_pass").toString());
                } catch (ControllerException e) {
                    authenticationError = e;
                    out.println("authentication error: " + e.getMessage());
                }
            }
            dispatch(stage, context, form, event, document, authenticationError, null);
        } finally {
            DIFRepositoryFactory.closeSession();
            String handler = event != null ? event : form != null ? form : document != null ? document : "";
            ((PerformanceLoggerImpl) DIFIoCRegistry.get(IPerformanceLogger.class)).registerRequest(stageID, handler, System.currentTimeMillis() - started);
            FlightRecorder.recordRequest(context, stageID, handler, System.currentTimeMillis() - started);
            for (MailServer.Message mail : MailServer.getMessages().subList(mails, MailServer.getMessages().size())) {
                out.println("mail: " + mail);
            }
            out.println("session: " + (session.isLogged() ? "logged as " + session.getUser().getID() : "not logged"));
            out.println();
        }
    }

    private void dispatch(DEMRegistryImpl.Stage stage, DIFContext context, String form, String event, String document,
            ControllerException authenticationError, Exception raised) {
        Class<?> stageClass = stage.getEntityClass();
        out.println("stage: " + stage.getID() + " (" + stageClass.getName() + ")");
        if (raised == null && refusedByLicence(stage, context)) {
            return;
        }
        String denied = accessDenied(stage, context);
        if (denied != null) {
            out.println("access denied: " + denied);
            return;
        }
        DEMRegistryImpl.StageInstance stageInstance = stage.getInstance();
        Object instance = stageInstance.getInstance();
        DIFResponse response = new DIFResponse(stageInstance);
        context.setMainResponse(response);
        stageInstance.setContext(context);
        context.getRequest().addAttribute("contentStage", stage);
        context.getRequest().addAttribute("mainResponseObject", response);
        if (raised != null) {
            context.getRequest().addAttribute("RaisedExceptionCaghtInHandler", raised);
        }
        boolean ajax = event != null || context.getRequest().getRestAction() != null
                || "true".equalsIgnoreCase(String.valueOf(context.getRequest().getParameter("ajax_mode")));
        if (!ajax && document == null) {
            session.getNavigationHistory().addStage(stage.getID());
        }
        ParameterErrors parameterErrors = new ParameterErrors();
        stageInstance.setParameterErrors(parameterErrors);
        Object ajaxResult = null;
        try {
            inject(instance, context, form, parameterErrors, authenticationError);
            holdUploads(context);
            customizeParameters(instance, context, form, parameterErrors);
            for (Method method : annotated(stageClass, Init.class)) {
                invoke(instance, method, context);
            }
            for (Method method : annotated(stageClass, OnSubmitValidationLogic.class)) {
                if (method.getAnnotation(OnSubmitValidationLogic.class).value().equalsIgnoreCase(String.valueOf(form))) {
                    invoke(instance, method, context);
                }
            }
            if (context.getRedirectStageID() != null) {
                // A redirect that @Init asked for ends the request: the handlers do not run.
            } else if (document != null) {
                for (Method method : annotated(stageClass, OnDocument.class)) {
                    if (method.getAnnotation(OnDocument.class).value().equalsIgnoreCase(document)) {
                        printDocument((IDocumentResponse) invoke(instance, method, context));
                    }
                }
                return;
            } else if (ajax) {
                for (Method method : handlers(stageClass, form, event)) {
                    ajaxResult = invoke(instance, method, context);
                    if (ajaxResult instanceof IJSONResponse) {
                        ajaxResult = new JSONString(((IJSONResponse) ajaxResult).getJSON(context));
                    }
                }
            } else {
                if (form != null) {
                    for (Method method : annotated(stageClass, pt.bratevex.dif.dem.annotations.presentation.OnSubmitSaveAction.class)) {
                        if (method.getAnnotation(pt.bratevex.dif.dem.annotations.presentation.OnSubmitSaveAction.class).value().equalsIgnoreCase(form)) {
                            keepView(context, invoke(instance, method, context));
                        }
                    }
                    for (Method method : annotated(stageClass, OnSubmit.class)) {
                        if (method.getAnnotation(OnSubmit.class).value().equalsIgnoreCase(form)) {
                            keepView(context, invoke(instance, method, context));
                        }
                    }
                }
                for (Method method : annotated(stageClass, Execute.class)) {
                    keepView(context, invoke(instance, method, context));
                }
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            out.println("exception: " + cause);
            DEMRegistryImpl.Stage handler = raised == null ? exceptionHandler(cause) : null;
            if (handler == null && raised == null) {
                handler = DEMRegistryImpl.getRegistry().getStage(HTTPControllerConfiguration.getInstance().getErrorStageID());
            }
            if (handler != null) {
                out.println("handled by: " + handler.getID());
                dispatch(handler, context, null, null, null, null, cause instanceof Exception ? (Exception) cause : e);
            }
            return;
        }
        print(stageClass, instance, context, parameterErrors, ajax, ajaxResult);
    }

    /**
     * Calls the stage's @CustomParameters methods with its declared parameters; the parameters they
     * add are then read, a required one checked when its form is submitted.
     */
    private void customizeParameters(Object instance, DIFContext context, String form, ParameterErrors errors) throws Exception {
        List<Method> customizers = annotated(instance.getClass(), pt.bratevex.dif.dem.annotations.parameter.CustomParameters.class);
        if (customizers.isEmpty()) {
            return;
        }
        pt.bratevex.dif.dem.objects.parameters.StageParameters parameters = new pt.bratevex.dif.dem.objects.parameters.StageParameters();
        ((DEMRegistryImpl.StageInstance) context.getStageInstance()).setParameters(parameters);
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                Class<?> type = field.getType();
                if (parameter != null) {
                    Class<?> valueType = Arrays.asList(Long.class, Integer.class, Double.class, Boolean.class).contains(type) ? type : String.class;
                    parameters.declare(new pt.bratevex.dif.dem.objects.parameters.StageParameter<>(valueType).define(parameter.id().isEmpty()
                                    ? field.getName() : parameter.id(), null, parameter.defaultValue(), parameter.constraints()));
                }
            }
        }
        for (Method method : customizers) {
            method.setAccessible(true);
            method.invoke(instance, parameters);
        }
        for (pt.bratevex.dif.dem.objects.parameters.IParameter<?> added : parameters.getAddedParameters()) {
            try {
                Object value = added.getValue(context);
                if (form != null && form.equalsIgnoreCase(added.getFormLinked()) && added.isRequired() && (value == null || value.toString().isEmpty())) {
                    errors.addParameterError(added.getId().toLowerCase(), "required");
                }
            } catch (IllegalArgumentException e) {
                errors.addParameterError(added.getId().toLowerCase(), "invalid value \"" + context.getRequest().getParameter(added.getId()) + "\"");
            }
        }
    }

    /** Runs a stage instance's AJAX event handler for the context's request: parameters injected, @Init run. */
    private Object callEvent(DEMRegistryImpl.StageInstance stageInstance, String event, IDIFContext context) throws Exception {
        Object instance = stageInstance.getInstance();
        stageInstance.setContext(context);
        Object result = null;
        try {
            inject(instance, (DIFContext) context, null, new ParameterErrors(), null);
            for (Method method : annotated(instance.getClass(), Init.class)) {
                invoke(instance, method, context);
            }
            for (Method method : handlers(instance.getClass(), null, event)) {
                result = invoke(instance, method, context);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        return result;
    }

    /**
     * Why the stage may not be opened now, or null. With authorize, the enabled access rights of the
     * stage decide, or else those of its service, or else those of its application (the first that
     * has any; the entities' @AccessControl groups are among them): none, or a public one, lets
     * anyone in; otherwise the user must be logged and hold one, or be in a group that holds one.
     */
    private String accessDenied(DEMRegistryImpl.Stage stage, DIFContext context) {
        DispatcherMode mode = stage.getEntityClass().getAnnotation(DispatcherMode.class);
        if (mode != null && !mode.authorize()) {
            return null;
        }
        IAuthorizationManager authorization = DIFIoCRegistry.get(IAuthorizationManager.class);
        List<ACLEntry> rights = authorization.findACLEntriesByEntity(Entity.STAGE, stage.getID());
        IService service = stage.getService();
        if (service != null && rights.stream().noneMatch(ACLEntry::isEnabled)) {
            rights = authorization.findACLEntriesByService(service.getID());
        }
        if (service != null && service.getApplication() != null && rights.stream().noneMatch(ACLEntry::isEnabled)) {
            rights = authorization.findACLEntriesByApplication(service.getApplication().getID());
        }
        rights.removeIf(right -> !right.isEnabled());
        if (rights.isEmpty() || rights.stream().anyMatch(ACLEntry::isPublicAccess)) {
            return null;
        }
        if (!context.getSession().isLogged()) {
            return "login required";
        }
        try {
            String userID = context.getSession().getUser().getID();
            java.util.Set<String> groups = context.getSession().getUser().getGroupIDs();
            for (ACLEntry right : rights) {
                if (right.isUserACL() ? right.getUserID().equalsIgnoreCase(userID) : groups.contains(right.getGroupID())) {
                    return null;
                }
            }
        } catch (Exception e) {
            return e.getMessage();
        }
        return "the user holds no right on " + rights.get(0).getEntityType() + " " + rights.get(0).getEntityID();
    }

    /** The groups of the entities' @AccessControl, kept as the default access rights on them. */
    private void seedAccessRights(DEMRegistryImpl dem) {
        Map<Entity, Collection<? extends DEMRegistryImpl.Entity>> entities = new LinkedHashMap<>();
        entities.put(Entity.APPLICATION, dem.getApplications().values());
        entities.put(Entity.SERVICE, dem.getServices().values());
        entities.put(Entity.STAGE, dem.getStages().values());
        for (Map.Entry<Entity, Collection<? extends DEMRegistryImpl.Entity>> type : entities.entrySet()) {
            for (DEMRegistryImpl.Entity entity : type.getValue()) {
                AccessControl control = entity.getEntityClass() == null ? null : entity.getEntityClass().getAnnotation(AccessControl.class);
                List<String> holders = new ArrayList<>();
                for (String group : control == null ? new String[0] : String.join(",", control.groups()).split(",")) {
                    holders.add("group:" + group.trim());
                }
                for (String user : control == null ? new String[0] : control.users()) {
                    holders.add("user:" + user.split(":")[0].trim());
                }
                for (String holder : holders) {
                    if (holder.indexOf(':') < holder.length() - 1) {
                        ACLEntry right = new ACLEntry();
                        if (holder.startsWith("user:")) {
                            right.setUserID(holder.substring(5));
                        } else {
                            right.setGroupID(holder.substring(6));
                        }
                        right.setEntityType(type.getKey());
                        right.setEntityID(entity.getID());
                        right.setEnabled(true);
                        right.setDefault(true);
                        try {
                            DIFIoCRegistry.get(IAuthorizationManager.class).addACLEntry(right);
                        } catch (AuthorizationManagerException e) {
                            out.println("access rights of " + entity.getID() + " failed: " + rootCause(e));
                        }
                    }
                }
            }
        }
    }

    /**
     * The controller's licence check: a stage whose stage, service, application or provider is
     * @Registrable and not registered (as the registration manager says) is refused with a
     * LicenseViolationException, handed to the stage that handles it.
     */
    private boolean refusedByLicence(DEMRegistryImpl.Stage stage, DIFContext context) {
        pt.bratevex.dif.dem.managers.IRegistrationManager registrations = DIFIoCRegistry.get(pt.bratevex.dif.dem.managers.IRegistrationManager.class);
        IService service = stage.getService();
        pt.bratevex.dif.dem.interfaces.IApplication application = service == null ? null : service.getApplication();
        pt.bratevex.dif.dem.interfaces.IProvider provider = application == null ? null : application.getProvider();
        String unregistered = registrable(stage) && !registrations.isStageRegistered(stage.getID()) ? "stage " + stage.getID()
                : registrable(service) && !registrations.isServiceRegistered(service.getID()) ? "service " + service.getID()
                : registrable(application) && !registrations.isApplicationRegistered(application.getID()) ? "application " + application.getID()
                : registrable(provider) && !registrations.isProviderRegistered(provider.getID()) ? "provider " + provider.getID() : null;
        if (unregistered == null) {
            return false;
        }
        Exception violation = new pt.bratevex.dif.exception.controller.LicenseViolationException("The " + unregistered + " is not registered: it needs a licence");
        out.println("exception: " + violation);
        DEMRegistryImpl.Stage handler = exceptionHandler(violation);
        out.println("handled by: " + handler.getID());
        dispatch(handler, context, null, null, null, null, violation);
        return true;
    }

    private static boolean registrable(Object entity) {
        return entity instanceof DEMRegistryImpl.Entity && ((DEMRegistryImpl.Entity) entity).isRegistrable();
    }

    private DEMRegistryImpl.Stage exceptionHandler(Throwable exception) {
        for (DEMRegistryImpl.Stage stage : DEMRegistryImpl.getRegistry().getStages().values()) {
            ExceptionHandler handler = stage.getEntityClass().getAnnotation(ExceptionHandler.class);
            if (handler != null) {
                for (Class<?> c = exception.getClass(); c != null; c = c.getSuperclass()) {
                    if (Arrays.asList(String.join(",", handler.exceptions()).split("\\s*,\\s*")).contains(c.getName())) {
                        return stage;
                    }
                }
            }
        }
        return null;
    }

    private List<Method> handlers(Class<?> stageClass, String form, String event) {
        List<Method> result = new ArrayList<>();
        for (Method method : annotated(stageClass, OnAJAX.class)) {
            if (event != null && method.getAnnotation(OnAJAX.class).value().equalsIgnoreCase(event)) {
                result.add(method);
            }
        }
        for (Method method : annotated(stageClass, OnAJAXSubmit.class)) {
            if (form != null && method.getAnnotation(OnAJAXSubmit.class).value().equalsIgnoreCase(form)) {
                result.add(method);
            }
        }
        return result;
    }

    private void inject(Object instance, DIFContext context, String form, ParameterErrors parameterErrors,
            ControllerException authenticationError) throws IOException, IllegalAccessException {
        // A stage reads its messages through the message manager, which lays the changed ones over its files.
        Object contentStage = context.getRequest().getAttribute("contentStage");
        IMessageManager messageManager = DIFIoCRegistry.get(IMessageManager.class);
        Map<String, String> messages = messageManager != null && contentStage instanceof DEMRegistryImpl.Stage
                && ((DEMRegistryImpl.Stage) contentStage).getEntityClass().isInstance(instance)
                        ? messageManager.getMessageList((DEMRegistryImpl.Stage) contentStage).getMessages(context.getLanguage())
                        : messages(instance.getClass());
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Context.class)) {
                    field.set(instance, context);
                } else if (field.isAnnotationPresent(InjectMessages.class)) {
                    field.set(instance, messages);
                } else if (field.isAnnotationPresent(ProviderList.class)) {
                    field.set(instance, new ArrayList<>(DEMRegistryImpl.getRegistry().getProviders().values()));
                } else if (field.isAnnotationPresent(pt.bratevex.dif.dem.annotations.presentation.InjectDDMSession.class)) {
                    field.set(instance, pt.bratevex.dif.dataminer.session.DDMSession.getInstance(context.getSession()));
                } else if (field.isAnnotationPresent(InjectParameterErrors.class)) {
                    field.set(instance, parameterErrors);
                } else if (field.isAnnotationPresent(InjectAuthenticationError.class)) {
                    field.set(instance, authenticationError);
                } else if (field.isAnnotationPresent(Application.class)) {
                    DEMRegistryImpl.Stage stage = (DEMRegistryImpl.Stage) context.getRequest().getAttribute("contentStage");
                    field.set(instance, stage.getService() == null ? null : stage.getService().getApplication());
                } else if (field.isAnnotationPresent(View.class) && field.getType() == ViewObject.class) {
                    field.set(instance, new ViewObject(field.getAnnotation(View.class).target()));
                } else if (field.isAnnotationPresent(Parameter.class)) {
                    injectParameter(instance, field, context, form, parameterErrors);
                } else if (field.isAnnotationPresent(pt.bratevex.dif.dem.annotations.model.ParameterBean.class)) {
                    injectParameterBean(instance, field, context, form, parameterErrors);
                }
            }
        }
    }

    /** On its form's submit, a @ParameterBean is a new bean whose setters took the request's parameters of their names. */
    private void injectParameterBean(Object instance, Field field, DIFContext context, String form, ParameterErrors errors)
            throws IllegalAccessException {
        if (form == null || !field.getAnnotation(pt.bratevex.dif.dem.annotations.model.ParameterBean.class).linkToForm().equalsIgnoreCase(form)) {
            return;
        }
        Object bean = DIFIoCRegistry.getRegistry().newInstance(field.getType());
        for (Method setter : field.getType().getMethods()) {
            String id = setter.getName().startsWith("set") ? setter.getName().substring(3).toLowerCase() : null;
            Object value = id == null ? null : context.getRequest().getParameter(id);
            if (setter.getParameterCount() == 1 && value != null) {
                try {
                    setter.invoke(bean, value.toString().isEmpty() ? null : convert(value.toString(), setter.getParameterTypes()[0]));
                } catch (IllegalArgumentException | ReflectiveOperationException | IOException | ParseException e) {
                    errors.addParameterError(id, "invalid value \"" + value + "\" for " + setter.getParameterTypes()[0].getSimpleName());
                }
            }
        }
        field.set(instance, bean);
    }

    private void injectParameter(Object instance, Field field, DIFContext context, String form, ParameterErrors errors)
            throws IllegalAccessException {
        Parameter parameter = field.getAnnotation(Parameter.class);
        String id = (parameter.id().isEmpty() ? field.getName() : parameter.id()).toLowerCase();
        Object value = context.getRequest().getParameter(id);
        String sessionKey = "parameter:" + id;
        if (parameter.scope() == ParameterScope.SESSION) {
            if (value != null) {
                context.getSession().addAttribute(sessionKey, value);
            } else {
                value = context.getSession().getAttribute(sessionKey);
            }
        }
        if (parameter.encrypt() && value instanceof String && !((String) value).isEmpty()) {
            try {
                value = pt.bratevex.dif.utils.encryption.DIFEncryptator.decodeToString((String) value, true);
            } catch (IOException | pt.bratevex.utils.crypto.exeption.CryptoException e) {
                errors.addParameterError(id, "invalid encrypted value");
                return;
            }
        }
        boolean validated = form != null && (parameter.linkToForm().isEmpty() || parameter.linkToForm().equalsIgnoreCase(form));
        boolean empty = value == null || value.toString().isEmpty();
        List<String> constraints = Arrays.asList(parameter.constraints().toLowerCase().split("\\s*,\\s*"));
        if (validated && empty && constraints.contains("required")) {
            errors.addParameterError(id, "required");
        }
        if (validated && !empty && (constraints.contains("email") || constraints.contains("emails"))) {
            for (String address : constraints.contains("emails") ? value.toString().split("\\s*[,;]\\s*") : new String[] {value.toString()}) {
                if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    errors.addParameterError(id, "invalid e-mail address \"" + address + "\"");
                }
            }
        }
        if (empty && !parameter.defaultValue().isEmpty()) {
            value = parameter.defaultValue();
            empty = false;
        }
        // An absent flag is false, as a form sends no unchecked box.
        if (empty && field.getType() == Boolean.class && field.get(instance) == null) {
            field.set(instance, Boolean.FALSE);
        }
        if (value == null || (empty && field.getType() != String.class)) {
            return;
        }
        try {
            Object converted = convert(value.toString(), field.getType());
            if (converted instanceof DocumentRepositoryEntry
                    && field.isAnnotationPresent(pt.bratevex.dif.dem.annotations.parameter.AddDocumentToRepository.class)) {
                converted = DIFIoCRegistry.get(pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager.class)
                        .addDocument((DocumentRepositoryEntry) converted, context);
            }
            field.set(instance, converted);
        } catch (IllegalArgumentException | ReflectiveOperationException | IOException | ParseException
                | pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException e) {
            errors.addParameterError(id, "invalid value \"" + value + "\" for " + field.getType().getSimpleName());
        }
    }

    /**
     * A parameter's value as its field's type: text, numbers, dates (dd-MM-yyyy), an upload
     * ("@path") as a document entry, or an entity loaded by its id from its data set.
     */
    private static Object convert(String value, Class<?> type) throws ReflectiveOperationException, IOException, ParseException {
        if (type == String.class || type == Object.class) {
            return value;
        }
        if (type == Date.class) {
            return DateUtils.stringToSimpleDate(value);
        }
        if (type == DocumentRepositoryEntry.class && value.startsWith("@")) {
            return upload(Paths.get(value.substring(1)));
        }
        if (hasMethod(type, "getDataSetInstance")) {
            Object dataSet = type.getMethod("getDataSetInstance").invoke(null);
            return dataSet.getClass().getMethod("get", String.class).invoke(dataSet, value);
        }
        if (type == StringArray.class) {
            return new StringArray(value.split(","));
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(value);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(value);
        }
        throw new IllegalArgumentException("unsupported type " + type.getName());
    }

    /** The file uploaded, as a document entry (not stored yet); its type the file's MIME type, or else its extension. */
    private static DocumentRepositoryEntry upload(Path path) throws IOException {
        DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
        String name = path.getFileName().toString();
        entry.setName(name);
        entry.setFileName(name);
        entry.setMimeType(Files.probeContentType(path) != null ? Files.probeContentType(path) : name.substring(name.lastIndexOf('.') + 1));
        entry.setBytes(Files.readAllBytes(path));
        entry.setCreationDate(new Date());
        return entry;
    }

    /** Once the parameters took their values, a file uploaded ("@path") is held by the request in place of the upload, as a document entry. */
    private static void holdUploads(IDIFContext context) throws IOException {
        for (Map.Entry<String, Object> parameter : new ArrayList<>(context.getRequest().getParameters().entrySet())) {
            if (parameter.getValue() instanceof String && ((String) parameter.getValue()).startsWith("@")
                    && Files.isRegularFile(Paths.get(((String) parameter.getValue()).substring(1)))) {
                context.getRequest().addParameter(parameter.getKey(), upload(Paths.get(((String) parameter.getValue()).substring(1))));
            }
        }
    }

    private static boolean hasMethod(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 0 && Modifier.isStatic(method.getModifiers())) {
                return true;
            }
        }
        return false;
    }

    /** Writes a document to the runner's documents folder and prints its name, type and size. */
    private void printDocument(IDocumentResponse document) throws IOException {
        if (document == null) {
            out.println("document: none");
            return;
        }
        Path folder = Paths.get(String.valueOf(ConfigurationsPropertiesImpl.getSetting("DIFRunner.documentsFolder")));
        Files.createDirectories(folder);
        String name = document.getFileName() == null || document.getFileName().isEmpty() ? "document" : document.getFileName();
        Path file = folder.resolve(Paths.get(name).getFileName());
        if (document.getData() == null) {
            out.println("document: " + name + " (" + document.getMimeType() + "), no data");
            return;
        }
        try (InputStream data = document.getData()) {
            Files.copy(data, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        out.println("document: " + name + " (" + document.getMimeType() + "), " + Files.size(file) + " bytes, written to " + file);
    }

    /** The <Class>.messages of the class and its superclasses, the class's own keys winning, then those of the stages it includes. */
    public static Map<String, String> messages(Class<?> clazz) throws IOException {
        Map<String, String> messages = new TreeMap<>();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            try (InputStream in = c.getResourceAsStream(c.getSimpleName() + ".messages")) {
                if (in != null) {
                    Properties properties = new Properties();
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String key : properties.stringPropertyNames()) {
                        messages.put(key, properties.getProperty(key));
                    }
                }
            }
        }
        IncludeMessagesFromStages include = clazz.getAnnotation(IncludeMessagesFromStages.class);
        for (String stageID : include == null ? new String[0] : include.value()) {
            DEMRegistryImpl.Stage stage = DEMRegistryImpl.getRegistry().getStage(stageID);
            if (stage != null) {
                messages(stage.getEntityClass()).forEach(messages::putIfAbsent);
            }
        }
        return messages;
    }

    private static List<Method> annotated(Class<?> clazz, Class<? extends Annotation> annotation) {
        List<Method> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(annotation) && !seen.contains(method.getName())) {
                    seen.add(method.getName());
                    result.add(method);
                }
            }
        }
        result.sort(Comparator.comparing(Method::getName));
        return result;
    }

    private static Object invoke(Object instance, Method method, IDIFContext context) throws Exception {
        Object[] arguments = new Object[method.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            if (method.getParameterTypes()[i].isAssignableFrom(DIFContext.class)) {
                arguments[i] = context;
            }
        }
        method.setAccessible(true);
        return method.invoke(instance, arguments);
    }

    /**
     * The servlet request a stage may read (attribute "originalRequest"): its headers are the request line's header.<name>= values,
     * its URL the runner's page on this machine and its query the request line.
     */
    private static HttpServletRequest httpRequest(Map<String, String> headers, String queryString) {
        // The proxy answers only getHeader, getHeaderNames, getRequestURL, getQueryString and
        // toString, and any other call on it throws UnsupportedOperationException, including
        // equals and hashCode, which a proxy also routes through this handler. A servlet
        // container's request implements every method of HttpServletRequest. Here getRequestURL is
        // also a fixed URL, where a container gives the URL the client asked for.
        return (HttpServletRequest) Proxy.newProxyInstance(DIFRunner.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, arguments) -> {
                    switch (method.getName()) {
                        case "getHeader":
                            return headers.get(arguments[0].toString().toLowerCase());
                        case "getHeaderNames":
                            return Collections.enumeration(headers.keySet());
                        case "getRequestURL":
                            return new StringBuffer("http://localhost/page");
                        case "getQueryString":
                            return queryString;
                        case "toString":
                            return "servlet request with headers " + headers.keySet();
                        default:
                            throw new UnsupportedOperationException("The runner's servlet request has no " + method.getName());
                    }
                });
    }

    /** A ViewObject that a handler returned: the view shown instead of the stage's own (the last one wins). */
    private static void keepView(DIFContext context, Object returned) {
        if (returned instanceof ViewObject) {
            context.getRequest().addAttribute("returnedView", returned);
        }
    }

    private void print(Class<?> stageClass, Object instance, DIFContext context, ParameterErrors errors, boolean ajax, Object ajaxResult) {
        View view = stageClass.getAnnotation(View.class);
        Object returnedView = context.getRequest().getAttribute("returnedView");
        if (!ajax && returnedView != null) {
            out.println("view: " + returnedView);
        } else if (!ajax && view != null) {
            out.println("view: " + view.target());
        }
        if (context.getRedirectStageID() != null) {
            out.println("redirect: " + context.getRedirectStageID()
                    + (context.getRedirectParameters().isEmpty() ? "" : " " + context.getRedirectParameters()));
        }
        for (String message : context.getResultMessages()) {
            out.println("message: " + message);
        }
        for (Map.Entry<String, Object> result : context.getStageResults().entrySet()) {
            out.println("result: " + result.getKey() + " = " + result.getValue());
        }
        for (Map.Entry<String, List<String>> error : errors.getErrors().entrySet()) {
            out.println("parameter error: " + error.getKey() + ": " + String.join(", ", error.getValue()));
        }
        if (ajax) {
            out.println("json: " + toJSON(ajaxResult));
            return;
        }
        for (Class<?> c = stageClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                if (parameter != null) {
                    try {
                        field.setAccessible(true);
                        String id = parameter.id().isEmpty() ? field.getName() : parameter.id();
                        out.println("parameter: " + id + " = " + (id.toLowerCase().contains("pass") ? "***" : field.get(instance)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        List<Method> getters = new ArrayList<>();
        for (Method method : stageClass.getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers())
                    && ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class))) {
                getters.add(method);
            }
        }
        getters.sort(Comparator.comparing(Method::getName));
        for (Method getter : getters) {
            String name = getter.getName().startsWith("is") ? getter.getName().substring(2) : getter.getName().substring(3);
            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            String value;
            try {
                value = String.valueOf(getter.invoke(instance));
            } catch (Exception e) {
                value = "<error: " + rootCause(e) + ">";
            }
            out.println("property: " + name + " = " + value);
        }
    }

    /** JSON text that an IJSONResponse wrote, printed as it is. */
    private static class JSONString {

        private final String json;

        JSONString(String json) {
            this.json = json;
        }
    }

    static String toJSON(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof JSONString) {
            return ((JSONString) value).json;
        }
        if (value instanceof String) {
            return JSONUtils.quote((String) value);
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            return JSONArray.fromObject(value).toString();
        }
        if (value instanceof pt.bratevex.dif.model.utils.AbstractBeanAttributes) {
            // A repository bean: its own attributes and its relations, without its collections,
            // the Hibernate internals of its proxies, or a relation back to a bean already shown.
            net.sf.json.JsonConfig config = new net.sf.json.JsonConfig();
            config.setCycleDetectionStrategy(net.sf.json.util.CycleDetectionStrategy.LENIENT);
            config.setJsonPropertyFilter((source, name, property) -> property instanceof Collection
                    || "hibernateLazyInitializer".equals(name) || "handler".equals(name));
            return JSONObject.fromObject(value, config).toString();
        }
        return JSONObject.fromObject(value).toString();
    }

    private static String rootCause(Throwable e) {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause.toString();
    }
}
