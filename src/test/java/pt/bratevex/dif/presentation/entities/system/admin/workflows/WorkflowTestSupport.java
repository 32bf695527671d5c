/*
 * Shared helpers for the workflow tests. They store documents, add users, and find the database
 * ids of workflows, states, actions and instances. workflowID lists the workflows through the
 * explorer stage before each query, so stateID and actionID, which call it, work even before any
 * workflow has been listed. stateOf reads an instance's state back from the instances grid, and
 * json cuts the JSON out of a request's printed output.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * Workflow tests' setup: documents, users and the IDs of the workflows' records.
 */
public abstract class WorkflowTestSupport extends RunnerTestSupport {

    /**
     * Stores a small text document through the repository bound in the IoC registry and returns
     * the id given to it, which the tests use as a business ID.
     */
    protected static Long addDocument(String creator) throws Exception {
        DocumentRepositoryEntry document = new DocumentRepositoryEntry();
        document.setName("report.txt");
        document.setBytes("report".getBytes());
        document.setCreatorID(creator);
        return DIFIoCRegistry.get(IDocumentRepositoryManager.class).addDocument(document, null).getId();
    }

    /** A user (password "user-Pass1") in the group, added once. */
    protected static void addUser(String userID, String groupID) throws Exception {
        // The cast requires the static identity manager to be the one bound, because addUser and
        // addUserToGroup are called on that class.
        IdentityManagerStaticImpl identityManager = (IdentityManagerStaticImpl) DIFIoCRegistry.get(IIdentityManager.class);
        // The user is created and added to the group only when the user does not exist yet. A user
        // who already exists is never added to a second group this way.
        if (!identityManager.userExists(userID)) {
            identityManager.addUser(new DIFUserImpl(userID, userID, userID, userID + "@example.org"), "user-Pass1");
            identityManager.addUserToGroup(userID, groupID);
        }
    }

    /** The ID of the workflow's active version, as registered when the workflows are first listed (by an administrator). */
    protected Long workflowID(String workflowUID) throws Exception {
        // The listing is made first so that the workflow is registered before it is queried.
        run("stage=WorkflowsExplorer event=workflows");
        // Matches the business class id and isActive as strings, and takes the single active
        // version.
        return Workflow.getDataSetInstance().query().equals("businessClassId", workflowUID).equals("isActive", "true").singleValue().getId();
    }

    /**
     * The workflow id is passed as a string. Each call lists the workflows again through
     * workflowID.
     */
    protected Long stateID(String workflowUID, String keyword) throws Exception {
        return WorkflowState.getDataSetInstance().query().equals("workflow.id", workflowID(workflowUID).toString()).equals("keyword", keyword)
                .singleValue().getId();
    }

    /**
     * Matches the name across every state of the workflow, so an action name must be unique in the
     * whole workflow, not just in one state.
     */
    protected Long actionID(String workflowUID, String name) throws Exception {
        return WorkflowStateAction.getDataSetInstance().query().equals("workflowState.workflow.id", workflowID(workflowUID).toString())
                .equals("name", name).singleValue().getId();
    }

    /** Starts an instance as the logged user and gives its ID. */
    protected Long newInstance(String workflowUID, Object businessID) throws Exception {
        // Starts the instance through the stage and then finds its id by business ID. Sorting by
        // id in descending order puts the newest instance first when earlier runs used the same
        // business ID.
        run("stage=WorkflowInstanceStage createInstanceForWorkflowUID=" + workflowUID + " createInstanceBusinessID=" + businessID);
        return WorkflowInstance.getDataSetInstance().query().equals("businessId", businessID.toString())
                .sortBy("id", pt.bratevex.dif.model.dataset.SortMode.DESCENDING).singleValue().getId();
    }

    /** The instance's state keyword, as the instances grid of its workflow lists it. */
    protected String stateOf(String workflowUID, Long instanceID) throws Exception {
        // Reads the grid's result array for the workflow's instances.
        JSONArray instances = json(run("stage=WorkflowInstancesExplorer event=workflowInstances workflowID=" + workflowID(workflowUID))).getJSONArray("result");
        for (int i = 0; i < instances.length(); i++) {
            // getLong returns a long, so comparing it with the Long parameter unboxes it and
            // compares numbers, not references.
            if (instances.getJSONObject(i).getLong("id") == instanceID) {
                return instances.getJSONObject(i).getString("workflowState.keyword");
            }
        }
        // Null when the grid does not list the instance.
        return null;
    }

    /** The JSON an AJAX request printed. */
    protected static JSONObject json(String output) {
        // Takes the text after the first "json: " (6 characters) up to the next newline. For
        // example, "json: {\"a\":1}\n" gives {"a":1}. The output must contain such a line ending
        // in a newline.
        return new JSONObject(output.substring(output.indexOf("json: ") + 6, output.indexOf('\n', output.indexOf("json: "))));
    }
}
