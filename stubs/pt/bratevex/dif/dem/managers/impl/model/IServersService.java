/* Stand-in for the framework's IServersService: the server nodes, their messages and activity, as data sets over the repository. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerActivityLog;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerMessage;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IServersService {

    IDataSet<Server> getServerDataSet();

    IDataSet<ServerMessage> getServerMessageDataSet();

    IDataSet<ServerActivityLog> getServerActivityLogDataSet();
}
