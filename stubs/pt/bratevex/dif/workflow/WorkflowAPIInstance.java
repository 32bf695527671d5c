/* Stand-in for the framework's WorkflowAPIInstance: the API over one stored workflow instance. */
package pt.bratevex.dif.workflow;

public class WorkflowAPIInstance {

    private final WorkflowInstanceRecord record;

    WorkflowAPIInstance(WorkflowInstanceRecord record) {
        this.record = record;
    }

    public String getBusinessID() {
        return record.getBusinessId();
    }

    public WorkflowInstanceRecord getWorkflowInstanceRecord() {
        return record;
    }
}
