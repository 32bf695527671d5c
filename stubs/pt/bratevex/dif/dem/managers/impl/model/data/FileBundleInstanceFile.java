/* Stand-in for the framework's FileBundleInstanceFile: one file of a file bundle instance: the uploaded document, who uploaded and validated it, and its version; table DIF.FILEBUNDLEINSTANCEFILE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;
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
@Table(name = "FILEBUNDLEINSTANCEFILE", schema = "DIF")
public class FileBundleInstanceFile extends AbstractBeanAttributes {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "title", "description", "documentId", "uploadDate", "uploadUserId", "uploadUserBusinessId", "isValid", "isInvalid", "validateDate", "validateUserId", "validateUserBusinessId", "version"));
        }
    }

    /** Attribute names of a FileBundleInstanceFile reached through an association, e.g. "fileBundleInstanceFile.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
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
        public FileBundleInstance.Path fileBundleInstance() {
            return new FileBundleInstance.Path("fileBundleInstance.");
        }

        public FileBundleFile.Path fileBundleFile() {
            return new FileBundleFile.Path("fileBundleFile.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "TITLE")
    private String title;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "DOCUMENT_ID")
    private Long documentId;

    @Column(name = "UPLOAD_DATE")
    private Timestamp uploadDate;

    @Column(name = "UPLOAD_USER_ID")
    private String uploadUserId;

    @Column(name = "UPLOAD_USER_BUSINESS_ID")
    private String uploadUserBusinessId;

    @Column(name = "IS_VALID")
    private Boolean isValid;

    @Column(name = "IS_INVALID")
    private Boolean isInvalid;

    @Column(name = "VALIDATE_DATE")
    private Timestamp validateDate;

    @Column(name = "VALIDATE_USER_ID")
    private String validateUserId;

    @Column(name = "VALIDATE_USER_BUSINESS_ID")
    private String validateUserBusinessId;

    @Column(name = "VERSION")
    private Long version;

    @ManyToOne
    @JoinColumn(name = "FILE_BUNDLE_INSTANCE_ID")
    private FileBundleInstance fileBundleInstance;

    @ManyToOne
    @JoinColumn(name = "FILE_BUNDLE_FILE_ID")
    private FileBundleFile fileBundleFile;

    public static IDataSet<FileBundleInstanceFile> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(FileBundleInstanceFile.class);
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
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

    public String getUploadUserBusinessId() {
        return uploadUserBusinessId;
    }

    public void setUploadUserBusinessId(String uploadUserBusinessId) {
        this.uploadUserBusinessId = uploadUserBusinessId;
    }

    public boolean isIsValid() {
        return Boolean.TRUE.equals(isValid);
    }

    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public boolean isIsInvalid() {
        return Boolean.TRUE.equals(isInvalid);
    }

    public void setIsInvalid(Boolean isInvalid) {
        this.isInvalid = isInvalid;
    }

    public Timestamp getValidateDate() {
        return validateDate;
    }

    public void setValidateDate(Timestamp validateDate) {
        this.validateDate = validateDate;
    }

    public String getValidateUserId() {
        return validateUserId;
    }

    public void setValidateUserId(String validateUserId) {
        this.validateUserId = validateUserId;
    }

    public String getValidateUserBusinessId() {
        return validateUserBusinessId;
    }

    public void setValidateUserBusinessId(String validateUserBusinessId) {
        this.validateUserBusinessId = validateUserBusinessId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public FileBundleInstance getFileBundleInstance() {
        return fileBundleInstance;
    }

    public void setFileBundleInstance(FileBundleInstance fileBundleInstance) {
        this.fileBundleInstance = fileBundleInstance;
    }

    public FileBundleFile getFileBundleFile() {
        return fileBundleFile;
    }

    public void setFileBundleFile(FileBundleFile fileBundleFile) {
        this.fileBundleFile = fileBundleFile;
    }
}
