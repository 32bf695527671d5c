/*
 * Tests how configuration values are edited through the explorer and the full admin stage, using
 * the DIFGeneralConfigurationParameters node. Values are saved by rewriting the node's whole
 * property set. The bulk fill, replace and set-to-default actions change only the records their
 * key, value and machine filters select. Results are read back through the explorer, the admin
 * stage's canEditGroups flag and the configs listing.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ConfigurationsExplorerTest extends RunnerTestSupport {

    private static final String NODE = "selectedItem=DIFGeneralConfigurationParameters";

    /** Saves the editor's values of the node with one of them changed. */
    private void save(String name, String value) {
        String out = run("stage=configurationsexplorer event=props " + NODE);
        // The JSON begins 6 characters after "json: ", which is that label's length, and ends at
        // the session line. Its result array holds the node's properties.
        JSONArray properties = new JSONObject(out.substring(out.indexOf("json: ") + 6, out.indexOf("\nsession:"))).getJSONArray("result");
        JSONObject body = new JSONObject();
        // All current values are resent, so the PUT changes only the one overridden afterwards.
        for (int i = 0; i < properties.length(); i++) {
            body.put(properties.getJSONObject(i).getString("name"), properties.getJSONObject(i).getString("value"));
        }
        body.put(name, value);
        run("stage=configurationsexplorer event=props rest=PUT " + NODE + " body=" + URLEncoder.encode(body.toString(), StandardCharsets.UTF_8));
    }

    /**
     * The key filter and the node name filter DIFGeneral limit the records the fill may change.
     */
    private String fill(String value, String keyFilter) {
        return run("stage=configurationsadminfull event=fillWithAction fillWithFormNewValue=" + value + " configKeyFilter=" + keyFilter
                + " configNodeNameFilter=DIFGeneral");
    }

    @Test
    public void aValueChangedIsReadBackAndSetToDefaultRestoresTheDefault() {
        login();
        save("allowConfigurationSetAdministration", "true");
        // canEditGroups follows allowConfigurationSetAdministration.
        assertTrue(run("stage=configurationsadmin").contains("property: canEditGroups = true"));
        String out = run("stage=configurationsadminfull event=configs configKeyFilter=allowConfigurationSetAdministration");
        assertTrue(out, out.contains("\"key\":\"allowConfigurationSetAdministration\",\"configNode.nodePath\":\"DIFGeneralConfigurationParameters\""));
        out = run("stage=configurationsadminfull event=setToDefaultAction configKeyFilter=allowConfigurationSetAdministration");
        // One record is reset, and the value reads false again, no longer custom.
        assertTrue(out, out.contains("{\"result\":true,\"updatedRecords\":1}"));
        assertTrue(run("stage=configurationsadmin").contains("property: canEditGroups = false"));
        assertTrue(run("stage=configurationsexplorer event=props " + NODE).contains("\"value\":\"false\",\"customValue\":false"));
    }

    @Test
    public void fillAndReplaceChangeTheFilteredValuesOnly() {
        login();
        save("client", "ACME");
        // Filling with an empty value is rejected and changes 0 records.
        assertTrue(fill("", "client").contains("{\"result\":false,\"updatedRecords\":0}"));
        assertTrue(fill("true", "allowConfigurationSetAdministration").contains("\"updatedRecords\":1"));
        assertTrue(run("stage=configurationsadmin").contains("property: canEditGroups = true"));
        fill("false", "allowConfigurationSetAdministration");
        String replace = "stage=configurationsadminfull event=replaceWithAction configKeyFilter=client replaceWithFormNewValue=Corp replaceWithFormOldValue=";
        // Matching is case-sensitive: "acme" finds nothing in "ACME", while "ME" is replaced,
        // giving "ACCorp".
        assertTrue(run(replace + "acme").contains("\"updatedRecords\":0"));
        assertTrue(run(replace + "ME").contains("\"updatedRecords\":1"));
        assertTrue(run("stage=configurationsexplorer event=props " + NODE).contains("\"value\":\"ACCorp\",\"customValue\":true"));
    }

    @Test
    public void aValueOverFourThousandCharactersIsKeptWhole() {
        login();
        // 4001 characters, one past 4000. The value must come back whole from both listings.
        String longValue = "x".repeat(4001);
        assertTrue(fill(longValue, "client").contains("\"result\":true"));
        String out = run("stage=configurationsadminfull event=configs configKeyFilter=client");
        assertTrue(out, out.contains("\"value\":\"" + longValue + "\""));
        assertTrue(run("stage=configurationsexplorer event=props " + NODE).contains("\"value\":\"" + longValue + "\""));
    }

    @Test
    public void aFilledValueFilterKeepsTheOtherFilters() {
        login();
        save("allowConfigurationSetAdministration", "false");
        save("client", "ACME");
        String longValue = "x".repeat(4001);
        fill(longValue, "client");
        // With the FILLED value filter, only the flag is updated, one record. The client's long
        // value is not touched.
        String out = run("stage=configurationsadminfull event=fillWithAction fillWithFormNewValue=false configValueFilterType=FILLED"
                + " configKeyFilter=allowConfigurationSetAdministration");
        assertTrue(out, out.contains("{\"result\":true,\"updatedRecords\":1}"));
        assertTrue(run("stage=configurationsexplorer event=props " + NODE).contains("\"value\":\"" + longValue + "\""));
    }

    @Test
    public void aMachineFilterMatchingNoServerChangesNothing() {
        login();
        save("client", "ACME");
        // A machine filter matching no server succeeds with 0 records, so "ACME" stays.
        String out = run("stage=configurationsadminfull event=setToDefaultAction configMachineUIDFilter=no-such-machine configKeyFilter=client");
        assertTrue(out, out.contains("{\"result\":true,\"updatedRecords\":0}"));
        assertTrue(run("stage=configurationsexplorer event=props " + NODE).contains("\"value\":\"ACME\""));
    }
}
