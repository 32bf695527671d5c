/* Stand-in for the framework's Configuration: one key of a configuration node with its value (text over 4000 characters goes to valueXL); table DIF.CONFIGURATION. */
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
@Table(name = "CONFIGURATION", schema = "DIF")
public class Configuration {

    /** Attribute paths reached from a configuration; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public ConfigNode.Path configNode() {
            return new ConfigNode.Path(prefix + "configNode.");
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

    @Column(name = "`KEY`", length = 500)
    private String key;

    @Column(name = "`VALUE`", length = 4000)
    private String value;

    @Column(name = "VALUE_XL", length = 1000000)
    private String valueXL;

    @ManyToOne
    @JoinColumn(name = "CONFIG_NODE_ID")
    private ConfigNode configNode;

    public static IDataSet<Configuration> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Configuration.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueXL(String valueXL) {
        this.valueXL = valueXL;
    }

    public void setConfigNode(ConfigNode configNode) {
        this.configNode = configNode;
    }
}
