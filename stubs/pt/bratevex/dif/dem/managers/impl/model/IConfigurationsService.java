/* Stand-in for the framework's IConfigurationsService: the data sets of the configurations store. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.ConfigNode;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigServerSet;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSet;
import pt.bratevex.dif.dem.managers.impl.model.data.Configuration;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IConfigurationsService {

    IDataSet<ConfigSet> getConfigSetDataSet();

    IDataSet<ConfigServerSet> getConfigServerSetDataSet();

    IDataSet<ConfigNode> getConfigNodeDataSet();

    IDataSet<Configuration> getConfigurationDataSet();
}
