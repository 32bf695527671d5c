/*
 * Checks the web service log stage against four call rows that are inserted once for the class.
 * The listings tested are modules, distinct services and the distinct methods of one service.
 * Services and methods come back in alphabetical order.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.webservices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class DIFWebServiceLogStageTest extends RunnerTestSupport {

    private static final String INSERT = "INSERT INTO DIF.WEBSERVICECALLLOG (WEB_SERVICE, WEB_METHOD, DATE_LOG, SUCCESS) VALUES (?, ?, ?, ?)";

    @BeforeClass
    public static void callRows() throws Exception {
        new DIFWebServiceLogStageTest();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Two of the four rows repeat the same service and method, so UsersService has two
        // distinct methods and the log has two distinct services.
        RepositoryRows.insert(INSERT, "UsersService", "getUser", now, "S");
        RepositoryRows.insert(INSERT, "UsersService", "addUser", now, "N");
        RepositoryRows.insert(INSERT, "UsersService", "getUser", now, "S");
        RepositoryRows.insert(INSERT, "MailService", "send", now, "S");
    }

    @Test
    public void theModulesServicesAndMethodsOfTheLogAreListed() {
        login();
        // The module list comes back empty with these rows.
        assertTrue(run("stage=difwebservicelogstage event=getListILModules").contains("\"total\":0"));
        String out = run("stage=difwebservicelogstage event=getListWebservicesForIntegrationLayerAJAX");
        // Each service name appears once, in alphabetical order.
        assertTrue(out, out.contains("\"total\":2") && out.indexOf("MailService") < out.indexOf("UsersService"));
        out = run("stage=difwebservicelogstage event=getListWebMethodsForIntegrationLayerAJAX webservice=UsersService");
        // Only UsersService's own methods are listed, with no duplicates and in alphabetical
        // order. "send" belongs to the other service.
        assertTrue(out, out.contains("\"total\":2") && out.indexOf("addUser") < out.indexOf("getUser"));
        assertFalse(out, out.contains("send"));
    }

    @Test
    public void withoutAServiceNoMethodIsListed() {
        login();
        // Without a webservice parameter, the method list is empty.
        String out = run("stage=difwebservicelogstage event=getListWebMethodsForIntegrationLayerAJAX");
        assertTrue(out, out.contains("\"total\":0"));
    }
}
