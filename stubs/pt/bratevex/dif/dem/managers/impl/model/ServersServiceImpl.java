/* Stand-in for the framework's servers service: data sets over DIF.SERVER, DIF.SERVERMESSAGE and DIF.SERVERACTIVITYLOG. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerActivityLog;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerMessage;
import pt.bratevex.dif.model.dataset.IDataSet;

public class ServersServiceImpl implements IServersService {

    @Override
    public IDataSet<Server> getServerDataSet() {
        return DIFRepositoryFactory.getDataSetInstance(Server.class);
    }

    @Override
    public IDataSet<ServerMessage> getServerMessageDataSet() {
        return DIFRepositoryFactory.getDataSetInstance(ServerMessage.class);
    }

    @Override
    public IDataSet<ServerActivityLog> getServerActivityLogDataSet() {
        return DIFRepositoryFactory.getDataSetInstance(ServerActivityLog.class);
    }
}
