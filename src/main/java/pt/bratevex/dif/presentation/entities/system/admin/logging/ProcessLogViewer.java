/*
 * Backs a process log viewer page with one AJAX grid of process log entries, built from
 * ProcessLog's own dataset and field list and narrowed by the fields bound from "filterform". init
 * seeds a seven-day execution date window when neither bound is given. getOptionsYesNo supplies
 * the success filter choices; their ALL value matches the default of filterSuccess and switches
 * that filter off in getLog.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import pt.bratevex.dif.dem.managers.impl.model.data.ProcessLog;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.Option;

@StageDefinition(
	name = "Process Log Viewer",
	service = "ProcessLogService"
)
@View (
	target = "internal/admin/ProcessLogViewer.jsp"
)
@Callback
public class ProcessLogViewer {
    // Sentinel shared by the filterSuccess default, the first option of getOptionsYesNo and the
    // check in getLog.
    public static final String ALL = "ALL";

    @Context
    protected IDIFContext context;
    @InjectMessages
    protected Map<String,String> messages;

    @OnAJAX("Log")
    public IJSONResponse getLog() {

        // Every ProcessLog field is sent to the grid.
        JSONResponseDataSetGrid<ProcessLog> response = new JSONResponseDataSetGrid<ProcessLog>(ProcessLog.getDataSetInstance());
        response.addFields(ProcessLog.Fields.values());

        /**
         * FILTERS
         */

        if (this.filterinstanceid != null) {
            // The id filter is "greater or equal", so 100 lists id 100 and every higher id, not
            // just that one.
            response.addFilter(new Filter("id", FilterType.GRATER_OR_EQUALS_THAN, this.filterinstanceid.toString()));
        }

        if (this.filterExecutionDateFrom != null) {
            // Timestamp.toString renders the instant as "yyyy-mm-dd hh:mm:ss.fffffffff", the form
            // passed to the filter.
            Timestamp dataFrom = new Timestamp(this.filterExecutionDateFrom.getTime());
            response.addFilter(new Filter("executionDate", FilterType.GRATER_OR_EQUALS_THAN, dataFrom.toString()));
        }

        if (this.filterExecutionDateUntil != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.filterExecutionDateUntil);

            // Adds 23:59:59 to the until date. A midnight date becomes 23:59:59 of the same day,
            // so that whole day is included. The date that init sets to the current time is pushed
            // nearly a day ahead.
            calendar.add(Calendar.HOUR_OF_DAY, 23);
            calendar.add(Calendar.MINUTE, 59);
            calendar.add(Calendar.SECOND, 59);

            Timestamp dateUntil = new Timestamp(calendar.getTime().getTime());
            response.addFilter(new Filter("executionDate", FilterType.LESSER_OR_EQUALS_THAN, dateUntil.toString()));
        }

        // Only "true" or "false" from the options narrows the grid; ALL or an absent value leaves
        // success unfiltered.
        if (filterSuccess != null && !ALL.equals(this.filterSuccess)) {
            response.addFilter(new Filter("success", FilterType.EQUALS, this.filterSuccess));
        }

        if (this.filteruser != null) {
            // User and process type id use LIKE matching.
            response.addFilter(new Filter("userId", FilterType.LIKE, this.filteruser));
        }

        if (this.filterProcessTypeId != null) {
            response.addFilter(new Filter("processTypeId", FilterType.LIKE, this.filterProcessTypeId));
        }

        // Highest ids come first by default.
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
        return response;
    }

    @Parameter(linkToForm = "filterform")
    protected Date filterExecutionDateFrom;
    // Defaults to ALL, so the success filter starts off.
    @Parameter(linkToForm = "filterform", defaultValue = ALL)
    protected String filterSuccess;
    // Must be numeric, since getLog compares it against ids.
    @Parameter(linkToForm = "filterform", constraints = "numeric")
    protected Long filterinstanceid;
    @Parameter(linkToForm = "filterform")
    protected Date filterExecutionDateUntil;
    @Parameter(linkToForm = "filterform")
    protected String filterProcessTypeId;
    @Parameter(linkToForm = "filterform")
    protected String filteruser;
    @Parameter
    protected Long logid;

    // Options in order: all, yes ("true"), no ("false"), labelled from messages.
    public List<Option<String>> getOptionsYesNo() {
        List<Option<String>> result = new ArrayList<Option<String>>();
        result.add(new Option<String>(ALL, messages.get("all")));
        result.add(new Option<String>("true", messages.get("yes")));
        result.add(new Option<String>("false", messages.get("no")));
        return result;
    }

    @Init
    public void init() {
        // Applies only when both bounds are missing. A single given bound is kept, and the other
        // stays null.
        if (filterExecutionDateFrom == null && filterExecutionDateUntil == null) {
            /**filtro da data em que por defeito mostra os logs da última semana*/
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -7);
            filterExecutionDateFrom = cal.getTime();
            filterExecutionDateUntil = new Date();
        }
    }
}
