/* Stand-in for the framework's ConfigSet: a named set of configuration nodes, linked to servers through ConfigServerSet; table DIF.CONFIGSET. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "CONFIGSET", schema = "DIF")
public class ConfigSet {

    /** Attribute paths reached from a configuration set; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String NAME() {
            return prefix + "name";
        }

        public ConfigServerSet.Path configServerSets() {
            return new ConfigServerSet.Path(prefix + "configServerSets.");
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

    @Column(name = "NAME", length = 500)
    private String name;

    @Column(name = "DESCRIPTION", length = 500)
    private String description;

    @OneToMany(mappedBy = "configSet")
    private Set<ConfigServerSet> configServerSets = new HashSet<>();

    public static IDataSet<ConfigSet> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ConfigSet.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<ConfigServerSet> getConfigServerSets() {
        return configServerSets;
    }
}
