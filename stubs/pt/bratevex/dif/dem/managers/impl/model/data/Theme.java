/* Stand-in for the framework's Theme: a named theme whose configuration (its variables' values) is JSON text; table DIF.THEME. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "THEME", schema = "DIF")
public class Theme {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "CONFIGURATION", length = 1000000)
    private String configuration;

    public static IDataSet<Theme> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Theme.class);
    }

    /** The theme with the id, or null. */
    public static Theme getInstance(Long id) {
        try {
            return id == null ? null : getDataSetInstance().get(id.toString());
        } catch (DataSetException e) {
            throw new IllegalStateException(e);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }
}
