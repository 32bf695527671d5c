/*
 * Fills the thisServer column with "true" when the row's Server has the same id as this node's
 * Server object from ServerManager, otherwise "false". It returns "false" when that object is null
 * or when ServerManagerException is thrown.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.servermanager.ServerManager;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.utils.config.ConfigurationException;

public class ThisServerCalc extends AbstractCalcField {

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) throws ConfigurationException {
        Server server = (Server) record;
        
        try {
            Server thisServerNode = (Server) ServerManager.getInstance().getServerNode().getServerManagementObject();
            // Comparison uses the current node's id, so the row's own id must be non-null only
            // when the node object exists.
            return thisServerNode != null && thisServerNode.getId().equals(server.getId()) ? "true" : "false";
        } catch (ServerManagerException e) {
            e.printStackTrace();
            return "false";
        }        
    }
}
