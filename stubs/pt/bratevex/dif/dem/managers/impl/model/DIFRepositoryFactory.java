/* Stand-in for the framework's DIFRepositoryFactory: builds the Hibernate session factory over the in-process H2 database (entities found under model.data, schema created at start) and gives each thread its session. */
package pt.bratevex.dif.dem.managers.impl.model;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.H2Dialect;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.jdbc.DIFHibernateConnectionProvider;

public final class DIFRepositoryFactory {

    public static final String JDBC_URL_PROPERTY = "dif.jdbc.url";
    public static final String DEFAULT_JDBC_URL = "jdbc:h2:mem:dif;DB_CLOSE_DELAY=-1;NON_KEYWORDS=DAY,MONTH,YEAR;INIT=CREATE SCHEMA IF NOT EXISTS DIF";
    /** Scanned with its subpackages: model.data and audit.model.data hold the entities. */
    private static final String ENTITIES_PACKAGE = "pt.bratevex.dif.dem.managers.impl";
    /** The document repository's entities, kept in the same database. */
    private static final String DOCUMENTS_ENTITIES_PACKAGE = "pt.bratevex.dif.documents.model.data";

    /** Hibernate's H2Dialect, inserting DEFAULT (not NULL, which H2 2.x refuses) into identity columns, with BOOLEAN literals. */
    public static class IdentityDefaultH2Dialect extends H2Dialect {
        @Override
        public String getIdentityInsertString() {
            return "default";
        }

        /** HQL's true and false as H2 2.x's BOOLEAN literals (not 1 and 0, which it will not compare with a BOOLEAN). */
        @Override
        public String toBooleanValueString(boolean bool) {
            return bool ? "TRUE" : "FALSE";
        }
    }

    private static final ThreadLocal<Session> SESSIONS = new ThreadLocal<>();
    private static SessionFactory sessionFactory;

    private DIFRepositoryFactory() {
    }

    /** The current thread's open session, opened on first use (and again after it was closed). */
    public static Session getSession() {
        Session session = SESSIONS.get();
        if (session == null || !session.isOpen()) {
            session = getSessionFactory().openSession();
            SESSIONS.set(session);
        }
        return session;
    }

    /**
     * Ends the thread's session as the controller does at the end of a request: a transaction left
     * open is committed (rolled back if the commit fails), and the session is closed.
     */
    public static void closeSession() {
        Session session = SESSIONS.get();
        SESSIONS.remove();
        if (session != null && session.isOpen()) {
            try {
                if (session.getTransaction().isActive()) {
                    session.getTransaction().commit();
                }
            } catch (RuntimeException e) {
                session.getTransaction().rollback();
            } finally {
                session.close();
            }
        }
    }

    /** Begins a transaction on the thread's session unless one is active; true when one was active already. */
    public static boolean openTransaction() {
        Session session = getSession();
        if (session.getTransaction().isActive()) {
            return true;
        }
        session.beginTransaction();
        return false;
    }

    /** Runs the task in the thread's open transaction, or in one of its own, committed (rolled back when the task fails). */
    public static <T> T executeTaskSameTransaction(pt.bratevex.dif.model.utils.TransactionExecuter<T> task,
            pt.bratevex.utils.common.IBeanAttributes... beans) throws Exception {
        boolean wasOpen = openTransaction();
        try {
            T result = task.executeLogic(beans);
            if (!wasOpen) {
                getSession().getTransaction().commit();
            }
            return result;
        } catch (Exception e) {
            if (!wasOpen && getSession().getTransaction().isActive()) {
                getSession().getTransaction().rollback();
            }
            throw e;
        }
    }

    /** A data set over the entity's table, queried through Hibernate Criteria. */
    public static <T> IDataSet<T> getDataSetInstance(Class<T> entityClass) {
        return new HibernateDataSet<>(entityClass);
    }

    /** The repository's session factory; getCurrentSession() gives the thread's session, closed at its commit. */
    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration();
            configuration.setProperty(Environment.DIALECT, IdentityDefaultH2Dialect.class.getName());
            configuration.setProperty(Environment.DRIVER, "org.h2.Driver");
            String url = pt.bratevex.utils.config.ConfigurationsPropertiesImpl.getSetting(JDBC_URL_PROPERTY);
            configuration.setProperty(Environment.URL, url == null ? DEFAULT_JDBC_URL : url);
            configuration.setProperty(Environment.USER, "sa");
            configuration.setProperty(Environment.PASS, "");
            configuration.setProperty(Environment.CONNECTION_PROVIDER, DIFHibernateConnectionProvider.class.getName());
            configuration.setProperty(Environment.HBM2DDL_AUTO, "create");
            configuration.setProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS, "thread");
            for (String entitiesPackage : new String[] {ENTITIES_PACKAGE, DOCUMENTS_ENTITIES_PACKAGE}) {
                for (Class<?> entity : findEntities(entitiesPackage)) {
                    configuration.addAnnotatedClass(entity);
                }
            }
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    /** The @Entity classes in the entities package and its subpackages, in directories or jars of the class path. */
    private static List<Class<?>> findEntities(String entitiesPackage) {
        String path = entitiesPackage.replace('.', '/');
        List<String> classNames = new ArrayList<>();
        try {
            Enumeration<URL> roots = DIFRepositoryFactory.class.getClassLoader().getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } else {
                    collectClassNames(new File(root.toURI()), entitiesPackage, classNames);
                }
            }
            List<Class<?>> entities = new ArrayList<>();
            for (String className : classNames) {
                Class<?> type = Class.forName(className, false, DIFRepositoryFactory.class.getClassLoader());
                if (type.isAnnotationPresent(Entity.class)) {
                    entities.add(type);
                }
            }
            return entities;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan " + entitiesPackage + " for entities", e);
        }
    }

    private static void collectClassNames(File directory, String packageName, List<String> classNames) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectClassNames(file, packageName + "." + file.getName(), classNames);
            } else if (file.getName().endsWith(".class")) {
                classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
