/* Stand-in for the framework's FileBundleInstance: one set of files created from a file bundle definition, open to changes or closed; table DIF.FILEBUNDLEINSTANCE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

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
@Table(name = "FILEBUNDLEINSTANCE", schema = "DIF")
public class FileBundleInstance extends AbstractBeanAttributes {

    /** Attribute names of a FileBundleInstance reached through an association, e.g. "fileBundleInstance.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "FILE_BUNDLE_ID")
    private FileBundle fileBundle;

    @Column(name = "IS_OPEN")
    private Boolean isOpen = true;

    public static IDataSet<FileBundleInstance> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(FileBundleInstance.class);
    }

    public static FileBundleInstance getInstance(Long id) {
        return getInstance(FileBundleInstance.class, id);
    }

    public Long getId() {
        return id;
    }

    public Long getFileBundleId() {
        return fileBundle == null ? null : fileBundle.getId();
    }

    /** Sets the bundle by its ID (read when first used; an ID that is not stored fails at the insert). */
    public void setFileBundleId(Long fileBundleId) {
        this.fileBundle = fileBundleId == null ? null : (FileBundle) DIFRepositoryFactory.getSession().load(FileBundle.class, fileBundleId);
    }

    public FileBundle getFileBundle() {
        return fileBundle;
    }

    public boolean isIsOpen() {
        return Boolean.TRUE.equals(isOpen);
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }
}
