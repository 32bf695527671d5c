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
    public static final String DEFAULT_JDBC_URL = "jdbc:h2:mem:dif;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS DIF";
    private static final String ENTITIES_PACKAGE = "pt.bratevex.dif.dem.managers.impl.model.data";

    /** Hibernate's H2Dialect, inserting DEFAULT (not NULL, which H2 2.x refuses) into identity columns. */
    public static class IdentityDefaultH2Dialect extends H2Dialect {
        @Override
        public String getIdentityInsertString() {
            return "default";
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

    /** A data set over the entity's table, queried through Hibernate Criteria. */
    public static <T> IDataSet<T> getDataSetInstance(Class<T> entityClass) {
        return new HibernateDataSet<>(entityClass);
    }

    private static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration();
            configuration.setProperty(Environment.DIALECT, IdentityDefaultH2Dialect.class.getName());
            configuration.setProperty(Environment.DRIVER, "org.h2.Driver");
            configuration.setProperty(Environment.URL, System.getProperty(JDBC_URL_PROPERTY, DEFAULT_JDBC_URL));
            configuration.setProperty(Environment.USER, "sa");
            configuration.setProperty(Environment.PASS, "");
            configuration.setProperty(Environment.CONNECTION_PROVIDER, DIFHibernateConnectionProvider.class.getName());
            configuration.setProperty(Environment.HBM2DDL_AUTO, "create");
            for (Class<?> entity : findEntities()) {
                configuration.addAnnotatedClass(entity);
            }
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    /** The @Entity classes in the entities package and its subpackages, in directories or jars of the class path. */
    private static List<Class<?>> findEntities() {
        String path = ENTITIES_PACKAGE.replace('.', '/');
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
                    collectClassNames(new File(root.toURI()), ENTITIES_PACKAGE, classNames);
                }
            }
            List<Class<?>> entities = new ArrayList<>();
            for (String className : classNames) {
                Class<?> type = Class.forName(className);
                if (type.isAnnotationPresent(Entity.class)) {
                    entities.add(type);
                }
            }
            return entities;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan " + ENTITIES_PACKAGE + " for entities", e);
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
