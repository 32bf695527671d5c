/* Stand-in for the framework's News: a news item of a configuration, public or for one group of users; table DIF.NEWS. */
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
@Table(name = "NEWS", schema = "DIF")
public class News extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), CONFIG_ID("configId"), TITLE("title"), DESCRIPTION("description"), BODY("body"), ACTIVE("active"),
        ARCHIVED("archived"), HEADLINE("headline");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** The news' relations (FK() is the root). */
    public static class Path {
        public NewsImportance.Path newsImportance() {
            return new NewsImportance.Path("newsImportance.");
        }

        public Groups.Path groups() {
            return new Groups.Path("groups.");
        }

        public NewsCategory.Path newsCategory() {
            return new NewsCategory.Path("newsCategory.");
        }

        public NewsInstitution.Path newsInstitution() {
            return new NewsInstitution.Path("newsInstitution.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "CONFIG_ID")
    private String configId;

    @Column(name = "TITLE")
    private String title;

    @Column(name = "DESCRIPTION", length = 4000)
    private String description;

    @Column(name = "BODY", length = 100000)
    private String body;

    @Column(name = "ACTIVE")
    private Boolean active;

    @Column(name = "ARCHIVED")
    private Boolean archived;

    @Column(name = "HEADLINE")
    private Boolean headline;

    @ManyToOne
    @JoinColumn(name = "NEWS_IMPORTANCE_ID")
    private NewsImportance newsImportance;

    @ManyToOne
    @JoinColumn(name = "GROUP_ID")
    private Groups groups;

    @ManyToOne
    @JoinColumn(name = "NEWS_CATEGORY_ID")
    private NewsCategory newsCategory;

    @ManyToOne
    @JoinColumn(name = "NEWS_INSTITUTION_ID")
    private NewsInstitution newsInstitution;

    public static IDataSet<News> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(News.class);
    }

    public static Path FK() {
        return new Path();
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public void setHeadline(Boolean headline) {
        this.headline = headline;
    }

    public void setNewsImportance(NewsImportance newsImportance) {
        this.newsImportance = newsImportance;
    }

    public void setGroups(Groups groups) {
        this.groups = groups;
    }

    public void setNewsCategory(NewsCategory newsCategory) {
        this.newsCategory = newsCategory;
    }

    public void setNewsInstitution(NewsInstitution newsInstitution) {
        this.newsInstitution = newsInstitution;
    }
}
