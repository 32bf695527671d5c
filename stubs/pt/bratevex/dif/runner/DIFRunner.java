/*
 * Part of the stand-in host: the runner that plays the framework's controller. At start it binds
 * the IoC modules, registers the annotated entities under pt.bratevex.dif.presentation, seeds the
 * identity manager from @User/@Group and runs the applications' @Init. Then it serves requests,
 * one a line, from the file named on the command line (or standard input), in one session:
 *
 *   stage=<id> [event=<ajax event> | form=<form id> | document=<document id>] [rest=GET|POST|PUT|DELETE]
 *   [body=<json>] [<param>=<value> ...]
 *
 * Values are URL-encoded; <param>=@<path> hands the file as an upload; _user= and _pass= log in
 * first; ajax_mode=true sends a form by AJAX. A document is written to the folder of the setting
 * DIFRunner.documentsFolder.
 * For each request it prints a block: the request, the stage and its view, the redirect, result
 * messages, stage results, parameter errors, the stage's bean properties and, for AJAX, the JSON.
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.controller.objects.DIFRequest;
import pt.bratevex.dif.controller.objects.DIFResponse;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.managers.SessionManagerImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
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
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;

public class DIFRunner {

    private static final String ENTITIES_PACKAGE = "pt.bratevex.dif.presentation";
    private static boolean started;

    private final PrintStream out;
    private final DIFSession session = new DIFSession();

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
        registry.loadModule(new DIFFrameworkModule());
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
        for (Object job : DIFJobsManager.getJobs()) {
            out.println("job: " + job);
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
                identityManager.addUser(new DIFUserImpl(user.userName(), user.fullName(), user.userName(), null), password);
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
        DIFRequest request = new DIFRequest(parameters);
        if (rest != null) {
            request.setRestAction(RESTAction.valueOf(rest.toUpperCase()));
        }
        DIFContext context = new DIFContext(request, session);
        try {
            DEMRegistryImpl.Stage stage = DEMRegistryImpl.getRegistry().getStage(stageID);
            if (stage == null) {
                out.println("error: no stage with id " + stageID);
                return;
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
            out.println("session: " + (session.isLogged() ? "logged as " + session.getUser().getID() : "not logged"));
            out.println();
        }
    }

    private void dispatch(DEMRegistryImpl.Stage stage, DIFContext context, String form, String event, String document,
            ControllerException authenticationError, Exception raised) {
        Class<?> stageClass = stage.getEntityClass();
        out.println("stage: " + stage.getID() + " (" + stageClass.getName() + ")");
        String denied = accessDenied(stage, context);
        if (denied != null) {
            out.println("access denied: " + denied);
            return;
        }
        DEMRegistryImpl.StageInstance stageInstance = stage.getInstance();
        Object instance = stageInstance.getInstance();
        DIFResponse response = new DIFResponse(stageInstance);
        context.setMainResponse(response);
        context.getRequest().addAttribute("contentStage", stage);
        context.getRequest().addAttribute("mainResponseObject", response);
        if (raised != null) {
            context.getRequest().addAttribute("RaisedExceptionCaghtInHandler", raised);
        }
        boolean ajax = event != null || context.getRequest().getRestAction() != null
                || "true".equalsIgnoreCase(String.valueOf(context.getRequest().getParameter("ajax_mode")));
        ParameterErrors parameterErrors = new ParameterErrors();
        Object ajaxResult = null;
        try {
            inject(instance, context, form, parameterErrors, authenticationError);
            for (Method method : annotated(stageClass, Init.class)) {
                invoke(instance, method, context);
            }
            if (document != null) {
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
                    for (Method method : annotated(stageClass, OnSubmit.class)) {
                        if (method.getAnnotation(OnSubmit.class).value().equalsIgnoreCase(form)) {
                            invoke(instance, method, context);
                        }
                    }
                }
                for (Method method : annotated(stageClass, Execute.class)) {
                    invoke(instance, method, context);
                }
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            out.println("exception: " + cause);
            DEMRegistryImpl.Stage handler = raised == null ? exceptionHandler(cause) : null;
            if (handler != null) {
                out.println("handled by: " + handler.getID());
                dispatch(handler, context, null, null, null, null, cause instanceof Exception ? (Exception) cause : e);
            }
            return;
        }
        print(stageClass, instance, context, parameterErrors, ajax, ajaxResult);
    }

    /**
     * Why the stage may not be opened now, or null. With authorize, the @AccessControl groups of the
     * stage, its service and its application apply: the user must be logged and in one of them.
     */
    private String accessDenied(DEMRegistryImpl.Stage stage, DIFContext context) {
        DispatcherMode mode = stage.getEntityClass().getAnnotation(DispatcherMode.class);
        if (mode == null || mode.authorize()) {
            List<Class<?>> owners = new ArrayList<>();
            owners.add(stage.getEntityClass());
            if (stage.getService() != null) {
                owners.add(((DEMRegistryImpl.Entity) stage.getService()).getEntityClass());
                if (stage.getService().getApplication() != null) {
                    owners.add(((DEMRegistryImpl.Entity) stage.getService().getApplication()).getEntityClass());
                }
            }
            for (Class<?> owner : owners) {
                AccessControl acl = owner == null ? null : owner.getAnnotation(AccessControl.class);
                if (acl != null && !acl.groups().isEmpty()) {
                    if (!context.getSession().isLogged()) {
                        return "login required";
                    }
                    try {
                        boolean member = false;
                        for (String group : acl.groups().split(",")) {
                            member |= context.getSession().getUser().getGroupIDs().contains(group.trim());
                        }
                        if (!member) {
                            return "the user is not in " + acl.groups();
                        }
                    } catch (Exception e) {
                        return e.getMessage();
                    }
                }
            }
        }
        return null;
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
        Map<String, String> messages = messages(instance.getClass());
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Context.class)) {
                    field.set(instance, context);
                } else if (field.isAnnotationPresent(InjectMessages.class)) {
                    field.set(instance, messages);
                } else if (field.isAnnotationPresent(InjectParameterErrors.class)) {
                    field.set(instance, parameterErrors);
                } else if (field.isAnnotationPresent(InjectAuthenticationError.class)) {
                    field.set(instance, authenticationError);
                } else if (field.isAnnotationPresent(Parameter.class)) {
                    injectParameter(instance, field, context, form, parameterErrors);
                }
            }
        }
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
        boolean validated = form != null && (parameter.linkToForm().isEmpty() || parameter.linkToForm().equalsIgnoreCase(form));
        boolean empty = value == null || value.toString().isEmpty();
        if (validated && empty && Arrays.asList(parameter.constraints().toLowerCase().split("\\s*,\\s*")).contains("required")) {
            errors.addParameterError(id, "required");
        }
        if (empty && !parameter.defaultValue().isEmpty()) {
            value = parameter.defaultValue();
            empty = false;
        }
        if (value == null || (empty && field.getType() != String.class)) {
            return;
        }
        try {
            field.set(instance, convert(value.toString(), field.getType()));
        } catch (IllegalArgumentException | ReflectiveOperationException | IOException | ParseException e) {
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
            Path path = Paths.get(value.substring(1));
            DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
            entry.setName(path.getFileName().toString());
            entry.setMimeType(Files.probeContentType(path));
            entry.setBytes(Files.readAllBytes(path));
            entry.setCreationDate(new Date());
            return entry;
        }
        if (hasMethod(type, "getDataSetInstance")) {
            Object dataSet = type.getMethod("getDataSetInstance").invoke(null);
            return dataSet.getClass().getMethod("get", String.class).invoke(dataSet, value);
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
        try (InputStream data = document.getData()) {
            Files.copy(data, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        out.println("document: " + name + " (" + document.getMimeType() + "), " + Files.size(file) + " bytes, written to " + file);
    }

    /** The <Class>.messages of the class and its superclasses, the class's own keys winning. */
    static Map<String, String> messages(Class<?> clazz) throws IOException {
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

    private void print(Class<?> stageClass, Object instance, DIFContext context, ParameterErrors errors, boolean ajax, Object ajaxResult) {
        View view = stageClass.getAnnotation(View.class);
        if (!ajax && view != null) {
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
