/* Stand-in for the framework's WorkflowFormToRender: a form of an instance's form directory (its ID, position and whether it is the one to fill now). */
package pt.bratevex.dif.workflow.definition;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowCustomForm;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowDynamicForm;

public class WorkflowFormToRender {

    private String id;
    private final Long position;
    private boolean isNowActive;

    public WorkflowFormToRender(WorkflowStageFormDefinition stageForm, Long workflowInstanceID, IDIFContext context, String businessID) {
        WorkflowCustomForm form = (WorkflowCustomForm) stageForm.getFormRecord();
        this.id = "formFromStage" + form.getStageId();
        this.position = form.getId();
    }

    public WorkflowFormToRender(WorkflowDynamicFormDefinition dynamicForm, IDIFContext context, String businessID) {
        WorkflowDynamicForm form = (WorkflowDynamicForm) dynamicForm.getFormRecord();
        this.id = "formDynamicFrom" + form.getId();
        this.position = form.getId();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPosition() {
        return position;
    }

    public boolean getIsNowActive() {
        return isNowActive;
    }

    public void setIsNowActive(boolean isNowActive) {
        this.isNowActive = isNowActive;
    }
}
