/*
 * Backs an admin page for browsing the mail pools held in the static
 * `MailPersistentActionPoolImpl` registry. `execute` picks a default pool when none was requested.
 * The page gets its pool and status choices from `getPools` and `getStates`. Through AJAX it
 * fetches the selected pool's job IDs, and `getMails` returns a filtered, sorted grid of that
 * pool's mail actions. Every request parameter is read again on each call, so `mailPoolID` has to
 * be sent with every AJAX request.
 */
package pt.bratevex.dif.presentation.entities.system.admin.mails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.UnsupportedDataSetFeature;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentActionPoolImpl;
import pt.bratevex.dif.pools.ActionStatus;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.isNotNullCalcField;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Mails Explorer", service = "mailsservice")
@View(target = "internal/admin/MailsExplorer.jsp")
@Callback
public class MailsExplorer extends AbstractDIFAdminStage {

    /**
     * Supplies the user session so the pool's monitor jobs can be authorized for it.
     */
    @Context
    protected IDIFContext context;
    /**
     * Text matched with LIKE against the To, CC and BCC addresses at once.
     */
    @Parameter
    protected String      mail;
    /**
     * Key into the pool registry; when it is blank, `execute` replaces it with the first key of
     * the registry.
     */
    @Parameter
    protected String      mailPoolID;
    /**
     * Status value compared with EQUALS against each mail's status field.
     */
    @Parameter
    protected String      statusFilter;
    /**
     * Text matched with LIKE against the mail subject.
     */
    @Parameter
    protected String      subject;

    @Execute
    public void execute() throws ConfigurationException {

        // The default comes from the first key that the registry's key-set iterator returns; when
        // the registry is empty, `mailPoolID` stays blank.
        if (StringUtils.isBlank(mailPoolID) && !MailPersistentActionPoolImpl.getPoolRegistry().isEmpty()) {
            mailPoolID = MailPersistentActionPoolImpl.getPoolRegistry().keySet().iterator().next();
        }
        MailPersistentActionPoolImpl<?> pool = MailPersistentActionPoolImpl.getPoolRegistry().get(mailPoolID);

    }

    @SuppressWarnings("rawtypes")
    @OnAJAX("getJobIDs")
    public Map<String, Long> getJobIDsForPool() throws ConfigurationException {

        Map<String, Long> result = new HashMap<String, Long>();

        if (StringUtils.isNotBlank(mailPoolID)) {
            MailPersistentActionPoolImpl pool = MailPersistentActionPoolImpl.getPoolRegistry().get(mailPoolID);

            if (pool != null) {
                // Both monitor jobs are authorized for this session before their IDs are handed
                // out, so the page can then follow those jobs by ID.
                DIFJobsManager.authorizeJobAccessForSession(context.getSession(), pool.getExecutorMonitor().getJobID(), true);
                DIFJobsManager.authorizeJobAccessForSession(context.getSession(), pool.getExpirationMonitor().getJobID(), true);
                result.put("executorJobID", pool.getExecutorMonitor().getJobID());
                result.put("expirationJobID", pool.getExpirationMonitor().getJobID());
            }
        }

        return result;
    }

    @OnAJAX("mails")
    public IJSONResponse getMails() throws UnsupportedDataSetFeature, DataSetException {

        // With no pool selected, no grid response is produced at all.
        if (StringUtils.isBlank(mailPoolID)) {
            return null;
        }

        MailPersistentActionPoolImpl<? extends MailAction> mailPool = MailPersistentActionPoolImpl.getPoolRegistry().get(mailPoolID);

        // An unknown pool key gives an empty list rather than an error, so the grid shows no rows;
        // records are keyed by "id" and expose only the listed fields.
        JSONResponseDataSetGrid<MailAction> response = new JSONResponseDataSetGrid<MailAction>(new ListDataSet<MailAction>(
                MailAction.class, "id", mailPool == null ? new ArrayList<MailAction>() : mailPool.getActions()), new String[] { "addressBCC", "addressCC", "addressFrom",
                "addressTo", "body", "subject", "reason", "status", "businessKeys", "type", "enrollmentTime",
                "executionStartTime", "executionEndTime", "expirationTime", "mailSimulation", "debugEmailAddress" });
        // Each time field is replaced by a calculated date value under the same name, so the raw
        // value is not sent as it is.
        response.addCalculatedField("enrollmentTime", new ToDate("enrollmentTime", true));
        response.addCalculatedField("executionStartTime", new ToDate("executionStartTime", true));
        response.addCalculatedField("executionEndTime", new ToDate("executionEndTime", true));
        response.addCalculatedField("expirationTime", new ToDate("expirationTime", true));
        // `debugEmail` is a flag that tells whether `debugEmailAddress` is set, rather than the
        // address itself.
        response.addCalculatedField("debugEmail", new isNotNullCalcField("debugEmailAddress"));
        // Joins the non-blank recipients with HTML line breaks, labelling the CC and BCC entries;
        // for example To "x" with BCC "y" gives "x<br/><b>BCC</b>: y", and a mail with no
        // addresses gives the joined empty list.
        response.addCalculatedFieldSimplified("addressToAll", record -> {

            MailAction mailAction = (MailAction) record;
            List<String> list = new ArrayList<String>();
            if (StringUtils.isNotBlank(mailAction.getAddressTo()))
                list.add(mailAction.getAddressTo());
            if (StringUtils.isNotBlank(mailAction.getAddressCC()))
                list.add("<b>CC</b>: " + mailAction.getAddressCC());
            if (StringUtils.isNotBlank(mailAction.getAddressBCC()))
                list.add("<b>BCC</b>: " + mailAction.getAddressBCC());
            return CollectionUtils.listToSeparatedString(list, "<br/>");

        });

        // Each filter given is added to the response, and the three filter kinds are applied
        // together.
        if (StringUtils.isNotBlank(subject)) {
            response.addFilter(new Filter("subject", FilterType.LIKE, subject));
        }

        if (StringUtils.isNotBlank(statusFilter)) {
            response.addFilter(new Filter("status", FilterType.EQUALS, statusFilter));
        }

        // The mail text matches when any one of the three address fields contains it.
        if (StringUtils.isNotBlank(mail)) {
            response.addFilterSet(ConditionOperator.OR).like("addressTo", mail).like("addressCC", mail)
                    .like("addressBCC", mail);
        }
        // With no other sort requested, the highest IDs are listed first.
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));

        return response;

    }

    /**
     * Builds one option per registered pool, with the registry key as the value and the pool name
     * as the label; the order follows the registry's own iteration.
     */
    public List<Option<String>> getPools() {

        List<Option<String>> list = new ArrayList<Option<String>>();

        for (Map.Entry<String, MailPersistentActionPoolImpl<?>> poolEntry : MailPersistentActionPoolImpl.getPoolRegistry()
                .entrySet()) {
            list.add(new Option<String>(poolEntry.getKey(), poolEntry.getValue().getPoolName()));
        }

        return list;
    }

    public List<Option<String>> getStates() {

        List<Option<String>> list = new ArrayList<Option<String>>();

        for (ActionStatus state : ActionStatus.values()) {
            // The raw enum name is the option value, and the label is that name lowercased and
            // then passed through `camelCaseToString`.
            list.add(new Option<String>(state.name(), StringUtils.camelCaseToString(state.name().toLowerCase())));
        }

        return list;
    }

}
