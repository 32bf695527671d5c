/* Stand-in for the framework's StateDefinition: a state of a workflow (initial, plain or final with success or not) and its actions. */
package pt.bratevex.dif.workflow.definition;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class StateDefinition {

    private final String name;
    private final String keyword;
    private final boolean finalState;
    private final boolean success;
    private final List<StateActionDefinition> actions = new ArrayList<>();

    StateDefinition(String name, String keyword, boolean finalState, boolean success) {
        this.name = name;
        this.keyword = keyword;
        this.finalState = finalState;
        this.success = success;
    }

    public String getKeyword() {
        return keyword;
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
