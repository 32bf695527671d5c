/* Stand-in for the framework's Hibernate-backed data set: queries an entity's table through Hibernate Criteria on the thread's session (filters, filter sets, joins, sorts, paging, counts) and saves, updates and deletes records. */
package pt.bratevex.dif.model.dataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CollectionType;
import org.hibernate.type.Type;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.utils.common.collections.CaseInsentiveArrayList;

public class HibernateDataSet<T> implements IDataSet<T> {

    private interface Work<R> {
        R run(Session session) throws DataSetException;
    }

    /** An attribute resolved against the mapping: its property names and its Java type. */
    private record Resolved(List<String> parts, Class<?> javaType) {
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
            protected List<T> run() throws DataSetException {
                return inTransaction(session -> {
                    Map<String, String> aliases = new HashMap<>();
                    Criteria criteria = criteria(session, this, aliases);
                    for (Sort sort : sorts) {
                        String property = property(session, criteria, aliases, sort.getAttribute(), JoinType.LEFT_OUTER_JOIN);
                        criteria.addOrder(sort.getMode() == SortMode.DESCENDING ? Order.desc(property) : Order.asc(property));
                    }
                    if ((distinct || returnOnlySelectedFields) && !fields.isEmpty()) {
                        ProjectionList projection = Projections.projectionList();
                        for (String field : fields) {
                            if (field.contains(".")) {
                                continue;
                            }
                            String property = property(session, criteria, aliases, field, JoinType.LEFT_OUTER_JOIN);
                            projection.add(Projections.property(property), resolve(session, field).parts().get(0));
                        }
                        // Selected fields still read the many-to-one relations, so that their attributes can be shown.
                        ClassMetadata metadata = session.getSessionFactory().getClassMetadata(entityClass);
                        for (String relation : distinct ? new String[0] : metadata.getPropertyNames()) {
                            if (metadata.getPropertyType(relation).isEntityType()) {
                                projection.add(Projections.property(relation), relation);
                            }
                        }
                        criteria.setProjection(distinct ? Projections.distinct(projection) : projection);
                        criteria.setResultTransformer(Transformers.aliasToBean(entityClass));
                    } else if (aliases.containsValue("collection")) {
                        criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
                    }
                    if (firstResult != null) {
                        criteria.setFirstResult(firstResult);
                    }
                    if (maxResults != null) {
                        criteria.setMaxResults(maxResults);
                    }
                    return criteria.list();
                });
            }

