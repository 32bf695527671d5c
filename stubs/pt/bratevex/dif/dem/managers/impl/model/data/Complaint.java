/* Stand-in for the framework's Complaint: a complaint about a business process, with its state, type, conversation and attachments; table DIF.COMPLAINT. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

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
@Table(name = "COMPLAINT", schema = "DIF")
public class Complaint extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), TITLE("title"), DESCRIPTION("description"), CREATION_DATE("creationDate"), CLOSE_DATE("closeDate"),
        CREATOR_USER_ID("creatorUserId"), REPORTER_USER_ID("reporterUserId"), ASSIGNMENT_USER_ID("assignmentUserId"),
        CONVERSATION_ID("conversationId"), BUSINESS_PROCESS_TYPE_ID("businessProcessTypeId"),
        BUSINESS_PROCESS_INSTANCE_ID("businessProcessInstanceId");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths of a complaint and its relations (FK() is the root). */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String CONVERSATIONID() {
            return prefix + "conversationId";
        }

        public ComplaintType.Path complaintType() {
            return new ComplaintType.Path(prefix + "complaintType.");
        }

        public ComplaintState.Path complaintState() {
            return new ComplaintState.Path(prefix + "complaintState.");
        }

        public FileBundleInstance.Path fileBundleInstance() {
            return new FileBundleInstance.Path(prefix + "fileBundleInstance.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "TITLE")
    private String title;

    @Column(name = "DESCRIPTION", length = 4000)
    private String description;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    @Column(name = "CLOSE_DATE")
    private Timestamp closeDate;

    @Column(name = "CREATOR_USER_ID")
    private String creatorUserId;

    @Column(name = "REPORTER_USER_ID")
    private String reporterUserId;

    @Column(name = "ASSIGNMENT_USER_ID")
    private String assignmentUserId;

    @ManyToOne
    @JoinColumn(name = "COMPLAINT_STATE_ID")
    private ComplaintState complaintState;

    @Column(name = "CONVERSATION_ID")
    private Long conversationId;

    @Column(name = "BUSINESS_PROCESS_TYPE_ID")
    private String businessProcessTypeId;

    @Column(name = "BUSINESS_PROCESS_INSTANCE_ID")
    private String businessProcessInstanceId;

    @ManyToOne
    @JoinColumn(name = "COMPLAINT_TYPE_ID")
    private ComplaintType complaintType;

    @ManyToOne
    @JoinColumn(name = "FILE_BUNDLE_INSTANCE_ID")
    private FileBundleInstance fileBundleInstance;

    public static IDataSet<Complaint> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Complaint.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    public void setCloseDate(Timestamp closeDate) {
        this.closeDate = closeDate;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(String creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public String getReporterUserId() {
        return reporterUserId;
    }

    public void setReporterUserId(String reporterUserId) {
        this.reporterUserId = reporterUserId;
    }

    public String getAssignmentUserId() {
        return assignmentUserId;
    }

    public void setAssignmentUserId(String assignmentUserId) {
        this.assignmentUserId = assignmentUserId;
    }

    public Long getComplaintStateId() {
        return complaintState == null ? null : complaintState.getId();
    }

    /** Sets the complaint's state by its id (see the presentation's ComplaintStates); the state is read when first used. */
    public void setComplaintStateProxyFromId(Long complaintStateId) {
        this.complaintState = complaintStateId == null ? null
                : (ComplaintState) DIFRepositoryFactory.getSession().load(ComplaintState.class, complaintStateId);
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public void setBusinessProcessTypeId(String businessProcessTypeId) {
        this.businessProcessTypeId = businessProcessTypeId;
    }

    public void setBusinessProcessInstanceId(String businessProcessInstanceId) {
        this.businessProcessInstanceId = businessProcessInstanceId;
    }

    public void setComplaintType(ComplaintType complaintType) {
        this.complaintType = complaintType;
    }

    public void setFileBundleInstance(FileBundleInstance fileBundleInstance) {
        this.fileBundleInstance = fileBundleInstance;
    }

    public void setComplaintState(ComplaintState complaintState) {
        this.complaintState = complaintState;
    }
}
