/*
 * Checks the server log viewer. Its tail shows lines written through DIFLogger, and a submitted
 * log level filters the lines written after it. An unknown level is rejected, and logged markup is
 * escaped before it is shown.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

public class ServerLogViewerStageTest extends RunnerTestSupport {

    /**
     * submitLogLevel changes the level for the whole runner, so it is put back to INFO after each
     * test. The unknown-level test relies on INFO being the current level.
     */
    @After
    public void restoreLevel() {
        DIFStartupConfiguration.setLogLevel(LogLevel.INFO);
    }

    @Test
    public void theTailShowsWhatTheLoggerWroteAndALevelSetFiltersWhatFollows() {
        login();
        DIFLogger.getLogger().info("tail line one");
        String out = run("stage=serverlogviewerstage event=logtail");
        assertTrue(out, out.contains("[INFO] tail line one"));

        // The second request renders the stage again so that the level just stored can be read
        // back.
        out = run("stage=serverlogviewerstage event=submitLogLevel logLevel=ERROR", "stage=serverlogviewerstage");
        assertTrue(out, out.contains("parameter: logLevel = ERROR"));
        DIFLogger.getLogger().warn("a warning under the level");
        DIFLogger.getLogger().error("an error at the level");
        // logtailappend returns only the lines written since the previous tail. The earlier INFO
        // line is gone, and the WARN line is below the ERROR level.
        out = run("stage=serverlogviewerstage event=logtailappend");
        assertTrue(out, out.contains("[ERROR] an error at the level"));
        assertFalse(out, out.contains("a warning under the level"));
        assertFalse(out, out.contains("tail line one"));
    }

    @Test
    public void anUnknownLevelIsRefusedAndTheLevelStays() {
        login();
        // The unknown level throws, and the level that was already set stays in place.
        String out = run("stage=serverlogviewerstage event=submitLogLevel logLevel=LOUD", "stage=serverlogviewerstage");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException"));
        assertTrue(out, out.contains("parameter: logLevel = INFO"));
    }

    @Test
    public void aLoggedLineWithMarkupIsShownAsText() {
        login();
        // The angle brackets and the ampersand must come back as HTML entities, not as markup.
        DIFLogger.getLogger().info("saved <b>draft</b> & sent");
        String out = run("stage=serverlogviewerstage event=logtail");
        assertTrue(out, out.contains("saved &lt;b&gt;draft&lt;/b&gt; &amp; sent"));
        assertFalse(out, out.contains("<b>draft"));
    }
}
