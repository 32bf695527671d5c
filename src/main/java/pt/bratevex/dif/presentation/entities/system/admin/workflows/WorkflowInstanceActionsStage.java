/*
 * Builds the action menu for a single workflow instance and handles a request to re-run that
 * instance's automatic actions. Three boolean flags from the global request scope decide which
 * menu options appear. The request-scoped instance ID selects the instance that the AJAX handler
 * acts on.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
                 name = "Workflow Instance Change State Action", 
                 service = "WorkflowsService"
)
@View(
      target = "internal/admin/WorkflowInstanceActionsStage.jsp"
)
@Callback
public class WorkflowInstanceActionsStage extends AbstractDIFAdminStage {
    
    /**
     * This flag and the two below are read in global request scope, so they can be set by whoever
     * renders the surrounding page.
     */
    @Parameter(
               scope = ParameterScope.GLOBAL_REQUEST
    )
    protected Boolean isCanChangeState;

    @Parameter(
               scope = ParameterScope.GLOBAL_REQUEST
    )
    protected Boolean isCanChangeStateAction;

    @Parameter(
               scope = ParameterScope.GLOBAL_REQUEST
    )
    protected Boolean isCanRetryWorkflowActions;

    @Parameter(
               scope = ParameterScope.REQUEST
    )
    protected String storeToUpdateID;

    @Parameter(
               scope = ParameterScope.REQUEST
    )
    protected Long workflowInstanceID;

    @Parameter(
               scope = ParameterScope.REQUEST
    )
    protected Long workflowStateActionID;

    
    /**
     * Although the method is named for changing state, it is bound to the retryActions AJAX event
     * and only re-triggers the current state's automatic actions. It silently does nothing when no
     * instance ID is sent or no instance is found for it.
     */
    @OnAJAX("retryActions")
    public void changeWorkflowInstanceState() throws DataSetException, ConfigurationException, WorkflowException, IdentityManagerException {
        if (workflowInstanceID != null) {
            WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceID, context);
            if (workflowInstance != null) {
                // Each trigger gets a new execution context wrapping this stage's context.
                workflowInstance.triggerAutoActionsForCurrentState(new WorkflowExecutionContext(this.context));
            }
        }
    }

    /**
     * Returns options in a fixed order, one per true flag. For example, only the retry flag being
     * true yields the single "R" option, and all flags false yields an empty list.
     */
    public List<Option<String>> getActionOptions() {
        List<Option<String>> list = new ArrayList<>();
        // Each Boolean flag is auto-unboxed here, so a flag left null throws NullPointerException
        // rather than hiding its option.
        if (isCanChangeState) {
            list.add(new Option("E", messages.get("alterarEstado")).setDescription(messages.get("alterarEstadoDesc")).setImagePath("img/cycleDirection.png"));
        }
        if (isCanChangeStateAction) {
            list.add(new Option("A", messages.get("alterarAcao")).setDescription(messages.get("alterarAcaoDesc")).setImagePath("img/editRefresh.png"));

        }
        if (isCanRetryWorkflowActions) {
            list.add(new Option("R", messages.get("executarAcoesAutomaticas")).setDescription(messages.get("executarAcoesAutomaticasDesc")).setImagePath("img/icon_refresh.png"));

        }

        return list;
    }
}
