/* Stand-in for the framework's DocumentCategory: a category of the document repository, with the days after creation when its documents expire, are archived and deleted; table DIF.DOCUMENTCATEGORY. */
package pt.bratevex.dif.documents.model.data;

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
@Table(name = "DOCUMENTCATEGORY", schema = "DIF")
public class DocumentCategory extends AbstractBeanAttributes {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "name", "description", "timeToExpire", "timeToArchive", "timeToDelete",
                    "autoMapEntityType", "autoMapEntityId"));
        }
    }

    /** Attribute names of a DocumentCategory reached through an association, e.g. "documentCategory.id". */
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
        public Path documentCategory() {
            return new Path("documentCategory.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "DESCRIPTION")
    private String description;

    /** Days after a document's creation when it expires. */
    @Column(name = "TIME_TO_EXPIRE")
    private Long timeToExpire;

    @Column(name = "TIME_TO_ARCHIVE")
    private Long timeToArchive;

    @Column(name = "TIME_TO_DELETE")
    private Long timeToDelete;

    @Column(name = "AUTO_MAP_ENTITY_TYPE")
    private String autoMapEntityType;

    @Column(name = "AUTO_MAP_ENTITY_ID")
    private String autoMapEntityId;

    /** The parent category. */
    @ManyToOne
    @JoinColumn(name = "DOCUMENT_CATEGORY_ID")
    private DocumentCategory documentCategory;

    public static IDataSet<DocumentCategory> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(DocumentCategory.class);
    }

    public static DocumentCategory getInstance(Long id) {
        return getInstance(DocumentCategory.class, id);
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getTimeToExpire() {
        return timeToExpire;
    }

    public void setTimeToExpire(Long timeToExpire) {
        this.timeToExpire = timeToExpire;
    }

    public Long getTimeToArchive() {
        return timeToArchive;
    }

    public void setTimeToArchive(Long timeToArchive) {
        this.timeToArchive = timeToArchive;
    }

    public Long getTimeToDelete() {
        return timeToDelete;
    }

    public void setTimeToDelete(Long timeToDelete) {
        this.timeToDelete = timeToDelete;
    }

    public String getAutoMapEntityType() {
        return autoMapEntityType;
    }

    public void setAutoMapEntityType(String autoMapEntityType) {
        this.autoMapEntityType = autoMapEntityType;
    }

    public String getAutoMapEntityId() {
        return autoMapEntityId;
    }

    public void setAutoMapEntityId(String autoMapEntityId) {
        this.autoMapEntityId = autoMapEntityId;
    }

    public DocumentCategory getDocumentCategory() {
        return documentCategory;
    }

    public void setDocumentCategory(DocumentCategory documentCategory) {
        this.documentCategory = documentCategory;
    }
}
