/*
 * Drives the receiver of signing notifications from an external system. Each test records an
 * outgoing signature call with status "A" under a document id. It then posts a JSON notification
 * for that id to the receiver stage. The assertions check how each external status moves the
 * recorded call and whether a history row is written. A final test checks that the receiver's test
 * mode keeps the configuration singletons in place.
 */
package pt.bratevex.dif.presentation.entities.dsign_is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.data.ExternalSystemSignature;
import pt.bratevex.dif.dem.managers.impl.model.data.HistExternalSystemSignature;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.ExternalSystemSignatureConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation.ExternalSignatureDigitalSigningDeskConfiguration;

public class ExternalSignatureNotificationsReceiverTest extends RunnerTestSupport {

    static {
        // Runs once at class load, before any test in this class.
        beginBehindTheLicence();
    }

    /**
     * Inserts a pending call ("A") for the module REQ_DOCUMENTOS and returns the inserted row.
     * Later lookups use the row's id.
     */
    private static ExternalSystemSignature recordCall(String externalSystemId) throws Exception {
        ExternalSystemSignature call = new ExternalSystemSignature();
        call.setExternalSystemId(externalSystemId);
        call.setModule("REQ_DOCUMENTOS");
        call.setStatus("A");
        call.setCreationDate(new Timestamp(System.currentTimeMillis()));
        return ExternalSystemSignature.getDataSetInstance().insert(call);
    }

    private String notify(String json) {
        // The JSON is URL-encoded so its quotes and braces reach the stage as one json parameter.
        return run("stage=externalsignaturenotificationsreceiver event=doReceiveNotification json=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
    }

    @Test
    public void aSignedNotificationProcessesTheRecordedCallAndKeepsItsHistory() throws Exception {
        ExternalSystemSignature call = recordCall("DOC-1");
        String out = notify("{\"id\":\"DOC-1\",\"status\":\"signed\"}");
        // A handled notification answers json: null.
        assertTrue(out, out.contains("json: null"));

        ExternalSystemSignature stored = ExternalSystemSignature.getDataSetInstance().get(call.getId().toString());
        // "signed" moves the call to "P" and stores the external status as received. One history
        // row is written for the call.
        assertEquals("P", stored.getStatus());
        assertEquals("signed", stored.getExternalSystemStatus());
        assertEquals(1, HistExternalSystemSignature.getDataSetInstance().query()
                .equals(HistExternalSystemSignature.FK().externalSystemSignature().ID(), call.getId().toString()).asList().size());
    }

    @Test
    public void otherStatesCancelOrLeaveTheCallWaiting() throws Exception {
        ExternalSystemSignature rejected = recordCall("DOC-2");
        ExternalSystemSignature viewed = recordCall("DOC-3");
        notify("{\"id\":\"DOC-2\",\"status\":\"rejected\"}");
        notify("{\"id\":\"DOC-3\",\"status\":\"viewed\"}");

        // "rejected" moves a call to "C". "viewed" only records the external status and leaves the
        // call at "A".
        assertEquals("C", ExternalSystemSignature.getDataSetInstance().get(rejected.getId().toString()).getStatus());
        ExternalSystemSignature stillWaiting = ExternalSystemSignature.getDataSetInstance().get(viewed.getId().toString());
        assertEquals("A", stillWaiting.getStatus());
        assertEquals("viewed", stillWaiting.getExternalSystemStatus());
    }

    @Test
    public void aNotificationForNoRecordedCallOrWithoutJSONIsRefused() {
        String out = notify("{\"id\":\"NOT-SENT\",\"status\":\"signed\"}");
        // An id with no recorded call is refused by name. A request with no json parameter is
        // refused before any lookup.
        assertTrue(out, out.contains("No signature call was recorded for the document NOT-SENT"));
        out = run("stage=externalsignaturenotificationsreceiver event=doReceiveNotification");
        assertTrue(out, out.contains("Was expecting a parameter with name=json"));
    }

    @Test
    public void theTestModeLeavesTheSignatureConfigurationAsItWas() {
        ExternalSystemSignatureConfiguration configuration = ExternalSystemSignatureConfiguration.getInstance();
        ExternalSignatureDigitalSigningDeskConfiguration deskConfiguration = ExternalSignatureDigitalSigningDeskConfiguration.getInstance();
        run("stage=externalsignaturenotificationsreceiver test=true");
        // assertSame compares identity, so this proves test mode leaves both getInstance results
        // as the same objects.
        assertSame(configuration, ExternalSystemSignatureConfiguration.getInstance());
        assertSame(deskConfiguration, ExternalSignatureDigitalSigningDeskConfiguration.getInstance());
    }
}
