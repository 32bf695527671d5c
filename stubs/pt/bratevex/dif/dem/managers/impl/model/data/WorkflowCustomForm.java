/* Stand-in for the framework's WorkflowCustomForm: a form of a workflow given by a stage, shown once its bound stage was executed; table DIF.WORKFLOWCUSTOMFORM. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "WORKFLOWCUSTOMFORM", schema = "DIF")
public class WorkflowCustomForm extends AbstractBeanAttributes {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "STAGE_ID")
    private String stageId;

    @Column(name = "BIND_EXECUTED_TO_STAGE_ID")
    private String bindExecutedToStageId;

    @Column(name = "BUSINESS_ID")
    private String businessId;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ID")
    private Workflow workflow;

    public static IDataSet<WorkflowCustomForm> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowCustomForm.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getBindExecutedToStageId() {
        return bindExecutedToStageId;
    }

    public void setBindExecutedToStageId(String bindExecutedToStageId) {
        this.bindExecutedToStageId = bindExecutedToStageId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }
}
