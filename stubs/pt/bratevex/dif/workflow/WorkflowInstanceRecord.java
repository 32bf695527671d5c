/* Stand-in for the framework's stored workflow instance: its ID, workflow, business object and current state. */
package pt.bratevex.dif.workflow;

import java.util.Date;

public class WorkflowInstanceRecord {

    private final Long id;
    private final String workflowID;
    private final String businessId;
    private final String stateKeyword;
    private final String creatorID;
    private final Date creationDate;

    WorkflowInstanceRecord(Long id, String workflowID, String businessId, String stateKeyword, String creatorID, Date creationDate) {
        this.id = id;
        this.workflowID = workflowID;
        this.businessId = businessId;
        this.stateKeyword = stateKeyword;
        this.creatorID = creatorID;
        this.creationDate = creationDate;
    }

    Long getId() {
        return id;
    }

    String getWorkflowID() {
        return workflowID;
    }

    public String getBusinessId() {
        return businessId;
    }
}
