/*
 * Serves an admin page that lists flight recorder recordings and their log entries as AJAX grids,
 * and edits the recorder's global configuration. init fills the show* toggles with defaults and
 * execute copies the configuration singleton and the recorded-user list into the "configs" form
 * fields. The "recordings" handler lists every recording, and the "entries" handler returns the
 * entries of the recording named by recordingID, kept or dropped by isShown according to those
 * toggles. submitConfigs writes the form fields back to the same FlightRecorderConfiguration
 * instance and to FlightRecorder, so changes affect recording globally rather than only this
 * session.
 */
package pt.bratevex.dif.presentation.entities.system.admin.sessions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.collection.SynchronizedCollection;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.flightrecorder.ActivityType;
import pt.bratevex.dif.flightrecorder.FlightRecorder;
import pt.bratevex.dif.flightrecorder.FlightRecorderConfiguration;
import pt.bratevex.dif.flightrecorder.FlightRecorderLogEntry;
import pt.bratevex.dif.flightrecorder.RecorderEntry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.UnsupportedDataSetFeature;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TemplateFieldsCalc;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Flight recorder monitor", service = "sessionmonitorservice")
@View(target = "internal/admin/flightrecordermonitor.jsp")
@Callback
public class FlightRecorderStage {

    /**
     * Bound to the "configs" form together with the other configuration fields; execute loads it
     * and submitConfigs saves it.
     */
    @Parameter(linkToForm = "configs")
    protected Boolean                                  active;
    @Context
    protected IDIFContext                              context;
    @InjectParameterErrors
    protected ParameterErrors                          errors;
    @Parameter(linkToForm = "filterForm")
    protected String                                   filterText;
    @Parameter(linkToForm = "filterFormEntries")
    protected String                                   filterTextEntries;
    @Parameter(linkToForm = "configs")
    protected String                                   logLevelToKeep;
    @InjectMessages
    protected Map<String, String>                      messages;
    /**
     * Selects the recording whose entries the "entries" handler returns; a null or unknown id
     * yields a null response.
     */
    @Parameter
    protected Long                                     recordingID;
    @Parameter(linkToForm = "configs")
    protected Long                                     recordRequestLonguerThan;
    @Parameter(linkToForm = "configs")
    protected Boolean                                  recordRequestsWithExceptions;
    @Parameter(linkToForm = "configs")
    protected Boolean                                  recordRequestsWithSQLErrors;
    @Parameter(linkToForm = "configs")
    protected String                                   usersToRecord;
    /**
     * The show* fields hold "ON" or "OFF" strings; only a case-insensitive "ON" enables a type,
     * and init replaces null with the default.
     */
    @Parameter
    protected String                                   showRequests;
    @Parameter
    protected String                                   showSqls;
    @Parameter
    protected String                                   showSqlErrors;
    @Parameter
    protected String                                   showExceptions;
    @Parameter
    protected String                                   showLogs;


    @Execute
    public void execute() {

        // Loads the live settings so the configs form opens showing the values currently in force.
        active = FlightRecorderConfiguration.getInstance().getActive();

        logLevelToKeep = FlightRecorderConfiguration.getInstance().getLogLevelToKeep();
        recordRequestLonguerThan = FlightRecorderConfiguration.getInstance().getRecordRequestLonguerThan();
        recordRequestsWithExceptions = FlightRecorderConfiguration.getInstance().getRecordRequestsWithExceptions();
        recordRequestsWithSQLErrors = FlightRecorderConfiguration.getInstance().getRecordRequestsWithSQLErrors();

        // Joined into one comma-separated string; submitConfigs splits it back into a list when
        // saving.
        usersToRecord = CollectionUtils.listToCommaSeparatedString(FlightRecorder.getUsersToRecord());
    }

