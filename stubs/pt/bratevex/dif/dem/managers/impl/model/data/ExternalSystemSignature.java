/* Stand-in for the framework's ExternalSystemSignature: one call made to an external signature system, its document and states; table DIF.EXTERNALSYSTEMSIGNATURE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "EXTERNALSYSTEMSIGNATURE", schema = "DIF")
public class ExternalSystemSignature extends AbstractBeanAttributes {

    /** Attribute names of an ExternalSystemSignature reached through an association, e.g. "externalSystemSignature.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        @Override
        public String toString() {
            return prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "BUSINESS_ID")
    private Long businessId;

    @Column(name = "BUSINESS_IMPLEMENTATION")
    private String businessImplementation;

    @Column(name = "EXTERNAL_SYSTEM_ID")
    private String externalSystemId;

    @Column(name = "CODE_PERSON_REQ_SIGN")
    private String codePersonReqSign;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    @Column(name = "DOCUMENT_ID")
    private Long documentId;

    @Column(name = "EXTERNAL_STATUS_DATE")
    private Timestamp externalStatusDate;

    @Column(name = "EXTERNAL_SYSTEM_STATUS")
    private String externalSystemStatus;

    @Lob
    @Column(name = "INTERNAL_ERROR_LOG")
    private String internalErrorLog;

    @Column(name = "MODULE")
    private String module;

    @Column(name = "STATUS")
    private String status;

    @Column(name = "STATUS_DATE")
    private Timestamp statusDate;

    @Column(name = "USER_NAME")
    private String userName;

    public static IDataSet<ExternalSystemSignature> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ExternalSystemSignature.class);
    }

    public Long getId() {
        return id;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public void setBusinessImplementation(String businessImplementation) {
        this.businessImplementation = businessImplementation;
    }

    public void setExternalSystemId(String externalSystemId) {
        this.externalSystemId = externalSystemId;
    }

    public void setCodePersonReqSign(String codePersonReqSign) {
        this.codePersonReqSign = codePersonReqSign;
    }

    public Timestamp getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public Timestamp getExternalStatusDate() {
        return externalStatusDate;
    }

    public void setExternalStatusDate(Timestamp externalStatusDate) {
        this.externalStatusDate = externalStatusDate;
    }

    public String getExternalSystemStatus() {
        return externalSystemStatus;
    }

    public void setExternalSystemStatus(String externalSystemStatus) {
        this.externalSystemStatus = externalSystemStatus;
    }

    public String getInternalErrorLog() {
        return internalErrorLog;
    }

    public void setInternalErrorLog(String internalErrorLog) {
        this.internalErrorLog = internalErrorLog;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Timestamp getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(Timestamp statusDate) {
        this.statusDate = statusDate;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
