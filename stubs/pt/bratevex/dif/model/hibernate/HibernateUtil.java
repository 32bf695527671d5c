/* Stand-in for the framework's HibernateUtil: gives the session factory of a named repository (every name is served by the one repository of DIFRepositoryFactory) and describes database failures. */
package pt.bratevex.dif.model.hibernate;

import org.hibernate.SessionFactory;

import pt.bratevex.dif.model.utils.ErrorDescription;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;

public final class HibernateUtil {

    private HibernateUtil() {
    }

    public static SessionFactory getSessionFactory(String sessionFactoryName) {
        return DIFRepositoryFactory.getSessionFactory();
    }

    /** The bean itself, its lazy proxy loaded first (through the thread's session) when it is one. */
    @SuppressWarnings("unchecked")
    public static <T> T getOrLazyLoad(T bean) {
        if (bean instanceof org.hibernate.proxy.HibernateProxy) {
            return (T) ((org.hibernate.proxy.HibernateProxy) bean).getHibernateLazyInitializer().getImplementation();
        }
        return bean;
    }

    /**
     * A description of a database failure for the user: a constraint violation, a failure of the
     * SQL or of the connection, with the database's own message (the innermost cause's).
     */
    public static ErrorDescription getMessage(Exception exception, String language) {
        Throwable cause = exception;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String title = exception instanceof org.hibernate.exception.ConstraintViolationException ? "Constraint violation"
                : exception instanceof org.hibernate.exception.SQLGrammarException ? "Invalid SQL"
                : exception instanceof org.hibernate.exception.JDBCConnectionException ? "Database connection failed"
                : "Database error";
        return new ErrorDescription(title, cause.getMessage());
    }
}
