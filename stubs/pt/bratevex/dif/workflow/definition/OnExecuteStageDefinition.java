/* Stand-in for the framework's OnExecuteStageDefinition: the stage a state action opens, its title (the action's name in the language) and the JSON parameters given to it. */
package pt.bratevex.dif.workflow.definition;

import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.dem.objects.messages.MessageUtils;
import pt.bratevex.dif.utils.http.JSONUtils;

public class OnExecuteStageDefinition implements IOnExecuteStageActionForm {

    private final String stageID;
    private final Map<String, Object> parameters;
    private String title;

    public OnExecuteStageDefinition(WorkflowStateAction stateAction, String language) {
        this.stageID = stateAction.getOnExecuteStageId();
        this.title = MessageUtils.getTranslation(language, stateAction.getName(), stateAction.getNameTranslation());
        this.parameters = stateAction.getOnExecuteStageParameters() == null ? null : JSONUtils.jsonToMap(stateAction.getOnExecuteStageParameters());
    }

    public boolean getIsDynamicForm() {
        return false;
    }

    public String getStageID() {
        return stageID;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
