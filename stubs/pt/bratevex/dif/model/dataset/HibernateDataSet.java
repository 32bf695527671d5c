/* Stand-in for the framework's Hibernate-backed data set: queries an entity's table through Hibernate Criteria on the thread's session and saves new records. */
package pt.bratevex.dif.model.dataset;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;

public class HibernateDataSet<T> implements IDataSet<T> {

    private interface Work<R> {
        R run(Session session) throws DataSetException;
    }

    private final Class<T> entityClass;

    public HibernateDataSet(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public Query<T> query() {
        return new Query<T>() {
            @Override
            @SuppressWarnings("unchecked")
            protected List<T> run(Integer maxResults) throws DataSetException {
                return inTransaction(session -> {
                    Criteria criteria = session.createCriteria(entityClass);
                    Set<String> aliases = new HashSet<>();
                    for (Condition condition : conditions) {
                        String property = property(criteria, aliases, condition.attribute());
                        Object value = toPropertyType(session, condition.attribute(), condition.value());
                        criteria.add(value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value));
                    }
                    for (Sort sort : sorts) {
                        String property = property(criteria, aliases, sort.attribute());
                        criteria.addOrder(sort.mode() == SortMode.DESCENDING ? Order.desc(property) : Order.asc(property));
                    }
                    if (maxResults != null) {
                        criteria.setMaxResults(maxResults);
                    }
                    return criteria.list();
                });
            }
        };
    }

    @Override
    public T insert(T bean) throws DataSetException {
        return inTransaction(session -> {
            session.save(bean);
            session.flush();
            return bean;
        });
    }

    /** Runs the work in the session's transaction, or in a transaction of its own when none is open. */
    private <R> R inTransaction(Work<R> work) throws DataSetException {
        Session session = DIFRepositoryFactory.getSession();
        boolean own = !session.getTransaction().isActive();
        if (own) {
            session.beginTransaction();
        }
        try {
            R result = work.run(session);
            if (own) {
                session.getTransaction().commit();
            }
            return result;
        } catch (HibernateException | DataSetException e) {
            if (own) {
                if (session.getTransaction().isActive()) {
                    session.getTransaction().rollback();
                }
                session.close();
            }
            throw e instanceof DataSetException ? (DataSetException) e
                    : new DataSetException("Data set of " + entityClass.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /** The Criteria name of a dotted attribute, joining (left outer) each association on the way. */
    private static String property(Criteria criteria, Set<String> aliases, String attribute) {
        int lastDot = attribute.lastIndexOf('.');
        if (lastDot < 0) {
            return attribute;
        }
        String alias = null;
        for (String part : attribute.substring(0, lastDot).split("\\.")) {
            String path = alias == null ? part : alias + "." + part;
            alias = (alias == null ? "a" : alias) + "_" + part;
            if (aliases.add(alias)) {
                criteria.createAlias(path, alias, CriteriaSpecification.LEFT_JOIN);
            }
        }
        return alias + attribute.substring(lastDot);
    }

    /** Converts the text value to the Java type of the (possibly dotted) attribute. */
    private Object toPropertyType(Session session, String attribute, String value) throws DataSetException {
        if (value == null) {
            return null;
        }
        ClassMetadata metadata = session.getSessionFactory().getClassMetadata(entityClass);
        Type type = null;
        for (String part : attribute.split("\\.")) {
            if (metadata == null) {
                throw new DataSetException("Attribute " + attribute + " of " + entityClass.getSimpleName() + " does not exist");
            }
            type = part.equals(metadata.getIdentifierPropertyName()) ? metadata.getIdentifierType() : metadata.getPropertyType(part);
            metadata = type.isEntityType() ? session.getSessionFactory().getClassMetadata(type.getReturnedClass()) : null;
        }
        Class<?> javaType = type.getReturnedClass();
        try {
            if (javaType == Long.class) {
                return Long.valueOf(value.trim());
            } else if (javaType == Integer.class) {
                return Integer.valueOf(value.trim());
            } else if (javaType == Short.class) {
                return Short.valueOf(value.trim());
            } else if (javaType == Double.class) {
                return Double.valueOf(value.trim());
            } else if (javaType == BigDecimal.class) {
                return new BigDecimal(value.trim());
            } else if (javaType == Boolean.class) {
                return "1".equals(value) || "true".equalsIgnoreCase(value);
            } else if (javaType == Character.class) {
                return value.isEmpty() ? null : value.charAt(0);
            }
        } catch (NumberFormatException e) {
            throw new DataSetException("Value \"" + value + "\" does not suit attribute " + attribute, e);
        }
        return value;
    }
}
