/* Stand-in for the framework's WorkflowState: a state of a workflow version: initial, plain or final (with success or not), and the stage that shows it; table DIF.WORKFLOWSTATE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
@Table(name = "WORKFLOWSTATE", schema = "DIF")
public class WorkflowState extends AbstractBeanAttributes {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "name", "keyword", "description", "iconImagePath", "stageId", "isInitial", "isFinal", "isFinalSuccess"));
        }
    }

    /** Attribute names of a WorkflowState reached through an association, e.g. "workflowState.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String NAME() {
            return prefix + "name";
        }

        public Workflow.Path workflow() {
            return new Workflow.Path(prefix + "workflow.");
        }

        public String path() {
            return prefix.substring(0, prefix.length() - 1);
        }

        @Override
        public String toString() {
            return path();
        }
    }

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public String ID() {
            return "id";
        }

        public Workflow.Path workflow() {
            return new Workflow.Path("workflow.");
        }

        public WorkflowSubProcess.Path workflowSubProcess() {
            return new WorkflowSubProcess.Path("workflowSubProcess.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "KEYWORD")
    private String keyword;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "ICON_IMAGE_PATH")
    private String iconImagePath;

    @Column(name = "STAGE_ID")
    private String stageId;

    @Column(name = "IS_INITIAL")
    private Boolean isInitial;

    @Column(name = "IS_FINAL")
    private Boolean isFinal;

    @Column(name = "IS_FINAL_SUCCESS")
    private Boolean isFinalSuccess;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ID")
    private Workflow workflow;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_SUB_PROCESS_ID")
    private WorkflowSubProcess workflowSubProcess;

    public static IDataSet<WorkflowState> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowState.class);
    }

    public static WorkflowState getInstance(Long id) {
        return getInstance(WorkflowState.class, id);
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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public boolean isIsInitial() {
        return Boolean.TRUE.equals(isInitial);
    }

    public void setIsInitial(Boolean isInitial) {
        this.isInitial = isInitial;
    }

    public boolean isIsFinal() {
        return Boolean.TRUE.equals(isFinal);
    }

    public void setIsFinal(Boolean isFinal) {
        this.isFinal = isFinal;
    }

    public boolean isIsFinalSuccess() {
        return Boolean.TRUE.equals(isFinalSuccess);
    }

    public void setIsFinalSuccess(Boolean isFinalSuccess) {
        this.isFinalSuccess = isFinalSuccess;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public WorkflowSubProcess getWorkflowSubProcess() {
        return workflowSubProcess;
    }

    public void setWorkflowSubProcess(WorkflowSubProcess workflowSubProcess) {
        this.workflowSubProcess = workflowSubProcess;
    }
}
