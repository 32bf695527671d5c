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

@Entity
@Table(name = "COMPLAINT", schema = "DIF")
public class Complaint {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "TITLE")
    private String title;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    @Column(name = "CREATOR_USER_ID")
    private String creatorUserId;

    @Column(name = "REPORTER_USER_ID")
    private String reporterUserId;

    @Column(name = "COMPLAINT_STATE_ID")
    private Long complaintStateId;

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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    public void setCreatorUserId(String creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public void setReporterUserId(String reporterUserId) {
        this.reporterUserId = reporterUserId;
    }

    public Long getComplaintStateId() {
        return complaintStateId;
    }

    /** Sets the complaint's state by its id (see the presentation's ComplaintStates). */
    public void setComplaintStateProxyFromId(Long complaintStateId) {
        this.complaintStateId = complaintStateId;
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
}
