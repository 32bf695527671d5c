/* Stand-in for the framework's error logging service: a data set over DIF.ERRORLOG. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.ErrorLog;
import pt.bratevex.dif.model.dataset.IDataSet;

public class ErrorLoggingServiceImpl implements IErrorLoggingService {

    @Override
    public IDataSet<ErrorLog> getErrorLogDataSet() {
        return DIFRepositoryFactory.getDataSetInstance(ErrorLog.class);
    }
}
