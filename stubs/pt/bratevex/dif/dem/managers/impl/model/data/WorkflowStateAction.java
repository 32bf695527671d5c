/* Stand-in for the framework's WorkflowStateAction: an action of a workflow state: who may run it (ACLs), its items, and the stage or form it opens; table DIF.WORKFLOWSTATEACTION. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "WORKFLOWSTATEACTION", schema = "DIF")
public class WorkflowStateAction extends AbstractBeanAttributes {

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public WorkflowState.Path workflowState() {
            return new WorkflowState.Path("workflowState.");
        }

        public WorkflowActionList.Path workflowActionList() {
            return new WorkflowActionList.Path("workflowActionList.");
        }

        public WorkflowStateActionAcl.Path workflowStateActionAcls() {
            return new WorkflowStateActionAcl.Path("workflowStateActionAcls.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "NAME_TRANSLATION")
    private String nameTranslation;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "ICON_IMAGE_PATH")
    private String iconImagePath;

    @Column(name = "IS_NEGATIVE")
    private Boolean isNegative;

    @Column(name = "STAGE_ID")
    private String stageId;

    @Column(name = "ON_EXECUTE_STAGE_ID")
    private String onExecuteStageId;

    @Column(name = "ON_EXECUTE_STAGE_PARAMETERS")
    private String onExecuteStageParameters;

    @Column(name = "ON_EXECUTE_FORM_ID")
    private Long onExecuteFormId;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_STATE_ID")
    private WorkflowState workflowState;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ACTION_LIST_ID")
    private WorkflowActionList workflowActionList;

    @OneToMany(mappedBy = "workflowStateAction")
    private Set<WorkflowStateActionAcl> workflowStateActionAcls = new HashSet<>();

    public static IDataSet<WorkflowStateAction> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowStateAction.class);
    }

    public static FKs FK() {
        return new FKs();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameTranslation() {
        return nameTranslation;
    }

    public void setNameTranslation(String nameTranslation) {
        this.nameTranslation = nameTranslation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconImagePath() {
        return iconImagePath;
    }

    public void setIconImagePath(String iconImagePath) {
        this.iconImagePath = iconImagePath;
    }

    public boolean isIsNegative() {
        return Boolean.TRUE.equals(isNegative);
    }

    public void setIsNegative(Boolean isNegative) {
        this.isNegative = isNegative;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getOnExecuteStageId() {
        return onExecuteStageId;
    }

    public void setOnExecuteStageId(String onExecuteStageId) {
        this.onExecuteStageId = onExecuteStageId;
    }

    public String getOnExecuteStageParameters() {
        return onExecuteStageParameters;
    }

    public void setOnExecuteStageParameters(String onExecuteStageParameters) {
        this.onExecuteStageParameters = onExecuteStageParameters;
    }

    public Long getOnExecuteFormId() {
        return onExecuteFormId;
    }

    public void setOnExecuteFormId(Long onExecuteFormId) {
        this.onExecuteFormId = onExecuteFormId;
    }

    public WorkflowState getWorkflowState() {
        return workflowState;
    }

    public void setWorkflowState(WorkflowState workflowState) {
        this.workflowState = workflowState;
    }

    public WorkflowActionList getWorkflowActionList() {
        return workflowActionList;
    }

    public void setWorkflowActionList(WorkflowActionList workflowActionList) {
        this.workflowActionList = workflowActionList;
    }

    public Set<WorkflowStateActionAcl> getWorkflowStateActionAcls() {
        return workflowStateActionAcls;
    }

    public void setWorkflowStateActionAcls(Set<WorkflowStateActionAcl> workflowStateActionAcls) {
        this.workflowStateActionAcls = workflowStateActionAcls;
    }
}
