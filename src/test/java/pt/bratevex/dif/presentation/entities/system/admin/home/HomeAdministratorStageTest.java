/*
 * Logs in and drives the administrator home stage through the shared runner, whose text output
 * holds one "result: name = value" line per rendered value. The test checks that the Java version
 * and the system properties are shown, that the environment properties are kept apart from them,
 * and that the stage list carries this stage's id and default view. It then waits for the
 * background sanity check to finish and expects it to have passed.
 */
package pt.bratevex.dif.presentation.entities.system.admin.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class HomeAdministratorStageTest extends RunnerTestSupport {

    /**
     * Cuts from the first "result: name = " marker up to the next newline, so the line it returns
     * keeps the marker; if the marker or the newline is absent, indexOf gives -1 and substring
     * throws.
     */
    private static String result(String out, String name) {
        String line = out.substring(out.indexOf("result: " + name + " = "));
        return line.substring(0, line.indexOf('\n'));
    }

    /** One test: the sanity check runs once per program, for the session that opened the page first. */
    @Test
    public void theSystemTheStagesAndTheSanityChecksResultAreShown() throws InterruptedException {
        login();
        String out = run("stage=difadminhomestage");
        assertTrue(out, result(out, "javaVersion").endsWith("inlineOK\"/>" + System.getProperty("java.version")));
        assertTrue(out, result(out, "sysProps").contains(System.getProperty("java.vm.name")));
        // The VM name is a system property, so finding it here would mean the two property lists
        // were mixed up.
        assertFalse(out, result(out, "envProps").contains(System.getProperty("java.vm.name")));
        out = run("stage=difadminhomestage event=stages selecteditem=difadmin");
        assertTrue(out, out.contains("\"ID\":\"difadminhomestage\""));
        assertTrue(out, out.contains("\"defaultView.target\":\"internal/admin/HomeAdministratorStage.jsp\""));
        // The sanity check runs in the background and answers null until done, so this polls up to
        // 50 times at 100 ms, about five seconds, and stops as soon as a value appears.
        for (int tries = 0; tries < 50 && run("stage=difadminhomestage event=sanityCheckResult").contains("json: null"); tries++) {
            Thread.sleep(100);
        }
        // If the wait ran out, the result is still null and this assertion fails.
        assertTrue(run("stage=difadminhomestage event=sanityCheckResult").contains("json: \"true\""));
        assertTrue(result(run("stage=difadminhomestage"), "sanityCheck").endsWith("inlineOK\"/>Sanity check passed"));
        assertTrue(run("stage=sanitycheck").contains("Java version: PASSED"));
    }
}
