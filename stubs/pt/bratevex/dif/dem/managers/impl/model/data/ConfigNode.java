/* Stand-in for the framework's ConfigNode: the node of a configuration set that holds the values of one configuration path; table DIF.CONFIGNODE. */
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

@Entity
@Table(name = "CONFIGNODE", schema = "DIF")
public class ConfigNode {

    /** The node's own attributes. */
    public enum Fields {
        ID("id"), NODEPATH("nodePath");

        private final String name;

        Fields(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Attribute paths reached from a node; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String NODEPATH() {
            return prefix + "nodePath";
        }

        public ConfigSet.Path configSet() {
            return new ConfigSet.Path(prefix + "configSet.");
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

    @Column(name = "NODE_PATH", length = 1000)
    private String nodePath;

    @ManyToOne
    @JoinColumn(name = "CONFIG_SET_ID")
    private ConfigSet configSet;

    public static IDataSet<ConfigNode> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ConfigNode.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public void setConfigSet(ConfigSet configSet) {
        this.configSet = configSet;
    }
}
