/* Stand-in for the framework's configurations service: the repository's data sets of its configuration tables. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.ConfigNode;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigServerSet;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSet;
import pt.bratevex.dif.dem.managers.impl.model.data.Configuration;
import pt.bratevex.dif.model.dataset.IDataSet;

public class ConfigurationsServiceImpl implements IConfigurationsService {

    public IDataSet<ConfigSet> getConfigSetDataSet() {
        return ConfigSet.getDataSetInstance();
    }

    public IDataSet<ConfigServerSet> getConfigServerSetDataSet() {
        return ConfigServerSet.getDataSetInstance();
    }

    public IDataSet<ConfigNode> getConfigNodeDataSet() {
        return ConfigNode.getDataSetInstance();
    }

    public IDataSet<Configuration> getConfigurationDataSet() {
        return Configuration.getDataSetInstance();
    }
}
