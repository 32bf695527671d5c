/* Stand-in for the framework's Listing: a listing, its type (J Jasper, R report engine, S SQL), its SQL or database view, its category, templates and current configuration (listing instance); table DIF.LISTING. */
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
@Table(name = "LISTING", schema = "DIF")
public class Listing extends AbstractBeanAttributes {

    /** Attribute paths of a Listing and its relations (FK() is the root); toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public ListingCategory.Path listingCategory() {
            return new ListingCategory.Path(prefix + "listingCategory.");
        }

        public JasperReportTemplate.Path jasperReportTemplate() {
            return new JasperReportTemplate.Path(prefix + "jasperReportTemplate.");
        }

        public ReportTemplate.Path reportTemplate() {
            return new ReportTemplate.Path(prefix + "reportTemplate.");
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

    @Column(name = "NAME")
    private String name;

    @Column(name = "TYPE")
    private String type;

    @Column(name = "SQL", length = 4000)
    private String sql;

    @Column(name = "DATABASE_VIEW")
    private String databaseView;

    @ManyToOne
    @JoinColumn(name = "LISTING_CATEGORY_ID")
    private ListingCategory listingCategory;

    @ManyToOne
    @JoinColumn(name = "JASPER_REPORT_TEMPLATE_ID")
    private JasperReportTemplate jasperReportTemplate;

    @ManyToOne
    @JoinColumn(name = "REPORT_TEMPLATE_ID")
    private ReportTemplate reportTemplate;

    @ManyToOne
    @JoinColumn(name = "LISTING_INSTANCE_ID")
    private ListingInstance listingInstance;

    public static IDataSet<Listing> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Listing.class);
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

    public String getType() {
        return type;
    }

    public String getSql() {
        return sql;
    }

    public String getDatabaseView() {
        return databaseView;
    }

    public ListingInstance getListingInstance() {
        return listingInstance;
    }

    public void setListingInstance(ListingInstance listingInstance) {
        this.listingInstance = listingInstance;
    }

    public Long getJasperReportTemplateId() {
        return jasperReportTemplate == null ? null : jasperReportTemplate.getId();
    }

    public Long getReportTemplateId() {
        return reportTemplate == null ? null : reportTemplate.getId();
    }

    public Long getListingInstanceId() {
        return listingInstance == null ? null : listingInstance.getId();
    }

    /** Sets the current configuration by its ID (read when first used). */
    public void setListingInstanceInstanceFromId(Long listingInstanceId) {
        this.listingInstance = listingInstanceId == null ? null
                : (ListingInstance) DIFRepositoryFactory.getSession().load(ListingInstance.class, listingInstanceId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setDatabaseView(String databaseView) {
        this.databaseView = databaseView;
    }
}