            @Override
            public long count() throws DataSetException {
                return inTransaction(session -> {
                    Map<String, String> aliases = new HashMap<>();
                    Criteria criteria = criteria(session, this, aliases);
                    String id = session.getSessionFactory().getClassMetadata(entityClass).getIdentifierPropertyName();
                    criteria.setProjection(aliases.containsValue("collection") ? Projections.countDistinct(id) : Projections.rowCount());
                    return ((Number) criteria.uniqueResult()).longValue();
                });
            }
        };
    }

    /** The Criteria of the query's joins, filters and filter sets. */
    private Criteria criteria(Session session, Query<T> query, Map<String, String> aliases) throws DataSetException {
        Criteria criteria = session.createCriteria(entityClass);
        for (Map.Entry<String, JoinType> join : query.joins.entrySet()) {
            alias(session, criteria, aliases, resolve(session, join.getKey()).parts(), join.getValue());
        }
        for (Filter filter : query.filters) {
            criteria.add(criterion(session, criteria, aliases, filter));
        }
        for (FilterSet<T> set : query.filterSets) {
            if (!set.getFilters().isEmpty()) {
                Junction junction = set.getOperator() == ConditionOperator.OR ? Restrictions.disjunction() : Restrictions.conjunction();
                for (Filter filter : set.getFilters()) {
                    junction.add(criterion(session, criteria, aliases, filter));
                }
                criteria.add(junction);
            }
        }
        return criteria;
    }

    private Criterion criterion(Session session, Criteria criteria, Map<String, String> aliases, Filter filter) throws DataSetException {
        if (filter instanceof FilterExtendedSQL) {
            FilterExtendedSQL sqlFilter = (FilterExtendedSQL) filter;
            AbstractEntityPersister persister = (AbstractEntityPersister) session.getSessionFactory().getClassMetadata(entityClass);
            String sql = sqlFilter.getSql();
            for (Map.Entry<String, String> placeholder : sqlFilter.getPlaceholders().entrySet()) {
                String property = resolve(session, placeholder.getValue()).parts().get(0);
                sql = sql.replace("{" + placeholder.getKey() + "}", "{alias}." + persister.getPropertyColumnNames(property)[0]);
            }
            return Restrictions.sqlRestriction(sql);
        }
        if (filter.getType() == FilterType.TEXT) {
            throw new UnsupportedDataSetFeature("TEXT filters are not supported");
        }
        String property = property(session, criteria, aliases, filter.getAttribute(), JoinType.LEFT_OUTER_JOIN);
        Class<?> javaType = resolve(session, filter.getAttribute()).javaType();
        Object value = Values.convert(filter.getValue(), javaType);
        switch (filter.getType()) {
            case IS_NULL:
                return Restrictions.isNull(property);
            case IS_NOT_NULL:
                return Restrictions.isNotNull(property);
            case LIKE:
                return Restrictions.ilike(property, Values.likePattern(filter.getValue()), MatchMode.EXACT);
            case IN:
            case NOT_IN:
                List<Object> values = new ArrayList<>();
                for (String item : Values.list(filter.getValue())) {
                    values.add(Values.convert(item, javaType));
                }
                Criterion in = values.isEmpty() ? Restrictions.sqlRestriction("1=0") : Restrictions.in(property, values);
                return filter.getType() == FilterType.IN ? in : Restrictions.not(in);
            case EQUALS:
                return value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value);
            case NOT_EQUALS:
                Disjunction notEquals = Restrictions.disjunction();
                notEquals.add(Restrictions.isNull(property));
                if (value != null) {
                    notEquals.add(Restrictions.ne(property, value));
                }
                return value == null ? Restrictions.isNotNull(property) : notEquals;
            case BETWEEN:
                return Restrictions.between(property, value, Values.convert(filter.getValue2(), javaType));
            case GRATER_THAN:
                return Restrictions.gt(property, value);
            case GRATER_OR_EQUALS_THAN:
                return Restrictions.ge(property, value);
            case LESSER_OR_EQUALS_THAN:
                return Restrictions.le(property, value);
            case LESSER_THAN:
                return Restrictions.lt(property, value);
            default:
                throw new UnsupportedDataSetFeature("Filter " + filter.getType() + " is not supported");
        }
    }

    /** The Criteria name of a (dotted) attribute, joining (left outer) the associations on the way. */
    private String property(Session session, Criteria criteria, Map<String, String> aliases, String attribute, JoinType joinType)
            throws DataSetException {
        List<String> parts = resolve(session, attribute).parts();
        String alias = alias(session, criteria, aliases, parts.subList(0, parts.size() - 1), joinType);
        return alias == null ? parts.get(parts.size() - 1) : alias + "." + parts.get(parts.size() - 1);
    }

    /**
     * The alias of the association path, creating one with the join type for each association on
     * the way that has none yet (aliases maps alias to "entity" or "collection"); null for no path.
     */
    private String alias(Session session, Criteria criteria, Map<String, String> aliases, List<String> associations, JoinType joinType) {
        String alias = null;
        ClassMetadata metadata = session.getSessionFactory().getClassMetadata(entityClass);
        for (String association : associations) {
            String path = alias == null ? association : alias + "." + association;
            Type type = metadata.getPropertyType(association);
            alias = (alias == null ? "a" : alias) + "_" + association;
            if (!aliases.containsKey(alias)) {
                aliases.put(alias, type.isCollectionType() ? "collection" : "entity");
                criteria.createAlias(path, alias, joinType == JoinType.NORMAL ? CriteriaSpecification.INNER_JOIN : CriteriaSpecification.LEFT_JOIN);
            }
            metadata = session.getSessionFactory().getClassMetadata(associated(session.getSessionFactory(), type));
        }
        return alias;
    }

    /** Resolves each part of the attribute against the mapping, ignoring case. */
    private Resolved resolve(Session session, String attribute) throws DataSetException {
        SessionFactory factory = session.getSessionFactory();
        ClassMetadata metadata = factory.getClassMetadata(entityClass);
        List<String> parts = new ArrayList<>();
        Class<?> javaType = null;
        String[] names = attribute.split("\\.");
        for (int i = 0; i < names.length; i++) {
            if (metadata == null) {
                throw new DataSetException("Attribute " + attribute + " of " + entityClass.getSimpleName() + " does not exist");
            }
            String name = names[i];
            Type type = null;
            if (name.equalsIgnoreCase(metadata.getIdentifierPropertyName())) {
                name = metadata.getIdentifierPropertyName();
                type = metadata.getIdentifierType();
            } else {
                for (String property : metadata.getPropertyNames()) {
                    if (property.equalsIgnoreCase(name)) {
                        name = property;
                        type = metadata.getPropertyType(property);
                    }
                }
            }
            if (type == null) {
                throw new DataSetException("Attribute " + attribute + " of " + entityClass.getSimpleName() + " does not exist");
            }
            parts.add(name);
            if (type.isAssociationType()) {
                Class<?> associated = associated(factory, type);
                metadata = factory.getClassMetadata(associated);
                javaType = associated;
            } else {
                metadata = null;
                javaType = type.getReturnedClass();
            }
        }
        return new Resolved(parts, javaType);
    }

    private static Class<?> associated(SessionFactory factory, Type type) {
        return type.isCollectionType()
                ? ((CollectionType) type).getElementType((SessionFactoryImplementor) factory).getReturnedClass()
                : type.getReturnedClass();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(String id) throws DataSetException {
        if (id == null || id.isBlank()) {
            return null;
        }
        return inTransaction(session -> {
            Class<?> idType = session.getSessionFactory().getClassMetadata(entityClass).getIdentifierType().getReturnedClass();
            return (T) session.get(entityClass, (Serializable) Values.convert(id, idType));
        });
    }

    @Override
    public T insert(T bean) throws DataSetException {
        return inTransaction(session -> {
            // A record read from this data set whose id was then cleared is added as a new one.
            org.hibernate.metadata.ClassMetadata metadata = session.getSessionFactory().getClassMetadata(bean.getClass());
            if (session.contains(bean) && metadata != null
                    && metadata.getIdentifier(bean, (org.hibernate.engine.SessionImplementor) session) == null) {
                session.evict(bean);
            }
            session.save(bean);
            session.flush();
            return bean;
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public T update(T bean) throws DataSetException {
        return inTransaction(session -> {
            T merged = (T) session.merge(bean);
            session.flush();
            return merged;
        });
    }

    @Override
    public boolean delete(String id) throws DataSetException {
        T bean = get(id);
        if (bean == null) {
            return false;
        }
        return inTransaction(session -> {
            session.delete(bean);
            session.flush();
            return true;
        });
    }

    @Override
    public Class<T> getBeanClass() {
        return entityClass;
    }

    @Override
    public CaseInsentiveArrayList getAttributeList() {
        ClassMetadata metadata = DIFRepositoryFactory.getSession().getSessionFactory().getClassMetadata(entityClass);
        CaseInsentiveArrayList names = new CaseInsentiveArrayList();
        names.add(metadata.getIdentifierPropertyName());
        for (String property : metadata.getPropertyNames()) {
            if (!metadata.getPropertyType(property).isAssociationType()) {
                names.add(property);
            }
        }
        return names;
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
}
