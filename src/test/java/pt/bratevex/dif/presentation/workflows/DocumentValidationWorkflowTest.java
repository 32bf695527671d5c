/*
 * Runs the documentValidation workflow through the stage runner. Each test adds a user in the
 * DocumentValidators group, calls login() (which acts as admin) and starts instances on new
 * documents. It then switches users through the login stage and calls act with a named action. The
 * tests check that Validar and Invalidar move an instance to Validado and Invalidado, and that
 * only the validator may act and only while the document is in validation. A validation of a
 * deleted document must fail and leave the instance in EmValidacao.
 */
package pt.bratevex.dif.presentation.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.entities.system.admin.workflows.WorkflowTestSupport;

public class DocumentValidationWorkflowTest extends WorkflowTestSupport {

    /**
     * The action name is turned into its numeric ID within the documentValidation workflow before
     * the instance stage runs it.
     */
    private String act(Long instance, String action) throws Exception {
        return run("stage=WorkflowInstanceStage workflowInstanceID=" + instance + " workflowStateActionID=" + actionID("documentValidation", action));
    }

    @Test
    public void aValidatorValidatesOrRefusesADocument() throws Exception {
        addUser("validator", "DocumentValidators");
        login();
        Long validated = newInstance("documentValidation", addDocument("admin"));
        Long refused = newInstance("documentValidation", addDocument("admin"));
        run("stage=loginstage form=login _user=validator _pass=user-Pass1");
        // Now logged in as the validator, whose Validar reply reports canAddMessage true.
        assertTrue(act(validated, "Validar").contains("result: canAddMessage = true"));
        act(refused, "Invalidar");
        login();
        assertEquals("Validado", stateOf("documentValidation", validated));
        assertEquals("Invalidado", stateOf("documentValidation", refused));
    }

    @Test
    public void onlyValidatorsActAndOnlyWhileTheDocumentIsInValidation() throws Exception {
        addUser("validator", "DocumentValidators");
        login();
        Long instance = newInstance("documentValidation", addDocument("admin"));
        String out = act(instance, "Validar");
        // Admin is not a validator, so the action is refused by name.
        assertTrue(out, out.contains("cannot be run by admin"));
        run("stage=loginstage form=login _user=validator _pass=user-Pass1");
        act(instance, "Validar");
        // Once the instance is validated, Invalidar is refused even for the validator, and the
        // state stays Validado.
        out = act(instance, "Invalidar");
        assertTrue(out, out.contains("cannot be run by validator"));
        login();
        assertEquals("Validado", stateOf("documentValidation", instance));
    }

    @Test
    public void aValidationOfADeletedDocumentFailsAndLeavesItInValidation() throws Exception {
        addUser("validator", "DocumentValidators");
        login();
        Long document = addDocument("admin");
        Long instance = newInstance("documentValidation", document);
        // The document is deleted after the instance starts, so the action's document grant finds
        // no document with that ID.
        pt.bratevex.dif.ioc.DIFIoCRegistry.get(pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager.class).deleteDocument(document);
        run("stage=loginstage form=login _user=validator _pass=user-Pass1");
        String out = act(instance, "Validar");
        assertTrue(out, out.contains("Action \"Validar\" failed: WorkflowGrantDocumentActionAccess: No document with ID " + document));
        login();
        // The failed action leaves the instance in its starting state.
        assertEquals("EmValidacao", stateOf("documentValidation", instance));
    }
}
