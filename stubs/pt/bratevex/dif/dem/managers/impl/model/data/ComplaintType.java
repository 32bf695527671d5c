/* Stand-in for the framework's ComplaintType: a kind of complaint, optionally with a file bundle for its attachments; table DIF.COMPLAINTTYPE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "COMPLAINTTYPE", schema = "DIF")
public class ComplaintType {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "FILE_BUNDLE_ID")
    private Long fileBundleId;

    public static IDataSet<ComplaintType> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ComplaintType.class);
    }

    public Long getFileBundleId() {
        return fileBundleId;
    }
}
