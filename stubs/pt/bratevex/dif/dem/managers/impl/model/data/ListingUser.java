/* Stand-in for the framework's ListingUser: a user that a listing configuration is for; table DIF.LISTINGUSER. */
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
@Table(name = "LISTINGUSER", schema = "DIF")
public class ListingUser extends AbstractBeanAttributes {

    /** Attribute paths of a ListingUser and its relations; toString() gives the relation's path. */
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

    @Column(name = "USER_ID")
    private String userId;

    @ManyToOne
    @JoinColumn(name = "LISTING_INSTANCE_ID")
    private ListingInstance listingInstance;

    public static IDataSet<ListingUser> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ListingUser.class);
    }
}
