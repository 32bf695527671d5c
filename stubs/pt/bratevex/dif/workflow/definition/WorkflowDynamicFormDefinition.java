/* Stand-in for the framework's WorkflowDynamicFormDefinition: a form of a workflow built from its definition, over its record (a WorkflowDynamicForm). */
package pt.bratevex.dif.workflow.definition;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowDynamicForm;

public class WorkflowDynamicFormDefinition {

    private final WorkflowDynamicForm formRecord;

    public WorkflowDynamicFormDefinition(WorkflowDynamicForm formRecord) {
        this.formRecord = formRecord;
    }

    public Object getFormRecord() {
        return formRecord;
    }
}
