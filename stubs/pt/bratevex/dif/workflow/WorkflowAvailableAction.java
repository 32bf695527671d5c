/* Stand-in for the framework's available action: a state action an instance offers now. */
package pt.bratevex.dif.workflow;

import pt.bratevex.dif.workflow.definition.StateActionDefinition;

public class WorkflowAvailableAction {

    private final StateActionDefinition stateActionDefinition;

    WorkflowAvailableAction(StateActionDefinition stateActionDefinition) {
        this.stateActionDefinition = stateActionDefinition;
    }

    public StateActionDefinition getStateActionDefinition() {
        return stateActionDefinition;
    }
}
