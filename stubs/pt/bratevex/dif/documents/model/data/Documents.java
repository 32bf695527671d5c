/* Stand-in for the framework's Documents: one document of the repository, its content (in the database), state and life-cycle dates, and who changed its state when; table DIF.DOCUMENTS. */
package pt.bratevex.dif.documents.model.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.documents.repository.DocumentStates;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "DOCUMENTS", schema = "DIF")
public class Documents extends AbstractBeanAttributes {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "name", "filename", "mimeType", "document", "creationDate", "creator", "state", "expireOn", "archiveOn", "deleteOn", "expiredDate", "expiredUser", "archivedDate", "archivedUser", "reactivationDate", "reactivationUser", "deletionDate", "deletionUser", "relativePathToFile", "isViewable"));
        }
    }

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public DocumentCategory.Path documentCategory() {
            return new DocumentCategory.Path("documentCategory.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "FILENAME")
    private String filename;

    @Column(name = "MIME_TYPE")
    private String mimeType;

    @Lob
    @Column(name = "DOCUMENT")
    private byte[] document;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATION_DATE")
    private Date creationDate;

    @Column(name = "CREATOR")
    private String creator;

    @Enumerated(EnumType.STRING)
    @Column(name = "STATE")
    private DocumentStates state;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EXPIRE_ON")
    private Date expireOn;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ARCHIVE_ON")
    private Date archiveOn;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DELETE_ON")
    private Date deleteOn;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EXPIRED_DATE")
    private Date expiredDate;

    @Column(name = "EXPIRED_USER")
    private String expiredUser;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ARCHIVED_DATE")
    private Date archivedDate;

    @Column(name = "ARCHIVED_USER")
    private String archivedUser;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "REACTIVATION_DATE")
    private Date reactivationDate;

    @Column(name = "REACTIVATION_USER")
    private String reactivationUser;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DELETION_DATE")
    private Date deletionDate;

    @Column(name = "DELETION_USER")
    private String deletionUser;

    @Column(name = "RELATIVE_PATH_TO_FILE")
    private String relativePathToFile;

    @Column(name = "IS_VIEWABLE")
    private Boolean isViewable;

    @ManyToOne
    @JoinColumn(name = "DOCUMENT_CATEGORY_ID")
    private DocumentCategory documentCategory;

    public static IDataSet<Documents> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Documents.class);
    }

    public static Documents getInstance(Long id) {
        return getInstance(Documents.class, id);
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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getDocument() {
        return document;
    }

    public void setDocument(byte[] document) {
        this.document = document;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public DocumentStates getState() {
        return state;
    }

    public void setState(DocumentStates state) {
        this.state = state;
    }

    public Date getExpireOn() {
        return expireOn;
    }

    public void setExpireOn(Date expireOn) {
        this.expireOn = expireOn;
    }

    public Date getArchiveOn() {
        return archiveOn;
    }

    public void setArchiveOn(Date archiveOn) {
        this.archiveOn = archiveOn;
    }

    public Date getDeleteOn() {
        return deleteOn;
    }

    public void setDeleteOn(Date deleteOn) {
        this.deleteOn = deleteOn;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getExpiredUser() {
        return expiredUser;
    }

    public void setExpiredUser(String expiredUser) {
        this.expiredUser = expiredUser;
    }

    public Date getArchivedDate() {
        return archivedDate;
    }

    public void setArchivedDate(Date archivedDate) {
        this.archivedDate = archivedDate;
    }

    public String getArchivedUser() {
        return archivedUser;
    }

    public void setArchivedUser(String archivedUser) {
        this.archivedUser = archivedUser;
    }

    public Date getReactivationDate() {
        return reactivationDate;
    }

    public void setReactivationDate(Date reactivationDate) {
        this.reactivationDate = reactivationDate;
    }

    public String getReactivationUser() {
        return reactivationUser;
    }

    public void setReactivationUser(String reactivationUser) {
        this.reactivationUser = reactivationUser;
    }

    public Date getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(Date deletionDate) {
        this.deletionDate = deletionDate;
    }

    public String getDeletionUser() {
        return deletionUser;
    }

    public void setDeletionUser(String deletionUser) {
        this.deletionUser = deletionUser;
    }

    public String getRelativePathToFile() {
        return relativePathToFile;
    }

    public void setRelativePathToFile(String relativePathToFile) {
        this.relativePathToFile = relativePathToFile;
    }

    public Boolean getIsViewable() {
        return isViewable;
    }

    public void setIsViewable(Boolean isViewable) {
        this.isViewable = isViewable;
    }

    public DocumentCategory getDocumentCategory() {
        return documentCategory;
    }

    public void setDocumentCategory(DocumentCategory documentCategory) {
        this.documentCategory = documentCategory;
    }
}
