/*
 * Backs an admin stage for configuration sets: it answers the page's AJAX grid requests and
 * handles its two form submits. Each handler reads the injected request parameters, queries or
 * changes the data sets exposed by configsDB, and scopes its work to the current server through
 * getServerUID(). The handlers that write open a repository transaction and commit it only when
 * none was active before, so an enclosing transaction keeps control of the commit. The machine ID
 * handlers never touch the repository; they store a pending machine ID in DIFStartupConfiguration
 * and persist it with updateConfig().
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigNode;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigServerSet;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSet;
import pt.bratevex.dif.dem.managers.impl.model.data.Configuration;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
        name = "Configuration Sets",
		service="configservice"
)
@View(target = "internal/admin/ConfigurationsAdmin.jsp")
@Callback
public class ConfigurationsAdmin extends AbstractConfigurationsStage {

    /**
     * Picks the node whose configurations are listed; in moveAllNodes it limits the move to that
     * one node and wins over nodeNameFilter.
     */
    @Parameter
    protected Long configNodeID;

    /**
     * The set most handlers act on; when it is null those handlers return null, false or a failed
     * response without querying the repository.
     */
    @Parameter
    protected Long configSetID;

    /**
     * Target set for moveAllNodes, which does nothing unless both this and configSetID are given.
     */
    @Parameter
    protected Long destinationConfigSetID;

    /**
     * Validation results for the form-linked parameters; both submit handlers act only when it
     * holds no errors.
     */
    @InjectParameterErrors
    protected ParameterErrors errors;

    /**
     * Required only for serverUIDForm; execute() prefills it with the pending machine ID so the
     * form shows it.
     */
    @Parameter (constraints = "required", linkToForm="serverUIDForm")
    protected String machineID;

    /**
     * Applied as a LIKE filter in the nodes grid and as a case-insensitive substring match in
     * moveAllNodes.
     */
    @Parameter (linkToForm="nodesFilterForm")
    protected String nodeNameFilter;

    /**
     * Stored as both the name and the description of the new set; limited to 500 characters by its
     * constraint.
     */
    @Parameter (constraints = "required,maxSize=500", linkToForm="newSetForm")
    protected String setName;

    @OnAJAX ("cancelMachineIDChange")
    public Boolean cancelMachineIDChange() {

        // An empty string replaces any pending machine ID, and updateConfig() then persists the
        // change.
        DIFStartupConfiguration.setNewMachineIDForConfigurationsToApply("");
        DIFStartupConfiguration.updateConfig();

        return true;

    }

    /**
     * Returns true only when configSetID is linked to this server and that link was not already
     * the default; otherwise nothing is changed and false is returned.
     */
    @OnAJAX ("changedefault")
    public Boolean changeDefaultSet () throws DataSetException {
        boolean result = false;

        if (configSetID != null) {

            // openTransaction() reports whether a transaction was already active; the commit at
            // the end runs only when it was not, leaving an outer transaction to its owner.
            boolean wasActive = DIFRepositoryFactory.openTransaction();

            // Null when the set is not linked to this server, which leaves the result false.
            ConfigServerSet serverSet = configsDB.getConfigServerSetDataSet().query()
                    .equals ("serverUid", getServerUID())
                    .equals (ConfigServerSet.FK().configSet().ID(), configSetID.toString())
                    .singleValue();

            if (serverSet != null && ! serverSet.isIsDefault()) {

                // Change the default set for current identifier
                StringBuffer hql = new StringBuffer();
                // The bulk update clears the default flag on every link of this server before the
                // chosen link is flagged, so the server ends with one default; doing it in the
                // other order would clear the new default too.
                hql.append ("update " + ConfigServerSet.class.getSimpleName());
                hql.append ("   set isDefault = false");
                hql.append (" where serverUid = :serverUid");

                DIFRepositoryFactory.getSession().createQuery (hql.toString())
                        .setParameter ("serverUid", getServerUID()).executeUpdate();

                serverSet.setIsDefault (true);

                configsDB.getConfigServerSetDataSet().update (serverSet);

                result = true;

            }

            if (!wasActive) {
                DIFRepositoryFactory.getSession().getTransaction().commit();
            }

        }

        return result;
    }

    /**
     * The form field gets the pending new machine ID, while the page receives the configured
     * machine ID as the stage result "machineID".
     */
    @Execute
    public void execute () {

        this.machineID = DIFStartupConfiguration.getNewMachineIDForConfigurationsToApply();
        context.addStageResult ("machineID", DIFStartupConfiguration.getMachineIDForConfigurations());

    }

    /**
     * Grid of the configurations in configNodeID, sorted by key; returns null when no node is
     * given.
     */
    @OnAJAX ("configs")
    public IJSONResponse getConfigsForNode () {
        if (configNodeID == null) return null;

        JSONResponseDataSetGrid<Configuration> response = new JSONResponseDataSetGrid<Configuration> (configsDB.getConfigurationDataSet(), "id", "key");
        response.setHandleRESTActions (true, false, true, true, null);

        // On a PUT, a value longer than 4000 characters moves to valueXL and value is nulled; a
        // 5000-character string lands in valueXL, while "abc" stays in value with valueXL null. A
        // blank value takes the second branch and is kept as sent.
        if (context.getRequest().getRestAction() == RESTAction.PUT) {

            // Create or update record
            Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
            String value = params.get ("value");

            // Add value to XL column if necessary
            if (StringUtils.isNotBlank (value) && value.length() > 4000) {
                params.put ("valueXL", value);
                params.put ("value", null);
            } else {
                params.put ("valueXL", null);
                params.put ("value", value);
            }

        }

        response.addCalculatedField ("value", new NVL ("value", "valueXL", ""));
        // The node filter keeps the grid to the configurations of configNodeID.
        response.addFilter (new Filter (Configuration.FK().configNode().ID(), FilterType.EQUALS, configNodeID.toString()));

        response.addDefaultSort (new Sort (SortMode.ASCENDING, "key"));

        return response;
    }

    @OnAJAX ("detachSetFromServer")
    public JSONResponse getDetachSetFromServer() throws DataSetException {
        JSONResponse response = new JSONResponse (false);

        if (configSetID != null) {

            boolean wasActive = DIFRepositoryFactory.openTransaction();

            // Looks up the link between this server and the set; only that link is removed, never
            // the set itself or its links to other servers.
            ConfigServerSet configServerSetToDelete = configsDB.getConfigServerSetDataSet().query()
                    .equals ("serverUid", getServerUID())
                    .equals (ConfigServerSet.FK().configSet().ID(), configSetID.toString())
                    .singleValue();

            if (configServerSetToDelete != null) {

                boolean isDefaultSet = configServerSetToDelete.isIsDefault();

                //check if this is the default set in case then don't allow to detach
                if (isDefaultSet) {
                    response = new JSONResponse (false, stageMessages.get("cannotDeleteSetIsDefaultSet"));
                }   else {
                    //detach the set
                    configsDB.getConfigServerSetDataSet().delete (configServerSetToDelete.getId().toString());

                    // Detached
                    response = new JSONResponse (true);
                }

            }

            if (! wasActive) {
                DIFRepositoryFactory.getSession().getTransaction().commit();
            }

        }

        return response;
    }

    @OnAJAX ("linkedServers")
    public IJSONResponse getLinkedServersForSet() {
        if (configSetID == null) return null;

        JSONResponseDataSetGrid<ConfigServerSet> response = new JSONResponseDataSetGrid<ConfigServerSet> (configsDB.getConfigServerSetDataSet(), "id", "serverUid");
        response.setHandleRESTActions (true, false, false, false, null);
        response.addFilter (new Filter (ConfigNode.FK().configSet().ID(), FilterType.EQUALS, configSetID.toString()));

        response.addDefaultSort (new Sort (SortMode.ASCENDING, "serverUid"));

        return response;
    }

    @OnAJAX ("nodes")
    public IJSONResponse getNodesForSet() {
        if (configSetID == null) return null;

        JSONResponseDataSetGrid<ConfigNode> response = new JSONResponseDataSetGrid<ConfigNode> (configsDB.getConfigNodeDataSet(), "id", "nodePath");
        response.setHandleRESTActions (true, false, false, true, null);

        response.addCalculatedField ("configsCount", new ConfigsCountCalc());

        response.addCalculatedField ("actions", new AbstractActionCalcField() {
                @Override
                protected List<String> getActions(Object record) throws ConfigurationException {

                    ConfigNode configNode = (ConfigNode) record;

                    ArrayList<String> list = new ArrayList<String>();
                    // The action column holds one link per node that calls the page's moveNode
                    // script with the node id.
                    list.add ("<a href='javascript:moveNode(" + configNode.getId().toString() + ");'>" + stageMessages.get ("move") + "</a>");

                    return list;
                }
            }
        );
        response.addFilter (new Filter (ConfigNode.FK().configSet().ID(), FilterType.EQUALS, configSetID.toString()));

        // The path filter is added only for a non-blank nodeNameFilter; otherwise every node of
        // the set is listed.
        if (StringUtils.isNotBlank (nodeNameFilter)) {
            response.addFilter (new Filter ("nodePath", FilterType.LIKE, nodeNameFilter));
        }

        response.addDefaultSort (new Sort (SortMode.ASCENDING, "nodePath"));

        return response;
    }

    @OnAJAX("otherSets")
    public IJSONResponse getOtherSets() throws DataSetException {

        JSONResponseDataSetGrid<ConfigSet> response = new JSONResponseDataSetGrid<ConfigSet>(
            configsDB.getConfigSetDataSet(),
            "id",
            "name"
        );

        response.setHandleRESTActions (true, false, false, true, null);
        response.addCalculatedField ("linkedServers", new LinkedServersCalc());
        response.addCalculatedField ("nodesCount", new NodesCountCalc (false));

        //Used for the attach to server action
    	if (context.getRequest().getRestAction() == RESTAction.DELETE) {
    	
    		Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
    		String setID = params.get ("id");
    		
    		ConfigSet set=null;
    		if (StringUtils.isNotBlank(setID)) {
    			set = configsDB.getConfigSetDataSet().get(setID);
    		}
    		
    		if(set!=null){
    			ConfigServerSet linkedServerSet = configsDB.getConfigServerSetDataSet().query()
    			        .equals ("serverUid", getServerUID())
    			        .equals (ConfigServerSet.FK().configSet().ID(), set.getId().toString())
    			        .singleValue();
    			// An existing link is left as is, and the response still reports success; an
    			// unknown or blank id reports failure.
    			if (linkedServerSet == null) {
    			ConfigServerSet newServerSet = new ConfigServerSet();
        	    newServerSet.setServerUid (getServerUID());
        	    newServerSet.setConfigSet (set);
        	    newServerSet = configsDB.getConfigServerSetDataSet().insert (newServerSet);       
    			}
    			response.setActionResponse(new RESTfullResponse(true, null));
    		} else {
    			response.setActionResponse(new RESTfullResponse(false, null));
    		}
    		
        }

        // Add left join condition to the set server join table
        response.addJoin (ConfigSet.FK().configServerSets(), JoinType.LEFT_OUTER_JOIN);

        // The OR filter keeps rows where the joined link is missing or belongs to a different
        // server.
        response.addFilterSet (ConditionOperator.OR)
                .isNull (ConfigSet.FK().configServerSets().SERVERUID())
                .notEquals (ConfigSet.FK().configServerSets().SERVERUID(), getServerUID());

        response.addDefaultSort (new Sort (SortMode.ASCENDING, "name"));

        return response;
    
    }
    
    @OnAJAX ("sets")
    public IJSONResponse getSets() throws DataSetException {

        // The isDefault column of the joined server link comes along with id and name, which is
        // why the join is added.
        JSONResponseDataSetGrid<ConfigSet> response = new JSONResponseDataSetGrid<ConfigSet> (
        	configsDB.getConfigSetDataSet(),
            "id", "name", ConfigSet.FK().configServerSets().ISDEFAULT()
        );
        
        response.addJoin (ConfigSet.FK().configServerSets(), JoinType.LEFT_OUTER_JOIN);

        response.setHandleRESTActions (true, true, true, true, null);

        if (context.getRequest().getRestAction() == RESTAction.DELETE) {
        	
        	boolean wasActive = DIFRepositoryFactory.openTransaction();
        	
        	Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
    		String setID = params.get ("id");

        	RESTfullResponse actionresponse = new RESTfullResponse(false, null);
    		if (StringUtils.isNotBlank(setID)) {
    			
    			//Check if the set is linked with the current server before deleting
    			ConfigServerSet configServerSetToDelete = configsDB.getConfigServerSetDataSet().query()
    			.equals("serverUid",getServerUID())
    			.equals(ConfigServerSet.FK().configSet().ID(),setID).singleValue();
    				    			
    			// A set not linked to this server is never deleted, and the failure response
    			// prepared above is kept.
    			if (configServerSetToDelete!=null) {
    				
    				boolean hasNodes = configsDB.getConfigNodeDataSet().query().equals(ConfigNode.FK().configSet().ID(), setID).count() > 0L;
    	   			// The default check counts links on every server, not just this one, so a set
    	   			// that is the default anywhere blocks the delete.
    	   			boolean isDefaultSet = configsDB.getConfigServerSetDataSet().query().equals(ConfigServerSet.FK().configSet().ID(), setID).equals("isDefault","true").count() > 0L;
    	   			// Nodes are checked first, so a set that has nodes and is also a default
    	   			// reports cannotDeleteSetHasNodes.
    	   			if(hasNodes) { //there are nodes
	    				actionresponse = new RESTfullResponse(stageMessages.get("cannotDeleteSetHasNodes"), false, null);
	    			} else if (isDefaultSet) {
	    				actionresponse = new RESTfullResponse(stageMessages.get("cannotDeleteSetIsDefaultSet"), false, null);
	    			}	else {
	    		
			    		//Delete all references to other servers
	   	   				int deletedRecords = DIFRepositoryFactory.getSession().createQuery(
	   	   						"delete from " +
								ConfigServerSet.class.getSimpleName()+
								" where " + ConfigServerSet.FK().configSet().ID() + " = :setID")
	   	   						.setParameter("setID", Long.valueOf(setID.trim())).executeUpdate();
	    			
	    			
	   	   				//Delete set itself
	    				configsDB.getConfigSetDataSet().delete (setID);
	    				
	    				// deletedRecords counts the links removed, which includes this server's
	    				// own link.
	    				DIFLogger.getLogger().debug("Deleted the set "+setID+" from "+deletedRecords+" servers.");
	    				actionresponse = new RESTfullResponse(true, null);	    				
	    			}
    			}
    		}    		
        	response.setActionResponse(actionresponse);

            if (! wasActive) {
                DIFRepositoryFactory.getSession().getTransaction().commit();
            }

        } else {

	        // For any other request the grid is limited to sets linked to this server, with
	        // computed server, node count and default columns.
	        response.addCalculatedField ("linkedServers", new LinkedServersCalc());
	        response.addCalculatedField ("nodesCount", new NodesCountCalc());
	        response.addCalculatedField ("default", new DefaultSetCalc(stageMessages));
	        response.addFilter (new Filter (ConfigSet.FK().configServerSets().SERVERUID(), FilterType.EQUALS, getServerUID()));
	        response.addDefaultSort (new Sort (SortMode.ASCENDING, "name"));

        }
        
        return response;
    }

    @OnAJAX ("moveAllNodes")
    public Boolean moveAllNodes () throws DataSetException {
        boolean result = false;

        if (configSetID != null && destinationConfigSetID != null) {

            boolean wasActive = DIFRepositoryFactory.openTransaction();

            StringBuffer hql = new StringBuffer();
            hql.append ("update " + ConfigNode.class.getSimpleName());
            hql.append ("   set " + ConfigNode.FK().configSet().ID() + " = " + destinationConfigSetID.toString());
            hql.append (" where " + ConfigNode.FK().configSet().ID() + " = '" + configSetID.toString() + "'");

            String nodePathFilter = null;

            // Filter by nodeID or nodeNameFilter
            if (configNodeID != null) {
                hql.append ("   and id = " + configNodeID);
            } else if (StringUtils.isNotBlank (nodeNameFilter)) {
                hql.append ("   and lower(nodePath) like :nodePathFilter");
                // The filter is lowercased and wrapped in wildcards to match lower(nodePath);
                // "Mail" becomes "%mail%" and matches "app/mailer".
                nodePathFilter = "%" + nodeNameFilter.toLowerCase() + "%";
            }

            int movedNodes;
            // Only the filtered query declares :nodePathFilter, so the parameter is bound on that
            // path alone.
            if (nodePathFilter != null) {
                movedNodes = DIFRepositoryFactory.getSession().createQuery (hql.toString())
                        .setParameter ("nodePathFilter", nodePathFilter).executeUpdate();
            } else {
                movedNodes = DIFRepositoryFactory.getSession().createQuery (hql.toString()).executeUpdate();
            }

            DIFLogger.getLogger().debug ("Moved " + movedNodes + " nodes from set " + configSetID + " to set " + destinationConfigSetID);

            result = true;

            if (!wasActive) {
                DIFRepositoryFactory.getSession().getTransaction().commit();
            }

        }

        return result;
    }

    @OnAJAXSubmit ("newSetForm")
    protected void submitNewSet () throws DataSetException {

        if (!errors.hasErrors()) {
            boolean wasActive = DIFRepositoryFactory.openTransaction();

            ConfigSet newSet = new ConfigSet();
            newSet.setName (setName);
            newSet.setDescription (setName);           
            newSet = configsDB.getConfigSetDataSet().insert (newSet);

            ConfigServerSet newServerSet = new ConfigServerSet();
            newServerSet.setServerUid (getServerUID());
            newServerSet.setConfigSet (newSet);
            newServerSet = configsDB.getConfigServerSetDataSet().insert (newServerSet);

            if (! wasActive) {
                DIFRepositoryFactory.getSession().getTransaction().commit();
            }

        }

    }

    @OnAJAXSubmit ("serverUIDForm")
    public boolean submitServerUIDForm () {

        if (!errors.hasErrors()) {

            DIFStartupConfiguration.setNewMachineIDForConfigurationsToApply(this.machineID);
            DIFStartupConfiguration.updateConfig();

            return true;
        }

        return false;
    }

}
