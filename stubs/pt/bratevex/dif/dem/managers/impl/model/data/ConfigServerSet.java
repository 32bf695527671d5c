/* Stand-in for the framework's ConfigServerSet: links a configuration set to a server (by its UID), one link per server being its default; table DIF.CONFIGSERVERSET. */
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
@Table(name = "CONFIGSERVERSET", schema = "DIF")
public class ConfigServerSet {

    /** Attribute paths reached from a server link; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String SERVERUID() {
            return prefix + "serverUid";
        }

        public String ISDEFAULT() {
            return prefix + "isDefault";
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

    @Column(name = "SERVER_UID")
    private String serverUid;

    @Column(name = "IS_DEFAULT")
    private boolean isDefault;

    @ManyToOne
    @JoinColumn(name = "CONFIG_SET_ID")
    private ConfigSet configSet;

    public static IDataSet<ConfigServerSet> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ConfigServerSet.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setConfigSet(ConfigSet configSet) {
        this.configSet = configSet;
    }
}
