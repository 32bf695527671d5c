/*
 * Exercises the registration explorer through GET and PUT requests on its registrationLists event.
 * It uses one application entity whose id joins a type and a name with a colon. A refused licence
 * key must leave the entity with no key and unregistered. Toggling the entity's check only changes
 * its active flag, and the entity stays invalid.
 */
package pt.bratevex.dif.presentation.entities.system.admin.difregistration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class DIFRegistrationExplorerTest extends RunnerTestSupport {

    /**
     * Each PUT appends its JSON body to this prefix.
     */
    private static final String PUT = "stage=difregistrationexplorer event=registrationLists rest=PUT body=";

    @Test
    public void theRegistrableEntitiesAreListedAndARegistrationIsRefused() {
        login();
        String out = run("stage=difregistrationexplorer event=registrationLists rest=GET");
        assertTrue(out, out.contains("\"id\":\"APPLICATION:autogovisapplication\",\"entity\":\"AutoGOV-IS Application\""));
        assertTrue(out, out.contains("\"valid\":false"));
        out = run(PUT + "{\"id\":\"APPLICATION:autogovisapplication\",\"key\":\"ABCD-1234\"}");
        assertTrue(out, out.contains("RegistrationManagerException: The licence key given for APPLICATION:autogovisapplication was refused"));
        out = run("stage=difregistrationexplorer event=registrationLists rest=GET");
        // The refused key was not stored.
        assertTrue(out, out.contains("\"key\":null"));
        assertFalse(out, out.contains("\"registered\":true"));
    }

    @Test
    public void activatingTheRegistrationCheckLeavesTheEntityUnregistered() {
        login();
        String out = run(PUT + "{\"id\":\"APPLICATION:autogovisapplication\",\"active\":\"true\"}");
        assertTrue(out, out.contains("\"valid\":false"));
        assertTrue(out, out.contains("\"active\":true"));
        out = run(PUT + "{\"id\":\"APPLICATION:autogovisapplication\",\"active\":\"false\"}");
        assertTrue(out, out.contains("\"active\":false"));
    }

    @Test
    public void anIdWithoutItsTypeChangesNothing() {
        login();
        // Without the APPLICATION: prefix no entity matches, so nothing is updated.
        assertTrue(run(PUT + "{\"id\":\"autogovisapplication\",\"key\":\"x\"}").contains("\"total\":0"));
    }
}
