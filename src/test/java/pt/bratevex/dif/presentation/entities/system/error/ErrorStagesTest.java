/*
 * Sends requests that raise chosen exceptions through ExceptionRaisingStage, or that make real
 * stages fail, and checks which error stage handles each and what title, content or redirect it
 * produces. It also covers the usage-issue list, issue reports queued as mail, and the browser
 * warning. Where one run call carries several requests, they share state, as in the dismiss check.
 * The issue-report tests read the last action in the mail pool.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.utils.logging.LoggingConfiguration;
import pt.bratevex.dif.utils.mail.MailAction;

public class ErrorStagesTest extends RunnerTestSupport {

    @Test
    public void anExceptionGoesToTheStageThatHandlesIt() {
        String out = run("stage=exceptionraisingstage kind=license");
        // The exception's message becomes the page's messageContent unchanged.
        assertTrue(out, out.contains("handled by: licenseviolationerrorstage"));
        assertTrue(out, out.contains("result: messageContent = licence expired for stage x"));
    }

    @Test
    public void eachErrorPageHandlesItsExceptions() {
        // Four requests in one run. Each kind reaches its own handler, and an unlisted kind falls
        // to the general errorstage.
        String out = run("stage=exceptionraisingstage kind=business", "stage=exceptionraisingstage kind=sqlinjection",
                "stage=exceptionraisingstage kind=document", "stage=exceptionraisingstage kind=other");
        assertTrue(out, out.contains("handled by: businesserrorstage"));
        assertTrue(out, out.contains("handled by: sqlinjectiondetectedstage"));
        assertTrue(out, out.contains("handled by: unauthorizeddocumentaccesserrorstage"));
        assertTrue(out, out.contains("handled by: errorstage"));
    }

    @Test
    public void theDatabaseErrorPageDescribesTheDatabaseFailure() {
        String out = run("stage=exceptionraisingstage kind=constraint");
        assertTrue(out, out.contains("property: messageTitle = Constraint violation"));
        // The content comes from the SQLException inside the constraint violation, not from the
        // outer message.
        assertTrue(out, out.contains("property: messageContent = unique key violated"));
        out = run("stage=exceptionraisingstage kind=hibernate");
        // A plain HibernateException gets the generic database title.
        assertTrue(out, out.contains("property: messageTitle = Database error"));
    }

    @Test
    public void theIdentityErrorPageExplainsOnlyAReadOnlyDirectory() {
        String out = run("stage=exceptionraisingstage kind=readonly");
        assertTrue(out, out.contains("result: messageTitle = Read-only user directory"));
        out = run("stage=exceptionraisingstage kind=identity");
        assertTrue(out, out.contains("handled by: identititymanagererrorstage"));
        // Only the read-only IdentityManagerException yields a title. A plain one reaches the same
        // stage, matched as spelled, but shows no title.
        assertFalse(out, out.contains("result: messageTitle"));
    }

    @Test
    public void anExpiredSessionGoesBackToTheLogin() {
        String out = run("stage=exceptionraisingstage kind=session");
        assertTrue(out, out.contains("redirect: loginstage"));
        // A session timeout redirects to the login stage with a warning, instead of showing an
        // error page.
        assertTrue(out, out.contains("message: warn: Session expired"));
    }

    @Test
    public void aMissingContentItemIsShownByTheContentErrorPage() {
        // An unknown content id makes loadContent fail. The request carries a security token, as
        // the difservicesutil requests in these tests do.
        String out = run("stage=difservicesutil event=loadContent contentID=nothing securityToken=" + securityToken());
        assertTrue(out, out.contains("handled by: contentmanagererrorstage"));
        assertTrue(out, out.contains("result: messageTitle = Content not found"));
    }

    @Test
    public void anUnknownStageShowsTheBadStagePage() {
        String out = run("stage=nosuchstage");
        assertTrue(out, out.contains("stage: errorstagebadstageid"));
        // The bad-stage page links to the site map stage.
        assertTrue(out, out.contains("property: siteMapStageID = sitemap"));
    }

    @Test
    public void aUsageIssueIsListedUntilDismissed() {
        String out = run("stage=usageerrorsstage");
        assertTrue(out, out.contains("stage-searchstage-service: Stage searchstage"));
        // Dismissal and the following list share one run, and the issue no longer appears
        // afterwards.
        out = run("stage=usageerrorsstage event=dismissIssue issueUID=stage-searchstage-service", "stage=usageerrorsstage");
        assertFalse(out, out.contains("stage-searchstage-service:"));
    }

    @Test
    public void anIssueReportIsQueuedAsAMailToTheErrorNoticesAddress() {
        // Set on the shared LoggingConfiguration instance before the request; it stays set for any
        // later test.
        LoggingConfiguration.getInstance().setErrorLogEmailAddress("ops@example.org");
        String out = run("stage=errorstage event=reportissue title=Broken body=Details content=Trace email=dev@example.org");
        assertTrue(out, out.contains("json: true"));
        // Takes the last queued mail action, so it relies on the report having added it last.
        MailAction mail = MailPersistentPool.getPool().getActions().get(MailPersistentPool.getPool().getActions().size() - 1);
        assertTrue(mail.getSubject(), mail.getSubject().equals("[DIF:IssueReport] Broken") && mail.getBody().contains("<h1>Broken</h1>"));
        // The mail goes to the configured error address, not to the email given in the report.
        assertEquals("ops@example.org", mail.getAddressTo());
    }

    @Test
    public void anIssueReportWithoutATitleIsQueuedToo() {
        String out = run("stage=errorstage event=reportissue content=Trace email=dev@example.org");
        assertTrue(out, out.contains("json: true"));
        MailAction mail = MailPersistentPool.getPool().getActions().get(MailPersistentPool.getPool().getActions().size() - 1);
        // With no title, only the subject prefix is checked, and the content sent is still carried
        // in the body.
        assertTrue(mail.getSubject(), mail.getSubject().startsWith("[DIF:IssueReport]") && mail.getBody().contains("Trace"));
    }

    @Test
    public void anAcknowledgedBrowserWarningGoesHome() {
        // acknoledge is matched as spelled. Acknowledging the warning sends the user to the home
        // stage.
        String out = run("stage=browservalidator acknoledge=true");
        assertTrue(out, out.contains("redirect: difhomestage"));
    }
}
