/*
 * Handles AJAX calls made between server nodes and from the server charts. Each chart event
 * decrypts the serverURL parameter. If it names this node, the matching dashboard indicator's data
 * is returned. Otherwise the call is forwarded over HTTP to the same event on the named node, and
 * that node's raw response is passed back. The messagesavailable event first runs validateRequest,
 * then processes pending server messages. The framework injects context, ddmSession and serverURL
 * before a handler runs.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.session.IDDMSession;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.InjectDDMSession;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.entities.system.admin.logging.PerformanceTrackerMonitorStage;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponseRaw;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.AbstractIndicator;
import pt.bratevex.dif.servermanager.ServerManager;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.dif.servermanager.ServerManagerUtils;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.HttpRequestResult;
import pt.bratevex.utils.common.HttpUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Receives requests from remote serverBaseURL and serves them in response.
 * <br><b>NOTE:</b> It ensures that the remote URL corresponds to the requesting IP!
 *
 */
@StageDefinition( name="Server Manager: Messages Available", service="servermanagernotifyservice")
public class ServerManagerProxy {

	@Context
  protected IDIFContext    context;
  /**
   * Supplies the active profile, whose areas hold the dashboard indicators.
   */
  @InjectDDMSession
  protected IDDMSession			 ddmSession;

  /**
   * Arrives encrypted. It is decrypted only for comparison and logging, and forwarded as received.
   */
  @Parameter
  protected String serverURL;

  /**
   * Serves one indicator for the node named by serverURL. It returns null when this node lacks the
   * DIF area or the indicator.
   */
  private IJSONRawResponse getIndicatorDataJSONResponse(String eventID, String indicatorID) throws Exception {
  	boolean validRequest = true;
  	if (validRequest) {
  		String decodedServerURL = ServerManagerUtils.decryptValue(serverURL);
  		// The remote flag only changes the debug message.
  		boolean isRemoteCall = "true".equals(context.getRequest().getParameter("remote"));
  		DIFLogger.getLogger().debug("Get indicator "+indicatorID+" (eventID:"+eventID+") for server "+decodedServerURL+
  				                        (isRemoteCall ? " (remote server)" : ""));
  		if (ServerManager.getInstance().getServerNode().getServerBaseURL().equals(decodedServerURL)) {
  			PerformanceTrackerMonitorStage.getDashboard(false, context);
  			Area dashBoardIndicatorArea = (Area)ddmSession.getActiveProfile()
   			                                            .getAreas(context.getSession(), "DIFPerformanceDashBoardManager")
   			                                            .get("DIF");
  			if (dashBoardIndicatorArea!=null) {
  				AbstractIndicator abstractIndicator = (AbstractIndicator)dashBoardIndicatorArea.getIndicators().get(indicatorID);
  				if (abstractIndicator!=null)
  					return abstractIndicator.getData(context, null);
  			}
  			return null;
  		}
  		else {
  			// Propagate the call to the remote DIF instance
  			String remoteServerManagerProxyURL = decodedServerURL+"/ajax/"+ServerManagerProxy.class.getSimpleName()+"/"+eventID;
  			Map<String, String> parameters = new HashMap<String, String>();
  			// The still-encrypted value lets the receiving node decrypt it, find its own base URL
  			// and answer locally.
  			parameters.put("serverURL", serverURL);
  			parameters.put("remote", "true");
  			// The request times out after 30000 milliseconds.
  			HttpRequestResult result = HttpUtils.makeHttpRequest(remoteServerManagerProxyURL, "GET", parameters, 30000);
  			DIFLogger.getLogger().debug("Remote call for ServerManager chart to '" +decodedServerURL+ "' got HTTP." +result.getStatus()+
  					                        "\n\nResponse:\n"+result.getResponse());
  			// The body is wrapped as raw JSON whatever the HTTP status; the status only appears in
  			// the log.
  			return new JSONResponseRaw(result.getResponse());
  		}
  	} else {
  		throw new ServerManagerException("The received serverBaseURL "+serverURL+" did not match this server or was invalid!");
  	}
  }

  /**
   * Each chart handler pairs its event id with the same indicator id that ServerChartCalc uses.
   */
  @OnAJAX("serverchartavgreqmin")
  public IJSONRawResponse getServerChartAverageRequestsPerMinute() throws Exception {
   	return getIndicatorDataJSONResponse("serverchartavgreqmin", "DIF.BY_MINUTE_AVERAGE");
  }

  @OnAJAX("serverchartram")
  public IJSONRawResponse getServerChartRAM() throws Exception {
   	return getIndicatorDataJSONResponse("serverchartram", "DIF.BY_MINUTE_RAM");
  }

  @OnAJAX("serverchartreqmin")
  public IJSONRawResponse getServerChartRequestsPerMinute() throws Exception {
   	return getIndicatorDataJSONResponse("serverchartreqmin", "DIF.BY_MINUTE_EXECUTION");
  }

  @OnAJAX("messagesavailable")
  public Boolean processMessagesAvailable() throws ServerManagerException, CryptoException {
  	boolean validRequest = validateRequest();
  	if (validRequest) {
  		// Runs only after the caller's IP and the decrypted URL have both passed validateRequest.
  		ServerManager.getInstance().processServerMessages();
    	return true;
  	} else {
  		throw new ServerManagerException("The received serverBaseURL "+serverURL+" did not match this server or was invalid!");
  	}
  }

  /**
   * True only when the client's ClientRemoteAddress is an accepted server IP and the decrypted
   * serverURL equals this node's base URL.
   */
  public boolean validateRequest() throws CryptoException, ServerManagerException {
  	boolean validRequest = true;
  	String callerIP = StringUtils.toStringOrNull( context.getRequest().getClient().getAttribute("ClientRemoteAddress") );
  	validRequest &= ServerManager.getInstance().isValidServerIPAddress(callerIP);

  	String decriptedServerURL = ServerManagerUtils.decryptValue(serverURL);
  	// The URL is always decrypted, but when the IP check has already failed the && skips the
  	// comparison.
  	validRequest = validRequest && decriptedServerURL.equals(ServerManager.getInstance().getServerNode().getServerBaseURL());

  	return validRequest;
  }

}
