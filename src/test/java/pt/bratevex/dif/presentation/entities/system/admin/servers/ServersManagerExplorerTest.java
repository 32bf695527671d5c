/*
 * Checks the servers explorer against this server plus a second, inactive and missing server, with
 * one message in each direction between them. The tests cover the state and text filters for
 * servers, this server's activity grid, and the direction and state filters for its messages.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;
import pt.bratevex.dif.servermanager.ServerManager;

public class ServersManagerExplorerTest extends RunnerTestSupport {

    private static final String INSERT_MESSAGE = "INSERT INTO DIF.SERVERMESSAGE (SERVER_SENDER_ID, SERVER_RECEIVER_ID, \"WHEN\", MESSAGE, PROCESSED, SUCCESS) VALUES (?, ?, ?, ?, ?, ?)";

    private static Long thisServer;

    @BeforeClass
    public static void otherServerAndMessages() throws Exception {
        new ServersManagerExplorerTest();
        thisServer = ((Server) ServerManager.getInstance().getServerNode().getServerManagementObject()).getId();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Server 100 is inactive (ACTIVE false) and missing (MISSING true), and its IP address is
        // 10.0.0.9.
        RepositoryRows.insert("INSERT INTO DIF.SERVER (ID, NAME, ENDPOINT_BASE_URL, IP_ADDRESS, ACTIVE, MISSING, BOOT_TIME, LAST_SYNC) VALUES (100, 'old-node', 'http://old-node/dif', '10.0.0.9', FALSE, TRUE, ?, ?)", now, now);
        // The first message goes from this server to server 100 and is processed with success. The
        // second comes from server 100, is not processed and has no success value.
        RepositoryRows.insert(INSERT_MESSAGE, thisServer, 100, now, "reload configurations", true, true);
        RepositoryRows.insert(INSERT_MESSAGE, 100, thisServer, now, "invalidate cache", false, null);
    }

    @Test
    public void thisServerIsListedWithItsActivity() {
        login();
        String out = run("stage=serversmanagerexplorer event=servers");
        // With no state given, only this server is listed, so the default state leaves out the
        // inactive server.
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"thisServer\":\"true\""));
        assertTrue(out, out.contains("\"endpointBaseUrl\":\"http://localhost:8080/dif\"") && out.contains("showActivityLog(" + thisServer + ")"));
        out = run("stage=serversmanagerexplorer event=activity serverID=" + thisServer);
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"upTime\""));
    }

    @Test
    public void stateAndTextFiltersChooseTheServers() {
        login();
        String out = run("stage=serversmanagerexplorer event=servers state=I");
        assertTrue(out, out.contains("\"total\":1") && out.contains("old-node") && out.contains("\"thisServer\":\"false\""));
        assertTrue(run("stage=serversmanagerexplorer event=servers state=M").contains("old-node"));
        // ALL lifts the state filter, and the text matches the other server's IP address.
        out = run("stage=serversmanagerexplorer event=servers state=ALL text=10.0.0");
        assertTrue(out, out.contains("\"total\":1") && out.contains("old-node"));
    }

    @Test
    public void aServersMessagesAreFilteredByDirectionAndState() {
        login();
        // Both messages involve this server, one sent and one received.
        String out = run("stage=serversmanagerexplorer event=messages serverID=" + thisServer);
        assertTrue(out, out.contains("\"total\":2"));
        // TO keeps the message this server received.
        out = run("stage=serversmanagerexplorer event=messages messagesToFrom=TO serverID=" + thisServer);
        assertTrue(out, out.contains("\"total\":1") && out.contains("invalidate cache"));
        // NP keeps the unprocessed message, and the text matches the name of the server on the
        // other end.
        out = run("stage=serversmanagerexplorer event=messages messagesState=NP messagesText=old-node serverID=" + thisServer);
        assertTrue(out, out.contains("\"total\":1") && out.contains("invalidate cache"));
        assertFalse(out, out.contains("reload configurations"));
    }

    @Test
    public void withoutAServerThereIsNoActivityGrid() {
        login();
        // Without a serverID there is no activity grid, so the answer is null.
        assertTrue(run("stage=serversmanagerexplorer event=activity").contains("json: null"));
    }
}
