/*
 * Backs an audit log viewer page with three AJAX handlers: a combo box of application names, a
 * filtered grid of audit log entries, and a grid of the per-column changes of one chosen entry.
 * The filter fields are bound from "filterform" and are read by getLog each time it builds the
 * grid. init fills a default date range covering the last seven days when neither date bound is
 * set. The detail grid depends on the logid parameter. Operation labels and combo options come
 * from the injected messages map.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.audit.model.IAuditService;
import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLog;
import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLogDetail;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields.AuditLogActionsCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields.EntityDescriptionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields.ProcessDescriptionCalcField;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.CollectionUtils;

@StageDefinition(
		name = "Audit Log Viewer",
		service = "AuditLogService"
)
@View (
		target = "internal/admin/AuditLogViewer.jsp"
)
@Callback
public class AuditLogViewer {
    @Context
    protected IDIFContext context;
    @InjectMessages
    protected Map<String,String> messages;

    // Supplies both the audit log dataset and the audit log detail dataset used below.
    @Inject
    IAuditService auditService;

    @OnAJAX("applications")
    public IJSONResponseComboBox getAplications() throws DataSetException {
        // The response is keyed "auditApps" and tied to the context.
        JSONResponseComboBox response = new JSONResponseComboBox("auditApps", context);

        // The query runs only when the response reports that its data is not yet initialized. A
        // response that already holds records is returned unchanged.
        if (!response.isDataInitialized()) {
            IDataSet<AuditLog> ds = auditService.getAuditLogDataSet();
            Query<AuditLog> auditLogQuery = ds.query();

            auditLogQuery.addField("app");
            // Distinct plus ascending sort yields one record per application name in alphabetical
            // order.
            auditLogQuery.setDistinct(true);
            auditLogQuery.sortBy("app", SortMode.ASCENDING);

            // A LinkedHashMap keeps the query's sort order in the combo. Each name serves as both
            // key and label.
            Map<String, String> map = new LinkedHashMap<String, String>();

            for (AuditLog log : auditLogQuery.asList()) {
                map.put(log.getApp(), log.getApp());
            }

            response.setRecords(map);
        }

        return response;
    }

    @OnAJAX("Log")
    public IJSONResponse getLog() {
        // Only these dataset columns are sent. The calculated fields added below travel alongside
        // them.
        String[] fields = new String[]{"app", "process", "entityName", "instanceId", "operation", "operationDate", "userid"};
        JSONResponseDataSetGrid<AuditLog> response = new JSONResponseDataSetGrid<AuditLog>(auditService.getAuditLogDataSet(), fields);

        // Decode replaces the stored operation code with a localized label. For example, a row
        // with operation "U" shows messages.get("update").
        response.addCalculatedField("operationCalc",
                new Decode("operation", CollectionUtils.stringToKeyValueMap("C=" + messages.get("insert") + ",U=" + messages.get("update") + ",D=" + messages.get("delete"))));
        response.addCalculatedField("actions", new AuditLogActionsCalcField(messages));
        response.addCalculatedField("processCalc", new ProcessDescriptionCalcField());
        response.addCalculatedField("entityCalc", new EntityDescriptionCalcField());

        // Only the day part of each bound is kept, and a fixed time is appended. The from day gets
        // " 00:00:00" and the until day gets " 23:59:59", so both end days are included in full.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Only one date filter is added: BETWEEN when both bounds exist, otherwise a one-sided
        // comparison with whichever bound is set.
        if (filterDataFrom != null && filterDataUntil != null) {
            response.addFilter(new Filter("operationDate", FilterType.BETWEEN, df.format(filterDataFrom) + " 00:00:00", df.format(filterDataUntil) + " 23:59:59"));
        } else if (filterDataFrom != null) {
            response.addFilter(new Filter("operationDate", FilterType.GRATER_OR_EQUALS_THAN, df.format(filterDataFrom) + " 00:00:00"));
        } else if (filterDataUntil != null) {
            response.addFilter(new Filter("operationDate", FilterType.LESSER_OR_EQUALS_THAN, df.format(filterDataUntil) + " 23:59:59"));
        }

        // User, application and process use LIKE matching, while entity and instance id below
        // require an exact match.
        if (this.filteruser != null) {
            response.addFilter(new Filter("userid", FilterType.LIKE, this.filteruser));
        }

        if (this.filterApplication != null) {
            response.addFilter(new Filter("app", FilterType.LIKE, this.filterApplication));
        }

        if (this.filterProcess != null) {
            response.addFilter(new Filter("process", FilterType.LIKE, this.filterProcess));
        }

        if (this.filterentity != null) {
            response.addFilter(new Filter("entityName", FilterType.EQUALS, this.filterentity));
        }

        if (this.filterinstanceid != null) {
            response.addFilter(new Filter("instanceId", FilterType.EQUALS, this.filterinstanceid));
        }

        // "A" is the "all" choice from getOperationTypes, so it adds no operation filter.
        if (filteroperation != null && !"A".equals(this.filteroperation)) {
            response.addFilter(new Filter("operation", FilterType.EQUALS, this.filteroperation));
        }

        // Newest entries come first unless the grid asks for another sort.
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "operationDate"));

        return response;
    }

    @OnAJAX("logdetails")
    public IJSONResponse getLogDetails() {
        // With no logid, or the -1 marker, no detail grid is built and null is returned.
        if (logid == null || logid == -1){
            return null;
        }

        String[] fields = new String[] {"id", "columnName", "previousValue", "newValue"};

        JSONResponseDataSetGrid<AuditLogDetail> response = new JSONResponseDataSetGrid<AuditLogDetail>(auditService.getAuditLogDetailDataSet(), fields);

        // Matches details through their foreign key to the audit log id, so only the selected
        // entry's column changes are listed.
        response.addFilter(new Filter(AuditLogDetail.FK().auditLog().ID(), FilterType.EQUALS, this.logid.toString()));

        return response;
    }

    // Options for the operation filter, in order: A (all), then the three codes decoded in getLog.
    public List<Option<String>> getOperationTypes() {
        return Option.mapToOptions(CollectionUtils.stringToKeyValueMap("A=" + messages.get("all") + ",C=" + messages.get("insert") + ",U=" + messages.get("update") + ",D=" + messages.get("delete")));
    }

    @Parameter(linkToForm = "filterform")
    protected String filterApplication;
    @Parameter(linkToForm = "filterform")
    protected Date filterDataFrom;
    @Parameter(linkToForm = "filterform")
    protected Date filterDataUntil;
    @Parameter(linkToForm = "filterform")
    protected String filterProcess;
    @Parameter(linkToForm = "filterform")
    protected String filterentity;
    @Parameter(linkToForm = "filterform")
    protected String filterinstanceid;
    @Parameter(linkToForm = "filterform")
    protected String filteroperation;
    @Parameter(linkToForm = "filterform")
    protected String filteruser;
    // Not linked to the filter form; it identifies the entry whose details getLogDetails returns.
    @Parameter
    protected Long logid;

    @Init
    public void init() {
        // Applies only when both bounds are missing. If just one is given, it is kept and the
        // other stays null. The from bound carries the current time of day, but getLog keeps only
        // its day, so all seven days back are covered.
        if (filterDataFrom == null && filterDataUntil == null) {
            /**filtro da data em que por defeito mostra os logs da última semana*/
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -7);
            filterDataFrom = cal.getTime();
            filterDataUntil = new Date();
        }
    }
}
