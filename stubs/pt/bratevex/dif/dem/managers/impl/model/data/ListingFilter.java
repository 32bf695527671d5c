/* Stand-in for the framework's ListingFilter: a filter of a listing configuration: the field, the operation (FilterOperation stored) and value; table DIF.LISTINGFILTER. */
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
@Table(name = "LISTINGFILTER", schema = "DIF")
public class ListingFilter extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), FIELD("field"), OPERATION("operation"), VALUE("value"), SELECTED("selected");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths of a ListingFilter and its relations (FK() is the root); toString() gives the relation's path. */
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

    @Column(name = "OPERATION")
    private String operation;

    @Column(name = "FILTER_VALUE")
    private String value;

    @Column(name = "SELECTED")
    private Boolean selected;

    @ManyToOne
    @JoinColumn(name = "LISTING_INSTANCE_ID")
    private ListingInstance listingInstance;

    public static IDataSet<ListingFilter> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ListingFilter.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setListingInstance(ListingInstance listingInstance) {
        this.listingInstance = listingInstance;
    }
}
