/* Stand-in for the framework's ListingColumn: a column that a listing configuration shows: the field, its place, width and summary function; table DIF.LISTINGCOLUMN. */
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
@Table(name = "LISTINGCOLUMN", schema = "DIF")
public class ListingColumn extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), FIELD("field"), POSITION("position"), SELECTED("selected"), COL_SIZE("colSize"), COL_FUNCTION("colFunction");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths of a ListingColumn and its relations (FK() is the root); toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public ListingInstance.Path listingInstance() {
            return new ListingInstance.Path(prefix + "listingInstance.");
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

    @Column(name = "FIELD")
    private String field;

    @Column(name = "POSITION")
    private Long position;

    @Column(name = "SELECTED")
    private Boolean selected;

    @Column(name = "COL_SIZE")
    private Long colSize;

    @Column(name = "COL_FUNCTION")
    private String colFunction;

    @ManyToOne
    @JoinColumn(name = "LISTING_INSTANCE_ID")
    private ListingInstance listingInstance;

    public static IDataSet<ListingColumn> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ListingColumn.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getPosition() {
        return position;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setListingInstance(ListingInstance listingInstance) {
        this.listingInstance = listingInstance;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setColSize(Long colSize) {
        this.colSize = colSize;
    }

    public void setColFunction(String colFunction) {
        this.colFunction = colFunction;
    }
}
