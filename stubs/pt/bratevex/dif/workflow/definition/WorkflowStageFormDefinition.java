/* Stand-in for the framework's WorkflowStageFormDefinition: a form of a workflow given by a stage, over its record (a WorkflowCustomForm). */
package pt.bratevex.dif.workflow.definition;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowCustomForm;

public class WorkflowStageFormDefinition {

    private final WorkflowCustomForm formRecord;

    public WorkflowStageFormDefinition(WorkflowCustomForm formRecord) {
        this.formRecord = formRecord;
    }

    public Object getFormRecord() {
        return formRecord;
    }
}
