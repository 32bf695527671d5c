/*
 * Checks that the rules explorer lists the rules registered under a selected tree item with their
 * parameters and type, and that selecting the wrong branch or nothing gives no records.
 */
package pt.bratevex.dif.presentation.entities.system.admin.rules;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class RulesExplorerTest extends RunnerTestSupport {

    @Test
    public void theRegisteredRulesAreListedWithTheirParameters() {
        login();
        // selectedItem has the form kind:name. Here it selects the execution group Complaint.
        String out = run("stage=rulesexplorer event=list selectedItem=execGroup:Complaint");
        // The rule name is wrapped in bold, and JSON escapes the slash of the closing tag.
        assertTrue(out, out.contains("\"name\":\"<b>Register Complaint<\\/b>\""));
        // The signature lists the parameter types and then the return type after the arrow.
        assertTrue(out, out.contains("(IComplaintBusinessProcess, IDIFContext, String, String) -> Complaint"));
        assertTrue(out, out.contains("\"type\":\"Execution\""));
    }

    @Test
    public void aGroupListsOnlyTheRulesOfItsBranch() {
        login();
        // The same name under ruleGroup finds nothing, so the kind before the colon decides which
        // branch is searched.
        assertTrue(run("stage=rulesexplorer event=list selectedItem=ruleGroup:Complaint").contains("\"total\":0"));
    }

    @Test
    public void unknownOrMissingSelectionsGiveNoRecords() {
        login();
        assertTrue(run("stage=rulesexplorer event=list selectedItem=execGroup:Nothing").contains("\"total\":0"));
        assertTrue(run("stage=rulesexplorer event=list selectedItem=flow:Nothing").contains("\"total\":0"));
        // A missing selectedItem gives an empty grid, not an error.
        assertTrue(run("stage=rulesexplorer event=list").contains("\"total\":0"));
    }
}
