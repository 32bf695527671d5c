/* Stand-in for the framework's IAccessLogService: the access log, as a data set over the repository. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.AccessLog;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IAccessLogService {

    IDataSet<AccessLog> getAccessLogDataSet();
}
