/*
 * Checks licence refusals. A complaintsservice stage is refused when the beginBehindTheLicence
 * call that the complaints tests make is left out. Client registration properties do not register
 * the applications they name. The static block sets these properties before any test runs.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class LicenseViolationErrorStageTest extends RunnerTestSupport {

    static {
        System.setProperty("CMDSignatureConfiguration.active", "true");
        System.setProperty("RegistrationManagerImpl.client.autogovisapplication", "test");
        System.setProperty("RegistrationManagerImpl.client.dsign-is", "test");
    }

    @Test
    public void aStageOfAnUnregisteredRegistrableServiceIsRefused() {
        login();
        String out = run("stage=complaintslist");
        assertTrue(out, out.contains("handled by: licenseviolationerrorstage"));
        assertTrue(out, out.contains("result: messageContent = The service complaintsservice is not registered: it needs a licence"));
        // The stage is refused before it renders, so no property lines appear.
        assertFalse(out, out.contains("property: "));
    }

    @Test
    public void aClientSettingRegistersNoApplication() {
        login();
        // The client property for dsign-is still leaves that application unregistered.
        assertTrue(run("stage=externalsignaturenotificationsreceiver event=doReceiveNotification")
                .contains("LicenseViolationException: The application dsign-is is not registered"));
        String out = run("stage=signpdf docId=1");
        // CMD signing stays inactive on the sign page, even though the active property is set to
        // true.
        assertTrue(out, out.contains("property: cMDSignatureActive = false"));
    }
}
