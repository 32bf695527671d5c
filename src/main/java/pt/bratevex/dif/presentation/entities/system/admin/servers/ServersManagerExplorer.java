/*
 * Backs the server-administration stage with three AJAX grid handlers that read data sets from the
 * injected servers service. The "servers" grid filters by the text and state parameters. It adds
 * calculated columns: a this-server flag, uptime, and action links that call showMessages or
 * showActivityLog with the row's server id. The "activity" and "messages" handlers need serverID
 * and return null when it is blank. The messages handler also applies the direction, text,
 * date-range and state filters. The option-list getters supply the codes that these handlers
 * compare against, with labels taken from the injected messages map.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IServersService;
import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerActivityLog;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerMessage;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.UnsupportedDataSetFeature;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.DateDiferenceCalc;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Servers Manager", service = "ServersManagerService")
@View(target = "internal/admin/serversManager.jsp")
@Callback
public class ServersManagerExplorer {
    
    /**
     * Framework context for the current request; it is not read anywhere in this class.
     */
    @Context
    protected IDIFContext context;

    /**
     * Localized labels, looked up by key for the option lists and for the action-link captions.
     */
    @InjectMessages
    protected Map<String, String> messages;

    /**
     * Upper bound of the message date range; the whole day is included because the handler
     * compares against the following day.
     */
    @Parameter(linkToForm="filtersMessages")
    protected Date messagesEndDate;

    /**
     * Lower bound of the message date range, applied inclusively; leaving it null removes the
     * bound.
     */
    @Parameter(linkToForm="filtersMessages")
    protected Date messagesStartDate;

    /**
     * One of the codes from getMessagesStates: ALL, S, F or NP. Any value other than S, F or NP
     * adds no state filter.
     */
    @Parameter(linkToForm="filtersMessages", defaultValue="ALL")
    protected String messagesState;

    @Parameter (linkToForm="filtersMessages")
    protected String messagesText;
    
    /**
     * One of the codes from getMessagesToFromOptions: ALL, TO or FROM. Any value other than TO or
     * FROM matches both directions.
     */
    @Parameter (linkToForm="filtersMessages", defaultValue="ALL")
    protected String messagesToFrom;
    
    /**
     * Id of the server whose activity or messages are requested; both of those handlers return
     * null when it is blank.
     */
    @Parameter
    protected String serverID;

    @Inject
    protected IServersService serversDB;
    
    /**
     * One of the codes from getStates. The default A means a first load shows only active servers,
     * and ALL adds no filter.
     */
    @Parameter (linkToForm="filters", defaultValue="A")
    protected String state;
    
    /**
     * Free text matched against five server columns; a blank value adds no filter.
     */
    @Parameter (linkToForm="filters")
    protected String text;
    
    public ServersManagerExplorer() {
        
    }
    
    /**
     * The codes here must stay in step with the literals tested in getServerMessages, or a choice
     * will silently stop filtering.
     */
    public List<Option<String>> getMessagesStates() {
        List<Option<String>> list = new ArrayList<Option<String>>();
        list.add(new Option<String>("ALL", messages.get("messages.state.all")));
        list.add(new Option<String>("S", messages.get("messages.state.success")));
        list.add(new Option<String>("F", messages.get("messages.state.fail")));
        list.add(new Option<String>("NP", messages.get("messages.state.notProcessed")));
        return list;
    }
    
    /**
     * Codes TO and FROM select a single side of the message; ALL falls through to the either-side
     * branch in getServerMessages.
     */
    public List<Option<String>> getMessagesToFromOptions() {
        List<Option<String>> list = new ArrayList<Option<String>>();
        list.add(new Option<String>("ALL", messages.get("messages.toFrom.all")));
        list.add(new Option<String>("TO", messages.get("messages.toFrom.to")));
        list.add(new Option<String>("FROM", messages.get("messages.toFrom.from")));
        return list;
    }

    @OnAJAX("activity")
    public IJSONResponse getServerActivity() throws DataSetException {
        
        // Without a server id the handler returns null instead of building an unfiltered grid.
        if (StringUtils.isNotBlank(this.serverID)) {
            JSONResponseDataSetGrid<ServerActivityLog> response = new JSONResponseDataSetGrid<ServerActivityLog>(serversDB.getServerActivityLogDataSet());
            // Restricts the log to rows whose server foreign key equals serverID.
            response.addFilter(new Filter(ServerActivityLog.FK().server().ID(), FilterType.EQUALS, this.serverID));
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "bootTime"));
            // Uptime is computed per row from bootTime and lastSync; rows are ordered newest boot
            // first.
            response.addCalculatedField("upTime", new DateDiferenceCalc("bootTime", "lastSync"));
            return response;
        }
        
        return null;
    }
    
    @OnAJAX("messages")
    public IJSONResponse getServerMessages() throws DataSetException {
        if (StringUtils.isNotBlank(this.serverID)) {
            // The last two entries are the receiver and sender names reached through the foreign
            // keys. The two joins below add both relations, which these fields and the text filter
            // reference.
            String[] fields = {"id", "when", "answer", "elapsedTime", "message", "processed", "success", ServerMessage.FK().serverByServerReceiverId().NAME(), ServerMessage.FK().serverByServerSenderId().NAME()};
            JSONResponseDataSetGrid<ServerMessage> response = new JSONResponseDataSetGrid<ServerMessage>(serversDB.getServerMessageDataSet(), fields);
            response.addJoin(ServerMessage.FK().serverByServerSenderId(), JoinType.NORMAL);
            response.addJoin(ServerMessage.FK().serverByServerReceiverId(), JoinType.NORMAL);
            
            // TO keeps messages received by the server and FROM keeps messages it sent. Otherwise
            // an OR set accepts either side, so ALL lists both directions.
            if (this.messagesToFrom.equals("TO")) {
                response.addFilter(new Filter(ServerMessage.FK().serverByServerReceiverId().ID(), FilterType.EQUALS, this.serverID));
            } else if (this.messagesToFrom.equals("FROM")) {
                response.addFilter(new Filter(ServerMessage.FK().serverByServerSenderId().ID(), FilterType.EQUALS, this.serverID));                
            } else {
                response.addFilterSet(ConditionOperator.OR)
                .equals(ServerMessage.FK().serverByServerSenderId().ID(), this.serverID)
                .equals(ServerMessage.FK().serverByServerReceiverId().ID(), this.serverID);
            }
            
            // One text value is matched against the receiver name, sender name, message body and
            // answer, and a match in any of them keeps the row.
            if (StringUtils.isNotBlank(messagesText)) {
                response.addFilterSet(ConditionOperator.OR)
                .like(ServerMessage.FK().serverByServerReceiverId().NAME(), messagesText)
                .like(ServerMessage.FK().serverByServerSenderId().NAME(), messagesText)
                .like("message", messagesText)
                .like("answer", messagesText);
            }
            
            if (messagesStartDate != null) {
                // Start bound is inclusive: a start date of the 5th keeps messages whose when is
                // on or after the 5th.
                response.addFilter(new Filter("when", FilterType.GRATER_OR_EQUALS_THAN, DateUtils.simpleDateToString(messagesStartDate)));
            }
            
            if (messagesEndDate != null) {
                // The end bound uses the day after messagesEndDate with a strict less-than. For
                // example, an end date of the 10th gives when < the 11th, so messages on the 10th
                // itself are kept.
                response.addFilter(new Filter("when", FilterType.LESSER_THAN, DateUtils.simpleDateToString(DateUtils.addDays(messagesEndDate, 1))));
            }
            
            // S keeps successful messages and F keeps failed ones. NP tests processed rather than
            // success, and ALL adds nothing. Calling equals on the literal means a null state adds
            // no filter instead of throwing.
            if ("S".equals(this.messagesState)) {
                response.addFilter(new Filter("success", FilterType.EQUALS, "true"));
            } else if ("F".equals(this.messagesState)) {
                response.addFilter(new Filter("success", FilterType.EQUALS, "false"));
            } else if ("NP".equals(this.messagesState)) {
                response.addFilter(new Filter("processed", FilterType.EQUALS, "false"));
            }
            
            // This default sort lists the newest messages first.
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "when"));
            return response;
        }
        
        return null;
    }
    
    @OnAJAX("servers")
    public IJSONResponse getServers() throws UnsupportedDataSetFeature, DataSetException {
        // Unlike the monitor stage, this grid does not force active servers; the state parameter
        // decides which servers appear.
        JSONResponseDataSetGrid<Server> response = new JSONResponseDataSetGrid<Server>(serversDB.getServerDataSet());
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "lastSync"));
        
        // The text is matched against five columns, and any one matching keeps the server.
        if (StringUtils.isNotBlank(this.text)) {
            response.addFilterSet(ConditionOperator.OR)
            .like("name", this.text)
            .like("contextRoot", this.text)
            .like("endpointBaseUrl", this.text)
            .like("ipAddress", this.text)
            .like("machineServerUid", this.text); 
        }
        
        if ("A".equals(this.state)) {
            response.addFilter(new Filter("active", FilterType.EQUALS, "true"));
        } else if ("I".equals(this.state)) {
            response.addFilter(new Filter("active", FilterType.EQUALS, "false"));
        } else if ("M".equals(this.state)) {
            response.addFilter(new Filter("missing", FilterType.EQUALS, "true"));
        }
        
        // Flags the row for the node that is serving this request.
        response.addCalculatedField("thisServer", new ThisServerCalc());
        
        response.addCalculatedField("actions", new AbstractActionCalcField() {
            
            @Override
            protected List<String> getActions(Object record) throws ConfigurationException {
                // Each record of this grid is a Server, so the cast matches the data set passed to
                // the response.
                Server server = (Server) record;
                List<String> actions = new ArrayList<String>();
                // Builds a link whose JavaScript call receives the numeric server id. The client
                // can then query the messages handler for that server.
                actions.add("<a href=\"javascript:showMessages(" + server.getId().toString() + ");\">" + ServersManagerExplorer.this.messages.get("messages") + "</a>");
                actions.add("<a href=\"javascript:showActivityLog(" + server.getId().toString() + ");\">" + ServersManagerExplorer.this.messages.get("activityLog") + "</a>");
                return actions;
            }
            
            @Override
            public int getTotalVisibleActions(Object record) {
                // Kept at 2 to match the two links returned by getActions; the same count applies
                // to every row.
                return 2;
            }
        });
        
        // Uptime is derived from bootTime and lastSync, the same calculation used in the activity
        // grid.
        response.addCalculatedField("upTime", new DateDiferenceCalc("bootTime", "lastSync"));
        
        return response;
    }
    
    public List<Option<String>> getStates() {
        List<Option<String>> list = new ArrayList<Option<String>>();
        list.add(new Option<String>("ALL", messages.get("state.all")));
        list.add(new Option<String>("A", messages.get("state.active")));
        list.add(new Option<String>("M", messages.get("state.missing")));
        list.add(new Option<String>("I", messages.get("state.inactive")));
        return  list;
    }
}
