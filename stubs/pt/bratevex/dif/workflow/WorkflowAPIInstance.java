/*
 * Stand-in for the framework's WorkflowAPIInstance: the API over one stored workflow instance. It
 * gives the actions the instance offers now (a user's actions as the workflow rules allow them;
 * the automatic ones, bound to no profile, run when the instance enters their state), runs an
 * action's items in order (a failing mandatory item stops it; each run is logged), and moves the
 * instance between states.
 */
package pt.bratevex.dif.workflow;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateActionLog;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.workflow.actions.IWorkflowAction;
import pt.bratevex.dif.workflow.definition.StateActionDefinition;
import pt.bratevex.dif.workflow.definition.StateDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.dif.workflow.rules.WorkflowRules;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

public class WorkflowAPIInstance {

    private static final String DETAILS_ACCESS = WorkflowAPIInstance.class.getName() + ".detailsAccess";
    /** How many states in a row automatic actions may move an instance through. */
    private static final int MAX_AUTOMATIC_MOVES = 20;

    private final WorkflowInstance record;
    private final WorkflowDefinition definition;

    WorkflowAPIInstance(WorkflowInstance record, WorkflowDefinition definition) {
        this.record = record;
        this.definition = definition;
    }

    public String getBusinessID() {
        return record.getBusinessId();
    }

    public WorkflowInstance getWorkflowInstanceRecord() {
        return record;
    }

    public Long getWorkflowInstanceID() {
        return record.getId();
    }

    /** The definition of the instance's workflow version. */
    public WorkflowDefinition getWorkflow() {
        return definition;
    }

    public CaseInsensitiveHashMap<Object> getContextParameters(WorkflowExecutionContext workflowContext) {
        return definition.getWorkflowImplementation().getContextParameters(this);
    }

    private StateDefinition getCurrentState() throws WorkflowException {
        StateDefinition state = definition.getState(record.getWorkflowState());
        if (state == null) {
            throw new WorkflowException("Workflow instance " + record.getId() + " is in a state its workflow does not define");
        }
        return state;
    }

    private static WorkflowRules rules() throws WorkflowException {
        try {
            return DIFIoCRegistry.get(IRulesManager.class).getRuleGroupInstance(WorkflowRules.class);
        } catch (MissingContextException | RuleGroupException e) {
            throw new WorkflowException("The workflow rules are not available", e);
        }
    }

    /** The actions of the current state: those the user may run, and with userActionsOnly false the automatic ones too. */
    public List<WorkflowAvailableAction> getAvailableActions(WorkflowExecutionContext workflowContext, boolean userActionsOnly)
            throws WorkflowException, DataSetException {
        List<WorkflowAvailableAction> result = new ArrayList<>();
        for (StateActionDefinition action : getCurrentState().getActions()) {
            if (action.isAutomatic() ? !userActionsOnly : rules().canExecuteAction(this, action, workflowContext)) {
                result.add(new WorkflowAvailableAction(action));
            }
        }
        return result;
    }

    /** The stage that shows the instance: its state's, else its workflow's; null when none. */
    public String getStage(WorkflowExecutionContext workflowContext) {
        String stateStage = record.getWorkflowState().getStageId();
        return stateStage != null ? stateStage : definition.getStageID();
    }

    public boolean hasStage(WorkflowExecutionContext workflowContext) {
        return getStage(workflowContext) != null;
    }

    /** Notes in the session that its user may open the instance's details stage. */
    @SuppressWarnings("unchecked")
    public void prepareDetailsStageAccess(IDIFContext context) {
        Set<Long> instances = (Set<Long>) context.getSession().getAttribute(DETAILS_ACCESS);
        if (instances == null) {
            instances = new HashSet<>();
            context.getSession().addAttribute(DETAILS_ACCESS, instances);
        }
        instances.add(record.getId());
    }

    /** The business object's parameter for the details stage, e.g. "documentID=3". */
    public String getStageParameters(WorkflowExecutionContext workflowContext) {
        String parameter = definition.getWorkflowImplementation().getBusinessIDParam();
        return parameter == null ? null : parameter + "=" + record.getBusinessId();
    }

