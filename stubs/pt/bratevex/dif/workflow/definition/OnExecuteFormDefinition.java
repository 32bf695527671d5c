/* Stand-in for the framework's OnExecuteFormDefinition: the dynamic form a state action opens (no workflow here has one). */
package pt.bratevex.dif.workflow.definition;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;

public class OnExecuteFormDefinition implements IOnExecuteStageActionForm {

    public OnExecuteFormDefinition(WorkflowStateAction stateAction, String language) {
    }

    public boolean getIsDynamicForm() {
        return true;
    }
}
