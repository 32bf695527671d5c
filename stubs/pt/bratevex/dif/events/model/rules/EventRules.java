/* Stand-in for the framework's EventRules: the rule group that counts this installation's events and subscriptions by publisher and category. */
package pt.bratevex.dif.events.model.rules;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.annotations.RuleGroup;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;
import pt.bratevex.utils.config.AbstractConfigurationsImpl;

@RuleGroup(name = "EventRules")
public class EventRules extends AbstractRuleGroup {

    private static final EventRules instance = new EventRules();

    /** The rule group (the framework's own, so no registrator adds it). */
    public static EventRules getInstance() throws MissingContextException, RuleGroupException {
        return instance;
    }

    /** Rows of (grouped value, count) of an HQL query over this installation's records; values are bound as parameters. */
    @SuppressWarnings("unchecked")
    private static List<Object[]> count(String hql, Map<String, Object> parameters) throws DataSetException {
        boolean wasActive = DIFRepositoryFactory.openTransaction();
        Session session = DIFRepositoryFactory.getSession();
        try {
            Query query = session.createQuery(hql).setParameter("configId", AbstractConfigurationsImpl.generalConfigurationPrefix);
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                if (parameter.getValue() instanceof List) {
                    query.setParameterList(parameter.getKey(), (List<?>) parameter.getValue());
                } else {
                    query.setParameter(parameter.getKey(), parameter.getValue());
                }
            }
            List<Object[]> result = query.list();
            if (!wasActive) {
                session.getTransaction().commit();
            }
            return result;
        } catch (HibernateException e) {
            if (!wasActive && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw new DataSetException("Cannot count: " + e.getMessage(), e);
        }
    }

    private static Map<String, Object> parameters(Object... namesAndValues) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }

    /** (category ID, number of events in the states) of the publisher's categories. */
    public List<Object[]> getValidEventsByCategoryId(String publisherID, List<String> categoryIDs, List<String> states) throws DataSetException {
        return count("select categoryId, count(*) from Event where configId = :configId and publisherId = :publisherId"
                + " and categoryId in (:categoryIds) and state in (:states) group by categoryId",
                parameters("publisherId", publisherID, "categoryIds", categoryIDs, "states", states));
    }

    /** (publisher ID, number of events in the states) of the publishers. */
    public List<Object[]> getValidEventsByPublisherId(List<String> publisherIDs, List<String> states) throws DataSetException {
        return count("select publisherId, count(*) from Event where configId = :configId and publisherId in (:publisherIds)"
                + " and state in (:states) group by publisherId",
                parameters("publisherIds", publisherIDs, "states", states));
    }

    /** (category ID, number of subscriptions enabled or not) of the publisher's categories. */
    public List<Object[]> getActiveSubscriptionsByCategoryIds(String publisherID, List<String> categoryIDs, boolean enabled) throws DataSetException {
        return count("select categoryId, count(*) from EventSubscription where configId = :configId and publisherId = :publisherId"
                + " and categoryId in (:categoryIds) and isEnabled = :enabled group by categoryId",
                parameters("publisherId", publisherID, "categoryIds", categoryIDs, "enabled", enabled));
    }

    /** (publisher ID, number of subscriptions enabled or not) of the publishers. */
    public List<Object[]> getActiveSubscriptionsByPublishersIds(List<String> publisherIDs, boolean enabled) throws DataSetException {
        return count("select publisherId, count(*) from EventSubscription where configId = :configId and publisherId in (:publisherIds)"
                + " and isEnabled = :enabled group by publisherId",
                parameters("publisherIds", publisherIDs, "enabled", enabled));
    }
}
