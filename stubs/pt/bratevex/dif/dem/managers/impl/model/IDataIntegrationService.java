/* Stand-in for the framework's IDataIntegrationService: the data set of the data integration fields. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.DataIntegrationField;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IDataIntegrationService {

    IDataSet<DataIntegrationField> getDataIntegrationFieldDataSet();
}