    /** Moves the instance to the state (of its workflow), without running any action. */
    public void moveToState(WorkflowState state) throws WorkflowException, DataSetException {
        if (state == null || definition.getState(state) == null) {
            throw new WorkflowException("The state is not one of workflow \"" + definition.getId() + "\"");
        }
        WorkflowManager.inTransaction(session -> {
            record.setWorkflowState(state);
            session.update(record);
            return null;
        });
    }

    /** Runs the current state's automatic actions (again, after a failure); a run that moves the instance goes on in the new state. */
    public void triggerAutoActionsForCurrentState(WorkflowExecutionContext workflowContext) throws WorkflowException, DataSetException {
        for (int moves = 0; moves < MAX_AUTOMATIC_MOVES; moves++) {
            Long stateID = record.getWorkflowState().getId();
            for (StateActionDefinition action : getCurrentState().getActions()) {
                if (action.isAutomatic() && stateID.equals(record.getWorkflowState().getId())) {
                    run(action, workflowContext);
                }
            }
            if (stateID.equals(record.getWorkflowState().getId())) {
                return;
            }
        }
        throw new WorkflowException("Automatic actions moved workflow instance " + record.getId() + " through more than " + MAX_AUTOMATIC_MOVES + " states");
    }

    /** Moves the instance to the state and runs the new state's automatic actions. */
    public void changeState(WorkflowExecutionContext workflowContext, WorkflowState state) throws WorkflowException, DataSetException {
        moveToState(state);
        triggerAutoActionsForCurrentState(workflowContext);
    }

    /** Runs the action (of any state of the workflow, the instance moving to that state first), whoever may run it. */
    public void changeStateAction(WorkflowExecutionContext workflowContext, WorkflowStateAction stateAction) throws WorkflowException, DataSetException {
        StateActionDefinition action = definition.getStateAction(stateAction);
        if (action == null) {
            throw new WorkflowException("Action " + stateAction.getId() + " is not one of workflow \"" + definition.getId() + "\"");
        }
        if (!record.getWorkflowState().getId().equals(action.getState().getStateRecord().getId())) {
            moveToState(action.getState().getStateRecord());
        }
        executeAction(workflowContext, action);
    }

    /** Runs the action; when it fails the failure is thrown, else the automatic actions of the state it leads to run. */
    void executeAction(WorkflowExecutionContext workflowContext, StateActionDefinition action) throws WorkflowException, DataSetException {
        String failure = run(action, workflowContext);
        if (failure != null) {
            throw new WorkflowException("Action \"" + action.getName() + "\" failed: " + failure);
        }
        triggerAutoActionsForCurrentState(workflowContext);
    }

    /** Runs the action's items in order and logs the run; gives the reason it failed, or null. */
    private String run(StateActionDefinition action, WorkflowExecutionContext workflowContext) throws WorkflowException, DataSetException {
        WorkflowStateAction actionRecord = action.getStateActionRecord();
        List<WorkflowActionListItem> items = new ArrayList<>(actionRecord.getWorkflowActionList().getWorkflowActionListItems());
        items.sort(Comparator.comparing(WorkflowActionListItem::getExecutionOrder));
        List<String> failures = new ArrayList<>();
        boolean stopped = false;
        for (WorkflowActionListItem item : items) {
            IWorkflowAction workflowAction = DIFIoCRegistry.getRegistry().getImplementation(IWorkflowAction.class, item.getActionType());
            try {
                if (workflowAction == null) {
                    throw new WorkflowException("No workflow action is bound under \"" + item.getActionType() + "\"");
                }
                workflowAction.execute(this, workflowContext, item);
            } catch (WorkflowException | RuntimeException e) {
                failures.add(item.getActionType() + ": " + e.getMessage());
                if (item.isIsMandatory()) {
                    stopped = true;
                    break;
                }
            }
        }
        String failure = failures.isEmpty() ? null : String.join("; ", failures);
        WorkflowStateActionLog log = new WorkflowStateActionLog();
        log.setWorkflowInstance(record);
        log.setWorkflowStateAction(actionRecord);
        log.setExecutionDate(new Timestamp(System.currentTimeMillis()));
        log.setUserId(workflowContext == null ? null : workflowContext.getUserID());
        log.setSuccess(!stopped);
        log.setMessage(failure);
        WorkflowManager.inTransaction(session -> session.save(log));
        return stopped ? failure : null;
    }
}
