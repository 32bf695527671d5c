/* Stand-in for the framework's FileBundleFile: one file a file bundle asks for: title, type, and whether it is mandatory, validated and versioned; table DIF.FILEBUNDLEFILE. */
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
@Table(name = "FILEBUNDLEFILE", schema = "DIF")
public class FileBundleFile extends AbstractBeanAttributes {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "title", "description", "isMandatory", "hasValidation", "isVersioned"));
        }
    }

    /** Attribute names of a FileBundleFile reached through an association, e.g. "fileBundleFile.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String TITLE() {
            return prefix + "title";
        }

        public String DESCRIPTION() {
            return prefix + "description";
        }

        public FileType.Path fileType() {
            return new FileType.Path(prefix + "fileType.");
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
        public FileBundle.Path fileBundle() {
            return new FileBundle.Path("fileBundle.");
        }

        public FileType.Path fileType() {
            return new FileType.Path("fileType.");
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

    @Column(name = "IS_MANDATORY")
    private Boolean isMandatory;

    @Column(name = "HAS_VALIDATION")
    private Boolean hasValidation;

    @Column(name = "IS_VERSIONED")
    private Boolean isVersioned;

    @ManyToOne
    @JoinColumn(name = "FILE_BUNDLE_ID")
    private FileBundle fileBundle;

    @ManyToOne
    @JoinColumn(name = "FILE_TYPE_ID")
    private FileType fileType;

    public static IDataSet<FileBundleFile> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(FileBundleFile.class);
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

    public boolean isIsMandatory() {
        return Boolean.TRUE.equals(isMandatory);
    }

    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public boolean isHasValidation() {
        return Boolean.TRUE.equals(hasValidation);
    }

    public void setHasValidation(Boolean hasValidation) {
        this.hasValidation = hasValidation;
    }

    public boolean isIsVersioned() {
        return Boolean.TRUE.equals(isVersioned);
    }

    public void setIsVersioned(Boolean isVersioned) {
        this.isVersioned = isVersioned;
    }

    public FileBundle getFileBundle() {
        return fileBundle;
    }

    public void setFileBundle(FileBundle fileBundle) {
        this.fileBundle = fileBundle;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }
}
