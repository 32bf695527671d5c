/* Stand-in for the framework's StateDefinition: a state of a workflow (initial, plain or final with success or not), its actions, and its record once the workflow is registered. */
package pt.bratevex.dif.workflow.definition;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class StateDefinition {

    private final String name;
    private final String keyword;
    private final boolean initialState;
    private final boolean finalState;
    private final boolean success;
    private final List<StateActionDefinition> actions = new ArrayList<>();
    private WorkflowState stateRecord;

    StateDefinition(String name, String keyword, boolean initialState, boolean finalState, boolean success) {
        this.name = name;
        this.keyword = keyword;
        this.initialState = initialState;
        this.finalState = finalState;
        this.success = success;
    }

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isInitialState() {
        return initialState;
    }

    public boolean isFinalState() {
        return finalState;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<StateActionDefinition> getActions() {
        return actions;
    }

    public WorkflowState getStateRecord() {
        return stateRecord;
    }

    void setStateRecord(WorkflowState stateRecord) {
        this.stateRecord = stateRecord;
    }

    /** Adds an action to this state; a final state takes none. */
    public StateActionDefinition addAction(String name, boolean negative) throws WorkflowException {
        if (finalState) {
            throw new WorkflowException("State \"" + keyword + "\" is final and can have no actions");
        }
        StateActionDefinition action = new StateActionDefinition(this, name, negative);
        actions.add(action);
        return action;
    }
}
