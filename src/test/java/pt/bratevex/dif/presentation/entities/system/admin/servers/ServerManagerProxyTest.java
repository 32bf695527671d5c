/*
 * Checks the server monitor and the server manager proxy for this server. The proxy identifies the
 * server by the encrypted base URL passed as serverURL. Each test logs in and picks a profile
 * first, and reads this server's id and its encrypted URL. The tests cover the chart data, picking
 * up pending messages, and refusals for an unknown caller, a remote node or a value that does not
 * decrypt.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;
import pt.bratevex.dif.servermanager.ServerManager;
import pt.bratevex.dif.servermanager.ServerManagerUtils;

public class ServerManagerProxyTest extends RunnerTestSupport {

    /** This server's URL as ServersManagerMonitor encoded it in an earlier run, under the key below. */
    private static final String SERVER_URL_OF_AN_EARLIER_RUN = "ckWbWiWKWoJ31zIEijWHHCEws3tQvnPGygSWfm2iLsYLNQSPyYiBK1W10mL7ptonJ5mQajg";

    static {
        // The key is set when the class loads, so every encryption in these tests uses it. The
        // stored URL from an earlier run only decrypts with this same key.
        System.setProperty("ServerManagerUtils.key", "node-secret");
    }

    /**
     * Set again before each test from the server node's management object.
     */
    private Long thisServer;
    /**
     * The encrypted form of this server's base URL, which the proxy events take as serverURL.
     */
    private String serverURL;

    /** Logs in and picks a dashboards profile on the dashboards' profile chooser. */
    @Before
    public void loginWithADashboardProfile() throws Exception {
        login();
        run("stage=profilechooser");
        thisServer = ((Server) ServerManager.getInstance().getServerNode().getServerManagementObject()).getId();
        serverURL = ServerManagerUtils.encryptValue(ServerManager.getInstance().getServerNode().getServerBaseURL());
    }

    @Test
    public void theMonitorListsThisServerAndItsChartsHaveData() {
        String out = run("stage=serversmanagermonitor", "stage=serversmanagermonitor event=servers");
        // Chart element ids embed the server id.
        assertTrue(out, out.contains("\"thisServer\":\"true\"") && out.contains("chartServer" + thisServer + "RAM"));
        assertTrue(out, out.contains("\"encodedServerURL\":\"") && out.contains("IP Address:<\\/b> 127.0.0.1"));
        // The requests served so far are counted in this minute's figures: requests, average time and memory used.
        out = run("stage=servermanagerproxy event=serverchartreqmin serverURL=" + serverURL);
        // The figure must be at least 1, and value3 must not start with 0. value2 may be 0.
        assertTrue(out, out.matches("(?s).*\"result\":\\[\\{\"date\":\"[^\"]+\",\"value\":[1-9]\\d*,\"value2\":\\d+,\"value3\":[1-9].*"));
    }

    @Test
    public void messagesSentToThisServerAreTakenWhenAnnounced() throws Exception {
        // WHEN is quoted because it is a reserved word in SQL.
        RepositoryRows.insert("INSERT INTO DIF.SERVERMESSAGE (SERVER_RECEIVER_ID, \"WHEN\", MESSAGE) VALUES (?, ?, 'flush caches')",
                thisServer, new Timestamp(System.currentTimeMillis()));
        // Asking whether messages are available also processes them. The row is then marked
        // processed and given an answer.
        assertTrue(run("stage=servermanagerproxy event=messagesavailable serverURL=" + serverURL).contains("json: true"));
        try (ResultSet row = DIFRepositoryFactory.getSession().connection().createStatement()
                .executeQuery("SELECT PROCESSED, SUCCESS, ANSWER FROM DIF.SERVERMESSAGE WHERE MESSAGE = 'flush caches'")) {
            row.next();
            assertTrue(row.getBoolean(1));
            assertEquals("No handler for this message on this server", row.getString(3));
        }
    }

    @Test
    public void theServerURLThatAnEarlierRunEncodedIsTaken() {
        // The stored value decrypts to this server's URL because the key is the same, so it is
        // accepted just like a freshly encrypted one.
        assertTrue(run("stage=servermanagerproxy event=messagesavailable serverURL=" + SERVER_URL_OF_AN_EARLIER_RUN).contains("json: true"));
    }

    @Test
    public void aCallerOrServerThatIsNotKnownIsRefused() throws Exception {
        // A request from an address the server does not know is refused before it is served.
        String out = run("stage=servermanagerproxy event=messagesavailable _clientaddress=10.1.2.3 serverURL=" + serverURL);
        assertTrue(out, out.contains("exception: pt.bratevex.dif.servermanager.ServerManagerException"));
        // Another node's URL would need a remote HTTP call, which the runner refuses.
        out = run("stage=servermanagerproxy event=serverchartram serverURL=" + ServerManagerUtils.encryptValue("http://other-node:8080/dif"));
        assertTrue(out, out.contains("exception: java.io.IOException: Remote HTTP calls are not made"));
        // A value that was never encrypted fails to decrypt.
        out = run("stage=servermanagerproxy event=messagesavailable serverURL=forged");
        assertTrue(out, out.contains("exception: pt.bratevex.utils.crypto.exeption.CryptoException"));
    }
}
