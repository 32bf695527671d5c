/* Stand-in for the framework's ComplaintType: a kind of complaint, optionally with a file bundle for its attachments; table DIF.COMPLAINTTYPE. */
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
@Table(name = "COMPLAINTTYPE", schema = "DIF")
public class ComplaintType extends AbstractBeanAttributes {

    /** The bean's attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), DESCRIPTION("description"), FILE_BUNDLE_ID("fileBundleId");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths reached from a type; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String DESCRIPTION() {
            return prefix + "description";
        }

        @Override
        public String toString() {
            return prefix.isEmpty() ? "" : prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "FILE_BUNDLE_ID")
    private Long fileBundleId;

    public static IDataSet<ComplaintType> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ComplaintType.class);
    }

    public static ComplaintType getInstance(Long id) {
        return getInstance(ComplaintType.class, id);
    }

    public Long getFileBundleId() {
        return fileBundleId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
