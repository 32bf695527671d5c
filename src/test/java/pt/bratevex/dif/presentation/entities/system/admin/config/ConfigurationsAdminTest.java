/*
 * Tests configuration sets through the admin stage: creating sets, detaching them from the server,
 * deleting them, and the rules that stop a default set or a non-empty set from going. Set ids are
 * looked up by name from the sets listing.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ConfigurationsAdminTest extends RunnerTestSupport {

    /** The id of this server's set with the name; a first configuration written makes its default set. */
    private String setID(String name) {
        run("stage=themeexplorer noTheme=true");
        // Captures the numeric id listed just before the given name. The assertion fails with that
        // name if the set is absent.
        Matcher id = Pattern.compile("\"id\":(\\d+),\"name\":\"" + name + "\"").matcher(run("stage=configurationsadmin event=sets"));
        assertTrue(name, id.find());
        return id.group(1);
    }

    @Test
    public void aSetDetachedIsAmongTheOtherSetsUntilAttachedAgainAndAnEmptySetIsDeleted() {
        login();
        run("stage=configurationsadmin form=newSetForm ajax_mode=true setName=Extra");
        String extra = setID("Extra");
        // Once detached, the set appears among the other sets.
        assertTrue(run("stage=configurationsadmin event=detachSetFromServer configSetID=" + extra).contains("json: {\"success\":true}"));
        assertTrue(run("stage=configurationsadmin event=otherSets").contains("\"id\":" + extra + ",\"name\":\"Extra\""));
        // Deleting from the other sets only removes it from that list. It stays in the server's
        // sets until deleted there too.
        run("stage=configurationsadmin event=otherSets rest=DELETE body={\"id\":\"" + extra + "\"}");
        assertFalse(run("stage=configurationsadmin event=otherSets").contains("\"name\":\"Extra\""));
        assertTrue(run("stage=configurationsadmin event=sets").contains("\"name\":\"Extra\""));
        run("stage=configurationsadmin event=sets rest=DELETE body={\"id\":\"" + extra + "\"}");
        assertFalse(run("stage=configurationsadmin event=sets").contains("\"name\":\"Extra\""));
    }

    @Test
    public void theDefaultSetAndASetWithNodesStay() {
        login();
        String set = setID("Default");
        String out = run("stage=configurationsadmin event=detachSetFromServer configSetID=" + set);
        // The default set cannot be detached, and it cannot be deleted while it still holds nodes,
        // such as PresentationConfiguration.
        assertTrue(out, out.contains("\"message\":\"The set cannot be removed: it is a server's default set.\""));
        out = run("stage=configurationsadmin event=sets rest=DELETE body={\"id\":\"" + set + "\"}");
        assertTrue(out, out.contains("\"message\":\"The set cannot be deleted: it still has nodes.\""));
        assertTrue(run("stage=configurationsadmin event=nodes configSetID=" + set).contains("\"nodePath\":\"PresentationConfiguration\""));
    }

    @Test
    public void aSetNeedsAName() {
        login();
        // An empty name fails as required, and no set with an empty name is created.
        String out = run("stage=configurationsadmin form=newSetForm ajax_mode=true setName=");
        assertTrue(out, out.contains("parameter error: setname: required"));
        assertFalse(run("stage=configurationsadmin event=sets").contains("\"name\":\"\""));
    }
}
