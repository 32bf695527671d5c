/* Stand-in for the framework's server node: this machine as the server manager registered it (its DIF.SERVER row, base URL, address and start). */
package pt.bratevex.dif.servermanager;

import java.util.Date;

import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.utils.common.DateUtils;

public class ServerNode {

    private final Server server;
    private final Long activityLogID;
    private final Date startupTime;

    ServerNode(Server server, Long activityLogID, Date startupTime) {
        this.server = server;
        this.activityLogID = activityLogID;
        this.startupTime = startupTime;
    }

    /** The node's row in DIF.SERVER. */
    public Object getServerManagementObject() {
        return server;
    }

    public String getServerBaseURL() {
        return server.getEndpointBaseUrl();
    }

    public String getServerIP() {
        return server.getIpAddress();
    }

    public String getMachineServerUID() {
        return server.getMachineServerUid();
    }

    public Date getStartupTime() {
        return startupTime;
    }

    /** The time since the node started, as "1d 2h 5m 3s". */
    public String getUpTime() {
        return DateUtils.getTimePassedAsFormattedString(System.currentTimeMillis() - startupTime.getTime(), true, false);
    }

    Long getActivityLogID() {
        return activityLogID;
    }
}
