/* Stand-in for the framework's access log service: a data set over DIF.ACCESSLOG. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.AccessLog;
import pt.bratevex.dif.model.dataset.IDataSet;

public class AccessLogServiceImpl implements IAccessLogService {

    @Override
    public IDataSet<AccessLog> getAccessLogDataSet() {
        return DIFRepositoryFactory.getDataSetInstance(AccessLog.class);
    }
}
