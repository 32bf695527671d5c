/*
 * With developer mode switched on by the static block, opening the IDE stage gives no redirect,
 * and its projects event lists this Maven project with its id and version.
 */
package pt.bratevex.dif.presentation.entities.system.ide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class IDEStageDeveloperModeTest extends RunnerTestSupport {

    static {
        System.setProperty("DIFStartupConfiguration.developerMode", "true");
    }

    @Test
    public void inDeveloperModeTheIDEListsTheMavenProjects() {
        String out = run("stage=ide", "stage=ide event=projects");
        assertFalse(out, out.contains("redirect:"));
        assertTrue(out, out.contains("\"ID\":\"dif-presentation\"") && out.contains("\"version\":\"1.0-SNAPSHOT\""));
    }
}
