/* Stand-in for the framework's data integration service: the repository's data set of DIF.DATAINTEGRATIONFIELD. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.DataIntegrationField;
import pt.bratevex.dif.model.dataset.IDataSet;

public class DataIntegrationServiceImpl implements IDataIntegrationService {

    public IDataSet<DataIntegrationField> getDataIntegrationFieldDataSet() {
        return DataIntegrationField.getDataSetInstance();
    }
}
