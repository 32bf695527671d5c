/* Stand-in for the framework's IErrorLoggingService: the error log, as a data set over the repository. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.ErrorLog;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IErrorLoggingService {

    IDataSet<ErrorLog> getErrorLogDataSet();
}
