/* Stand-in for the framework's DIFConnectionProxyUtil: keeps, per provider, the connections opened and not yet released, and lists them with their age. */
package pt.bratevex.dif.model.jdbc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;

/**
 * Wraps each connection a provider opens in a dynamic proxy that passes calls through, with
 * identity-based equals and hashCode so it can key a per-provider concurrent map. For each proxy
 * it stores an entry with the provider, database id, opening stack trace, time and a rising id.
 * The entry stays until the matching remove method is called, and getListOpenConnections copies
 * the entries into a ListDataSet with their age in milliseconds at the time of the call.
 */
public final class DIFConnectionProxyUtil {

    public enum PROVIDERS {
        HIBERNATE("hibernate"), DATA_SESSION_FACTORY("dataSessionFactory"), OTHER_MODULE_PROVIDER("otherModuleProvider");

        private final String value;

        PROVIDERS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final Map<PROVIDERS, Map<DIFDBConnectionProxy, GenericBeanAttributes>> OPENED = new EnumMap<>(PROVIDERS.class);

    static {
        for (PROVIDERS provider : PROVIDERS.values()) {
            OPENED.put(provider, new ConcurrentHashMap<>());
        }
    }

    private static final java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong();

    private DIFConnectionProxyUtil() {
    }

    /** Wraps a newly opened connection and records it, with its opening time and caller, as opened by the provider. */
    static DIFDBConnectionProxy registerOpenedConnection(PROVIDERS provider, String databaseID, Connection connection) {
        DIFDBConnectionProxy proxy = (DIFDBConnectionProxy) Proxy.newProxyInstance(DIFDBConnectionProxy.class.getClassLoader(),
                new Class<?>[] {DIFDBConnectionProxy.class}, (self, method, args) -> {
                    switch (method.getName()) {
                        case "equals":
                            return self == args[0];
                        case "hashCode":
                            return System.identityHashCode(self);
                        case "toString":
                            return "DIFDBConnectionProxy[" + connection + "]";
                        default:
                            try {
                                return method.invoke(connection, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
        StringWriter caller = new StringWriter();
        new Throwable("Connection opened").printStackTrace(new PrintWriter(caller));
        GenericBeanAttributes entry = new GenericBeanAttributes();
        entry.setAttribute("conection", proxy);
        entry.setAttribute("provider", provider.getValue());
        entry.setAttribute("databaseID", databaseID);
        entry.setAttribute("stackTrace", caller.toString());
        entry.setAttribute("openTime", System.currentTimeMillis());
        entry.setAttribute("id", NEXT_ID.incrementAndGet());
        OPENED.get(provider).put(proxy, entry);
        return proxy;
    }

    /** The connections open now, each with id, conection, provider, databaseID, stackTrace, openTime, timeActive (milliseconds), timeMilliseconds (the opening time) and dateTime. */
    public static ListDataSet<GenericBeanAttributes> getListOpenConnections() {
        long now = System.currentTimeMillis();
        List<GenericBeanAttributes> result = new ArrayList<>();
        for (Map<DIFDBConnectionProxy, GenericBeanAttributes> opened : OPENED.values()) {
            for (GenericBeanAttributes entry : opened.values()) {
                GenericBeanAttributes row = new GenericBeanAttributes();
                for (String name : new String[] {"id", "conection", "provider", "databaseID", "stackTrace", "openTime"}) {
                    row.setAttribute(name, entry.getAttribute(name));
                }
                row.setAttribute("timeActive", now - (Long) entry.getAttribute("openTime"));
                row.setAttribute("timeMilliseconds", entry.getAttribute("openTime"));
                row.setAttribute("dateTime", new java.util.Date((Long) entry.getAttribute("openTime")));
                result.add(row);
            }
        }
        return new ListDataSet<>(result);
    }

    public static void removeFromOpenedConnectionsForDIFHibernateConnectionProvider(DIFDBConnectionProxy connection) {
        OPENED.get(PROVIDERS.HIBERNATE).remove(connection);
    }

    public static void removeFromOpenedConnectionsForDatabaseSessionFactory(DIFDBConnectionProxy connection) {
        OPENED.get(PROVIDERS.DATA_SESSION_FACTORY).remove(connection);
    }

    public static void removeFromOpenedConnectionsForOtherModules(DIFDBConnectionProxy connection) {
        OPENED.get(PROVIDERS.OTHER_MODULE_PROVIDER).remove(connection);
    }
}
