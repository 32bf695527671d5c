/*
 * Backs the server-monitor dashboard stage. On execute it asks PerformanceTrackerMonitorStage to
 * prepare the dashboard for the current context. Its "servers" AJAX handler builds a grid of
 * active servers only, optionally narrowed by the text parameter. Each row gets an HTML summary
 * card, three chart columns, uptime, a this-server flag and an encrypted endpoint URL.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import com.google.inject.Inject;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IServersService;
import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.UnsupportedDataSetFeature;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.logging.PerformanceTrackerMonitorStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.DateDiferenceCalc;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TemplateFieldsCalc;
import pt.bratevex.dif.servermanager.ServerManagerUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition(name = "Servers Monitor", service = "ServersManagerService")
@View(target = "internal/admin/serversMonitor.jsp")
@Callback
public class ServersManagerMonitor {
    
    @Context
    protected IDIFContext context;

    @InjectMessages
    protected Map<String, String> messages;
    
    @Inject
    protected IServersService serversDB;
    
    /**
     * Free text matched against five server columns; a blank value leaves every active server in
     * the grid.
     */
    @Parameter (linkToForm="filters")
    protected String text;
    
    public ServersManagerMonitor() {
    }
    
    @Execute
    public void execute() throws IdentityManagerException, ConfigurationException {
        // Prepares the dashboard by passing false and the current context to
        // PerformanceTrackerMonitorStage.
        PerformanceTrackerMonitorStage.getDashboard(false, context);
    }
    
    @OnAJAX("servers")
    public IJSONResponse getServers() throws UnsupportedDataSetFeature, DataSetException {
        JSONResponseDataSetGrid<Server> response = new JSONResponseDataSetGrid<Server>(serversDB.getServerDataSet());
        // This filter is always added, so inactive servers never reach the monitor regardless of
        // the other parameters.
        response.addFilter(new Filter("active", FilterType.EQUALS, "true"));
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "lastSync"));
        
        // Any one of the five columns containing the text keeps the server.
        if (StringUtils.isNotBlank(this.text)) {
            response.addFilterSet(ConditionOperator.OR)
            .like("name", this.text)
            .like("contextRoot", this.text)
            .like("endpointBaseUrl", this.text)
            .like("ipAddress", this.text)
            .like("machineServerUid", this.text);
        }
        
        // Each ${field} placeholder is filled from the row's own column of that name by
        // TemplateFieldsCalc, producing the per-server card.
        StringBuffer templateBuffer = new StringBuffer();
        templateBuffer.append("<p class='font120 bold'>${name}</p>");
        templateBuffer.append("<p>${endpointBaseUrl}</p>");
        templateBuffer.append("<br/>");
        templateBuffer.append("<p><b>Boot time:</b> ${bootTime}</p>");
        templateBuffer.append("<p><b>Last update:</b> ${lastSync}</p>");
        templateBuffer.append("<p><b>IP Address:</b> ${ipAddress}</p>");
        
        response.addCalculatedField("serverInfo", new TemplateFieldsCalc(templateBuffer.toString()));
        // The three chart columns share one calculator class, told apart by ChartType: RAM,
        // requests per minute and average requests per minute.
        response.addCalculatedField("chartRam", new ServerChartCalc(ServerChartCalc.ChartType.RAM));
        response.addCalculatedField("chartRequestsMin", new ServerChartCalc(ServerChartCalc.ChartType.REQUEST_PER_MINUTE));
        response.addCalculatedField("chartAvgRequestsMin", new ServerChartCalc(ServerChartCalc.ChartType.AVERAGE_REQUEST_PER_MINUTE));
        
        response.addCalculatedField("upTime", new DateDiferenceCalc("bootTime", "lastSync"));
        response.addCalculatedField("thisServer", new ThisServerCalc());
        // Adds an extra column holding the server's endpoint base URL in encrypted form.
        response.addCalculatedField("encodedServerURL", new AbstractCalcField() {
            @Override
            public String getOrderByField() {
                return null;
            }

            @Override
            public String getValue(Object record, String calcFieldID) throws ConfigurationException {
                Server server = (Server) record;
                try {
                    // If encryption throws CryptoException, the cell becomes an empty string, so
                    // the row is still returned.
                    return ServerManagerUtils.encryptValue(server.getEndpointBaseUrl());
                } catch (CryptoException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });
        
        return response;
    }
}