    @OnAJAX("entries")
    public IJSONResponse getEntries() throws UnsupportedDataSetFeature, DataSetException {

        if (recordingID == null) {
            return null;
        }

        RecorderEntry recording = FlightRecorder.getRecording(recordingID);

        if (recording == null) {
            return null;
        }

        ListDataSet<FlightRecorderLogEntry> ds = new ListDataSet<FlightRecorderLogEntry>(FlightRecorderLogEntry.class, "id");

        // A blank session id means only this recording's entries are returned, while a present one
        // merges all recordings that share it.
        String sessionID = recording.getSessionID();

        // if no session was present when recording was done, return only the relative entries
        if (StringUtils.isBlank(sessionID)) {
            List<FlightRecorderLogEntry> logEntries = new ArrayList<FlightRecorderLogEntry>();

            // The raw collection yields Object items, so each is cast to FlightRecorderLogEntry
            // before filtering.
            for (Object item : SynchronizedCollection.decorate(recording.getLogEntries())) {
                FlightRecorderLogEntry entry = (FlightRecorderLogEntry) item;
                if (isShown(entry)) {
                    logEntries.add(entry);
                }
            }

            ds.setData(logEntries);
        }
        else {

            // when a session is present while recording, concatenate all the recordings for that session id
            List<FlightRecorderLogEntry> logEntries = new ArrayList<FlightRecorderLogEntry>();

            // Entries from several recordings are appended one recording after another; the
            // default id sort applied below puts them into a single order.
            for (RecorderEntry entries : FlightRecorder.getRecordingsForSessionID(recording.getSessionID())) {
                for (Object item : SynchronizedCollection.decorate(entries.getLogEntries())) {
                    FlightRecorderLogEntry entry = (FlightRecorderLogEntry) item;
                    if (isShown(entry)) {
                        logEntries.add(entry);
                    }
                }
            }

            ds.setData(logEntries);
        }

        JSONResponseDataSetGrid<FlightRecorderLogEntry> response = new JSONResponseDataSetGrid<FlightRecorderLogEntry>(ds);

        // Ascending id, so the oldest entries of the merged list appear first.
        response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));

        response.addCalculatedField("timeStamp", new ToDate("timeStamp", true));

        // Shows the entry's JSON payload pretty-printed with 4-space indentation, or an empty
        // string when the entry has no object or that object has no JSON.
        response.addCalculatedField("jsonContent", new AbstractCalcField() {

            @Override
            public String getOrderByField() {

                return null;
            }

            @Override
            public String getValue(Object record,
                                   String calcFieldID) throws ConfigurationException {

                FlightRecorderLogEntry entry = (FlightRecorderLogEntry) record;
                String result = "";

                if (entry.getObject() != null && entry.getObject().getJsonObject() != null) {
                    result = entry.getObject().getJsonObject().toString(4);
                }

                return result;
            }
        });

        // An entry matches when any one of the five columns is like the text, for example a "SQL"
        // filter keeps rows whose activity type or preview contains it.
        if (StringUtils.isNotBlank(filterTextEntries)) {
            response.addFilterSet(ConditionOperator.OR)//
                    .like("timeStamp", filterTextEntries)//
                    .like("activityType", filterTextEntries)//
                    .like("className", filterTextEntries)//
                    .like("logLevel", filterTextEntries)//
                    .like("objectPreview", filterTextEntries);
        }

        return response;
    }

    /**
     * Builds choices from FATAL down to TRACE, using the enum name as both value and label.
     */
    public List<Option<String>> getLogLevels() {

        ArrayList<Option<String>> list = new ArrayList<Option<String>>();

        list.add(new Option<String>(LogLevel.FATAL.name(), LogLevel.FATAL.name()));
        list.add(new Option<String>(LogLevel.ERROR.name(), LogLevel.ERROR.name()));
        list.add(new Option<String>(LogLevel.WARN.name(), LogLevel.WARN.name()));
        list.add(new Option<String>(LogLevel.INFO.name(), LogLevel.INFO.name()));
        list.add(new Option<String>(LogLevel.DEBUG.name(), LogLevel.DEBUG.name()));
        list.add(new Option<String>(LogLevel.TRACE.name(), LogLevel.TRACE.name()));

        return list;
    }

    @OnAJAX("recordings")
    public IJSONResponse getRecordings() throws UnsupportedDataSetFeature, DataSetException {

        // Replaces automatic attribute detection with a fixed set of six attributes, so the grid
        // exposes only these fields of RecorderEntry.
        ListDataSet<RecorderEntry> ds = new ListDataSet<RecorderEntry>(RecorderEntry.class, "id") {

            @SuppressWarnings("rawtypes")
            @Override
            protected void detectAttributeDefinition() {

                CaseInsensitiveHashMap<AttributeDefinition> tempDef = new CaseInsensitiveHashMap<AttributeDefinition>();
                tempDef.put("id", new AttributeDefinition("id", Long.class).setDescription("id"));
                tempDef.put("sessionID", new AttributeDefinition("sessionID", String.class).setDescription("sessionID"));
                tempDef.put("timeStamp", new AttributeDefinition("timeStamp", Date.class).setDescription("timeStamp"));
                tempDef.put("clientIP", new AttributeDefinition("clientIP", String.class).setDescription("clientIP"));
                tempDef.put("userID", new AttributeDefinition("userID", String.class).setDescription("userID"));
                tempDef.put("userName", new AttributeDefinition("userName", String.class).setDescription("userName"));
                this.attributesDefinition = tempDef;
            }
        };
        ds.setData(FlightRecorder.getRecordings());

        // The column array limits the JSON rows to the same six attributes that were declared
        // above.
        JSONResponseDataSetGrid<RecorderEntry> response = new JSONResponseDataSetGrid<RecorderEntry>(ds, new String[] { "id",
                "clientIP", "sessionID", "timeStamp", "userID", "userName" });

        response.addCalculatedField("timeStamp", new ToDate("timeStamp", true));

        // Descending id puts the most recently created recordings at the top.
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));

        // The ${id} placeholder is filled per row, so each link opens the entries of its own
        // recording; the link text comes from the injected "seeLog" message.
        response.addCalculatedField("actions", new TemplateFieldsCalc("<a href=\"javascript:openEntries(${id});\">"
                + messages.get("seeLog") + "</a>"));

        // OR-combined, so a recording is kept when any of the five fields is like the filter text.
        if (StringUtils.isNotBlank(filterText)) {
            response.addFilterSet(ConditionOperator.OR)//
                    .like("id", filterText)//
                    .like("clientIP", filterText)//
                    .like("sessionID", filterText)//
                    .like("userID", filterText)//
                    .like("userName", filterText);
        }

        return response;
    }

    /**
     * Returns true only for "ON" in any case; null or any other value gives false, for example
     * "on" gives true and "OFF" gives false.
     */
    public Boolean getShowExceptions() {

        return "ON".equalsIgnoreCase(showExceptions);
    }

    public Boolean getShowLogs() {

        return "ON".equalsIgnoreCase(showLogs);

    }

    public Boolean getShowRequests() {

        return "ON".equalsIgnoreCase(showRequests);
    }

    public Boolean getShowSqlErrors() {

        return "ON".equalsIgnoreCase(showSqlErrors);
    }

    public Boolean getShowSqls() {

        return "ON".equalsIgnoreCase(showSqls);
    }

    @Init
    public void init() {

        // Defaults show requests, SQL, SQL errors and exceptions but hide plain log entries until
        // the user turns them on.
        showRequests = (showRequests == null ? "ON" : showRequests);
        showSqls = (showSqls == null ? "ON" : showSqls);
        showSqlErrors = (showSqlErrors == null ? "ON" : showSqlErrors);
        showExceptions = (showExceptions == null ? "ON" : showExceptions);
        showLogs = (showLogs == null ? "OFF" : showLogs);
    }

    /**
     * An entry is dropped only when its activity type is one of the five toggled types and that
     * toggle is off; for example, with showLogs "OFF" a LOG entry gives false, while a REQUEST
     * entry with showRequests "ON" gives true.
     */
    private boolean isShown(FlightRecorderLogEntry entry) {

        return (getShowRequests() || entry.getActivityType() != ActivityType.REQUEST)
                && (getShowSqls() || entry.getActivityType() != ActivityType.SQL)
                && (getShowSqlErrors() || entry.getActivityType() != ActivityType.SQL_ERROR)
                && (getShowExceptions() || entry.getActivityType() != ActivityType.EXCEPTION)
                && (getShowLogs() || entry.getActivityType() != ActivityType.LOG);
    }

    @OnSubmit("configs")
    public void submitConfigs() {

        // Nothing is saved when any bound parameter failed validation, so one bad field leaves the
        // whole configuration unchanged.
        if (!errors.hasErrors()) {
            FlightRecorderConfiguration.getInstance().setActive(active);
            FlightRecorderConfiguration.getInstance().setLogLevelToKeep(logLevelToKeep);
            FlightRecorderConfiguration.getInstance().setRecordRequestLonguerThan(recordRequestLonguerThan);
            FlightRecorderConfiguration.getInstance().setRecordRequestsWithExceptions(recordRequestsWithExceptions);
            FlightRecorderConfiguration.getInstance().setRecordRequestsWithSQLErrors(recordRequestsWithSQLErrors);

            // Null becomes empty, spaces are removed and the text is split on commas, so "ana,
            // rui" becomes ["ana", "rui"] and an empty field becomes a one-element list holding an
            // empty string.
            FlightRecorder.setUsersToRecord(Arrays.asList(StringUtils.nvl(usersToRecord, "").replace(" ", "").split(",")));
        }
    }
}
