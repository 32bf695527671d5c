/* Stand-in for the framework's ListingCategory: a category of listings, within a parent category or a main one; a disabled one is not offered; table DIF.LISTINGCATEGORY. */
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
@Table(name = "LISTINGCATEGORY", schema = "DIF")
public class ListingCategory extends AbstractBeanAttributes {

    /** Attribute paths of a ListingCategory and its relations; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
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

    @Column(name = "NAME")
    private String name;

    @Column(name = "IMAGE_PATH")
    private String imagePath;

    @Column(name = "DISABLED")
    private Boolean disabled;

    @ManyToOne
    @JoinColumn(name = "PARENT_CATEGORY_ID")
    private ListingCategory parentCategory;

    public static IDataSet<ListingCategory> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ListingCategory.class);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isDisabled() {
        return Boolean.TRUE.equals(disabled);
    }
}
