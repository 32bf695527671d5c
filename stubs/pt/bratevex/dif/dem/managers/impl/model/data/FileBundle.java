/* Stand-in for the framework's FileBundle: a named set of files (file bundle files) that a business process asks for, and whether other files may be added; table DIF.FILEBUNDLE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "FILEBUNDLE", schema = "DIF")
public class FileBundle extends AbstractBeanAttributes {

    /** Attribute names of a FileBundle reached through an association, e.g. "fileBundle.id". */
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

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "NAME_TRANSLATION")
    private String nameTranslation;

    @Column(name = "BUSINESS_PROCESS_TYPE_ID")
    private String businessProcessTypeId;

    @Column(name = "ALLOW_OTHER_FILES")
    private Boolean allowOtherFiles;

    public static IDataSet<FileBundle> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(FileBundle.class);
    }

    public static FileBundle getInstance(Long id) {
        return getInstance(FileBundle.class, id);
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

    public String getBusinessProcessTypeId() {
        return businessProcessTypeId;
    }

    public void setBusinessProcessTypeId(String businessProcessTypeId) {
        this.businessProcessTypeId = businessProcessTypeId;
    }

    public boolean isAllowOtherFiles() {
        return Boolean.TRUE.equals(allowOtherFiles);
    }

    public void setAllowOtherFiles(Boolean allowOtherFiles) {
        this.allowOtherFiles = allowOtherFiles;
    }
}
