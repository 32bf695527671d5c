/* Stand-in for the framework's FileBundleHistory: a replaced version of a versioned file of a file bundle instance; table DIF.FILEBUNDLEHISTORY. */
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
@Table(name = "FILEBUNDLEHISTORY", schema = "DIF")
public class FileBundleHistory extends AbstractBeanAttributes {

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public FileBundleInstanceFile.Path fileBundleInstanceFile() {
            return new FileBundleInstanceFile.Path("fileBundleInstanceFile.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "DOCUMENT_ID")
    private Long documentId;

    @Column(name = "VERSION")
    private Long version;

    @Column(name = "UPLOAD_DATE")
    private Timestamp uploadDate;

    @Column(name = "UPLOAD_USER_ID")
    private String uploadUserId;

    @Column(name = "DEPRECATION_DATE")
    private Timestamp deprecationDate;

    @ManyToOne
    @JoinColumn(name = "FILE_BUNDLE_INSTANCE_FILE_ID")
    private FileBundleInstanceFile fileBundleInstanceFile;

    public static IDataSet<FileBundleHistory> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(FileBundleHistory.class);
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

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Timestamp getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Timestamp uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getUploadUserId() {
        return uploadUserId;
    }

    public void setUploadUserId(String uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public Timestamp getDeprecationDate() {
        return deprecationDate;
    }

    public void setDeprecationDate(Timestamp deprecationDate) {
        this.deprecationDate = deprecationDate;
    }

    public FileBundleInstanceFile getFileBundleInstanceFile() {
        return fileBundleInstanceFile;
    }

    public void setFileBundleInstanceFile(FileBundleInstanceFile fileBundleInstanceFile) {
        this.fileBundleInstanceFile = fileBundleInstanceFile;
    }
}
