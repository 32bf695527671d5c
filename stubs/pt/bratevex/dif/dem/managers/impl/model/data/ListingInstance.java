/* Stand-in for the framework's ListingInstance: a configuration of a listing: its page, logos, and its columns, filters, sorts and users; table DIF.LISTINGINSTANCE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "LISTINGINSTANCE", schema = "DIF")
public class ListingInstance extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), NAME("name"), COL_NUMBERS("colNumbers"), ORIENTATION("orientation"), PAGE_SIZE("pageSize"), SHOW_LOGO_HEADER("showLogoHeader"), SHOW_LOGO_FOOTER("showLogoFooter"), HEADER_LOGO("headerLogo"), FOOTER_LOGO("footerLogo");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths of a ListingInstance and its relations (FK() is the root); toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public Listing.Path listing() {
            return new Listing.Path(prefix + "listing.");
        }

        public ListingSort.Path listingSorts() {
            return new ListingSort.Path(prefix + "listingSorts.");
        }

        public ListingColumn.Path listingColumns() {
            return new ListingColumn.Path(prefix + "listingColumns.");
        }

        public ListingFilter.Path listingFilters() {
            return new ListingFilter.Path(prefix + "listingFilters.");
        }

        public ListingUser.Path listingUsers() {
            return new ListingUser.Path(prefix + "listingUsers.");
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

    @Column(name = "COL_NUMBERS")
    private Long colNumbers;

    @Column(name = "ORIENTATION")
    private String orientation;

    @Column(name = "PAGE_SIZE")
    private String pageSize;

    @Column(name = "SHOW_LOGO_HEADER")
    private Boolean showLogoHeader;

    @Column(name = "SHOW_LOGO_FOOTER")
    private Boolean showLogoFooter;

    @Column(name = "HEADER_LOGO")
    private Long headerLogo;

    @Column(name = "FOOTER_LOGO")
    private Long footerLogo;

    @ManyToOne
    @JoinColumn(name = "LISTING_ID")
    private Listing listing;

    @OneToMany(mappedBy = "listingInstance")
    private Set<ListingSort> listingSorts = new HashSet<>();

    @OneToMany(mappedBy = "listingInstance")
    private Set<ListingColumn> listingColumns = new HashSet<>();

    @OneToMany(mappedBy = "listingInstance")
    private Set<ListingFilter> listingFilters = new HashSet<>();

    @OneToMany(mappedBy = "listingInstance")
    private Set<ListingUser> listingUsers = new HashSet<>();

    public static IDataSet<ListingInstance> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ListingInstance.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Listing getListing() {
        return listing;
    }

    public Long getColNumbers() {
        return colNumbers;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getPageSize() {
        return pageSize;
    }

    public Boolean getShowLogoHeader() {
        return showLogoHeader;
    }

    public Boolean getShowLogoFooter() {
        return showLogoFooter;
    }

    public Long getHeaderLogo() {
        return headerLogo;
    }

    public Long getFooterLogo() {
        return footerLogo;
    }

    public void setHeaderLogo(Long headerLogo) {
        this.headerLogo = headerLogo;
    }

    public void setFooterLogo(Long footerLogo) {
        this.footerLogo = footerLogo;
    }

    /** The ID of its listing, as text. */
    public String getListingId() {
        return listing == null || listing.getId() == null ? null : listing.getId().toString();
    }

    public IDataSet<ListingInstance> getDataSet() {
        return getDataSetInstance();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColNumbers(Long colNumbers) {
        this.colNumbers = colNumbers;
    }

    public void setListing(Listing listing) {
        this.listing = listing;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setShowLogoHeader(Boolean showLogoHeader) {
        this.showLogoHeader = showLogoHeader;
    }

    public void setShowLogoFooter(Boolean showLogoFooter) {
        this.showLogoFooter = showLogoFooter;
    }
}
