/* Stand-in for the framework's FileBundleInstance: one set of files created from a file bundle definition; table DIF.FILEBUNDLEINSTANCE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "FILEBUNDLEINSTANCE", schema = "DIF")
public class FileBundleInstance {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "FILE_BUNDLE_ID")
    private Long fileBundleId;

    public static IDataSet<FileBundleInstance> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(FileBundleInstance.class);
    }

    public Long getId() {
        return id;
    }

    public Long getFileBundleId() {
        return fileBundleId;
    }

    public void setFileBundleId(Long fileBundleId) {
        this.fileBundleId = fileBundleId;
    }
}
