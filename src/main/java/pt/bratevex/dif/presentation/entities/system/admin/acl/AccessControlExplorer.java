/*
 * Serves the administrators' access control screen through AJAX handlers. These list groups, build
 * a provider and application tree, list the services and stages a group can still be granted,
 * grant and revoke access, and show a group's current grants. The parameter fields groupID,
 * selectedItem and namefilter choose what each handler reads or changes. Entities go to the client
 * as TYPE:entityID strings built by calculated fields and return in the id parameter, where they
 * are split on the colon and turned into an Entity constant. Tree node ids use the form
 * providerID:appID, which selectedItem later splits the same way.
 */
package pt.bratevex.dif.presentation.entities.system.admin.acl;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IAuthorizationManager;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.ACLEntry;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.usergroups.LDAPGroupNameCalcField;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.utils.identity.GroupBean;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name = "User Explorer",
		service = "accesscontrolservice"
	)
@View(target = "internal/admin/AccessControlExplorer.jsp")
@AccessControl(groups={"Administrators"})
@Callback
public class AccessControlExplorer {
	
	// Process key handed to GenericServerProcessWorker, together with the session, when a group
	// cache refresh is started.
	private final String REFRESH_GROUP_CACHE_PROCESS_ID = "refreshGroupCacheProcessID";
	
	@Inject
	protected IAuthorizationManager authorizationManager;
	
	@Context
	protected IDIFContext context;
	
	@Inject	
	protected IDEMManager demManager;
	
	@Parameter
	protected String groupID;
	
	@Inject
	protected IIdentityManager identityManager;

	
	@Parameter(linkToForm="groupfilterform")
	protected String namefilter;

	
	@Parameter
	protected String selectedItem;
	
	// Grants the current group access to the entity named by the id parameter in TYPE:entityID
	// form; e.g. STAGE:userEdit gives type STAGE and entity userEdit. Only the text between the
	// first and second colon is used as the entity ID. Returns an empty string on success or when
	// no group is selected, otherwise the message of the authorization exception's cause.
	@OnAJAX("addCredencial")
	public String addCredential(	IDIFContext context){ 
		String result="";
		if(groupID != null)
			try {
				String id= context.getRequest().getParameter("id").toString();
				String type=id.split(":")[0];
				String aid=id.split(":")[1];
				// Entity.valueOf accepts only an exact constant name such as SERVICE or STAGE; any
				// other prefix throws an unchecked exception that this catch does not handle.
				authorizationManager.grantAccessToGroup(this.groupID, Entity.valueOf(type), aid, false);
			
			} catch (AuthorizationManagerException e) {
				return e.getCause().getMessage();
				
			}
		return result;
	}
	
	
	// Lists the entities of the application chosen in the tree (selectedItem is providerID:appID),
	// leaving out those the group already holds enabled access to. With no selection an empty grid
	// is returned.
	@OnAJAX("addCredentialsList")
	public IJSONResponse getCredentialsForSelection(IDIFContext context) throws ConfigurationException{
		JSONResponseGrid result = new JSONResponseGrid(context);
				
		if (selectedItem != null) {
			String[] fields = new String[] { "id","name", "typeCalc"};
			String provID =selectedItem.split(":")[0];
			String appID = selectedItem.split(":")[1];
			List<IEntity> entities = getEntities(provID,appID,this.groupID);
			// The id column is replaced by the TYPE:entityID value that addCredential later
			// parses, and typeCalc shows SERVICE or STAGE.
			result.addCalculatedField("typeCalc", new AddCredentialTypeCalc());
			result.addCalculatedField("id", new AddCredentialIdCalc());
			result.setRecords(entities, "id", fields);
			result.setTotalRecords(entities.size());
			
		}

		return result;

	}
	
		
	// Builds one node per provider, with one child for each of its applications that has at least
	// one service or stage. A provider with no such application still appears, with no children.
	// The null group skips the ACL filter, so the check only asks whether the application has any
	// entities.
	public List<TreeItemDefinition> getCredentialsTreeItems() {
		
		List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();
	
		for (IProvider p : this.demManager.getProviders().values()) {
				TreeItemDefinition item = new TreeItemDefinition(p.getID(), p.getName());
				for (IApplication a : this.demManager.getApplications(p).values()){
					List<IEntity> entities = getEntities(p.getID(),a.getID(), null);
					if(!entities.isEmpty()){
						String id=p.getID()+":"+a.getID();
						item.getItems().add(
								new TreeItemDefinition(id,a.getName()));
					}
				}			
			items.add(item);
		}
		
		
		// Only the application children are sorted, case-insensitively by title; providers keep
		// the order of the DEM manager's map.
		for (TreeItemDefinition item : items){
			Collections.sort(item.getItems(),new Comparator<TreeItemDefinition>(){
				@Override
				public int compare(TreeItemDefinition o1, TreeItemDefinition o2) {			
					return o1.getTitle().toLowerCase().compareTo(o2.getTitle().toLowerCase());
				}
				
			});
		}
		
		
		return items;
	}
	
	

	
	// Collects every service of the application, each followed by its stages. When a group is
	// given, it then removes each service or stage that has an enabled ACL entry for the current
	// group. Removal uses List.remove(Object), so it depends on the DEM manager returning objects
	// equal to those gathered here; an entry whose entity is not in the list leaves the list
	// unchanged.
	private List<IEntity> getEntities(String providerID, String appID, String groupID) {
		
		List<IEntity> entities = new ArrayList<IEntity>();
	
		IApplication app=this.demManager.getProvider(providerID).getApplications().get(appID);
			for(IService s:app.getServices().values()){
				entities.add(s);
				for(IStage st :s.getStages().values()){
					entities.add(st);
				}
			}
			if(StringUtils.isNotBlank(groupID)){
				List<ACLEntry>  acls = authorizationManager.findACLEntriesByGroup(this.groupID);
				for (ACLEntry acl : acls){
					if (acl.getEntityType()==Entity.SERVICE && acl.isEnabled() )
							entities.remove(this.demManager.getService(acl.getEntityID()));
					if(acl.getEntityType()==Entity.STAGE && acl.isEnabled()	)
							entities.remove(this.demManager.getStage(acl.getEntityID()));
					
				}
			}
		return entities;
	}
	
	
	// Row id for the selection grid: SERVICE:id or STAGE:id, the form addCredential splits and
	// passes to Entity.valueOf.
	public class AddCredentialIdCalc extends AbstractCalcField {

		public String getOrderByField() {
			return null;
		}

		public String getValue(Object record, String calcFieldID) {
			IEntity entity = (IEntity) record;
			if (entity instanceof IService) {
				return "SERVICE:" + entity.getID();
			} else if(entity instanceof IStage){
				return "STAGE:" + entity.getID();
			}
			else{
			
				return "Error: neither stage nor service.";

			}
		}
	}
	
	public class AddCredentialTypeCalc extends AbstractCalcField {

		public String getOrderByField() {
			return null;
		}

		public String getValue(Object record, String calcFieldID) {
			IEntity entity = (IEntity) record;
			if (entity instanceof IService) {
				return "SERVICE";
			} else if(entity instanceof IStage){
				return "STAGE";
			}
			else{
			
				return "Error: neither stage nor service.";

			}
		}
	}
	
	// Application column of the group ACL grid, reached through the service or through the stage's
	// service; an entry whose entity is no longer known gets an error text. The DEM manager is
	// looked up from the IoC registry when each instance is created.
	public class CredentialAppCalc extends AbstractCalcField {

		IDEMManager demMan = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(
				IDEMManager.class);

		public String getOrderByField() {
			return null;
		}

		public String getValue(Object record, String calcFieldID) {
			ACLEntry aclEntry = (ACLEntry) record;
			if (aclEntry.getEntityType() == Entity.SERVICE) {
				IService service =this.demMan.getService(aclEntry.getEntityID());
				if(service!=null)
					return this.demMan.getService(aclEntry.getEntityID()).getApplication().getName();
				else return "Error: neither a service nor a stage.";
			} else if(aclEntry.getEntityType()==Entity.STAGE){
				IStage stage = this.demMan.getStage(aclEntry.getEntityID());
				if(stage==null){
					return "Error: neither a service nor a stage.";
				
				}
				return stage.getService().getApplication().getName();
			}
			else{
			
				return "Error: neither a service nor a stage.";

			}
		}
	}
	
	// Description column: "Service: Name" for a service grant, "Service: ServiceName [StageName]"
	// for a stage grant, and an error text otherwise.
	public class CredentialDescCalc extends AbstractCalcField {
		IDEMManager demMan = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(
				IDEMManager.class);
		
		public String getOrderByField() {
			return null;
		}

		public String getValue(Object record, String calcFieldID) {
			ACLEntry aclEntry = (ACLEntry) record;
			if (aclEntry.getEntityType() == Entity.SERVICE) {
				IService service = this.demMan.getService(aclEntry.getEntityID());
				if(service!= null)
				return "Service: "+this.demMan.getService(aclEntry.getEntityID()).getName();
				else return "Error: neither a service nor stage.";
			}
			else if(aclEntry.getEntityType()==Entity.STAGE){
				IStage stage = this.demMan.getStage(aclEntry.getEntityID());
				if(stage!=null ){
					 String serviceName=stage.getService().getName();
					return "Service: "+serviceName+" ["+stage.getName()+"]";
				}
				else return "Error: neither a service nor stage.";

			}
			else{
				return "Error: neither a service nor stage.";

			}
		}
	}
	// Row id for the ACL grid, built from the entry's type and entity ID, which the DELETE branch
	// of getGroupACLs splits apart again.
	public class CredentialIDCalc extends AbstractCalcField {
		
		public String getOrderByField() {
			return null;

			
		}

		public String getValue(Object record, String calcFieldID) {
			
				ACLEntry aclEntry = (ACLEntry) record;
				return aclEntry.getEntityType().toString()+":"+aclEntry.getEntityID();
		}
		
	}
	
	
	// Returns null when no group is selected. A DELETE request revokes the grant named by the id
	// parameter and answers with an empty grid; any other request lists the group's grants.
	@OnAJAX("groupacls")
	public IJSONResponse getGroupACLs() throws ConfigurationException{
		 JSONResponseGrid response= null;
		 if(StringUtils.isNotBlank(this.groupID)){
		     if (context.getRequest().getRestAction()==RESTAction.DELETE){
		    	 response = new JSONResponseGrid();
		    	 String id= context.getRequest().getParameter("id").toString();
		    	 String type=id.split(":")[0];
		    	 String aid=id.split(":")[1];
		    	 this.authorizationManager.revokeAccessFromGroup(this.groupID, Entity.valueOf(type), aid);
		     }
		     else
		     {
		    	String[] fields = new String[] {"applicationCalc","entityCalc","readonlyCalc", "id"};
		    	 response = new JSONResponseGrid();		    	
		    	
				List<ACLEntry> acls = this.authorizationManager.findACLEntriesByGroup(this.groupID);
				 
				 // The list is pruned in place through the iterator, keeping only enabled SERVICE
				 // or STAGE entries whose entity still exists. For example, a disabled stage
				 // grant, a grant on another entity type, or a grant for a removed service is
				 // dropped.
				 ListIterator<ACLEntry> aclsIterator = acls.listIterator();
				 IDEMManager demMan = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
				 while (aclsIterator.hasNext())	{				 
					 ACLEntry acl = aclsIterator.next();
					 if(acl.getEntityType() == Entity.SERVICE || acl.getEntityType()== Entity.STAGE){
						 if (acl.isEnabled()){
								 if(acl.getEntityType() == Entity.SERVICE){
									 if(demMan.getService(acl.getEntityID())==null)  
										 aclsIterator.remove();
								
								 }
								 else if(acl.getEntityType()== Entity.STAGE){
									 if(demMan.getStage(acl.getEntityID())==null)
										 aclsIterator.remove();
								 }
						
					     } 
						 else	
							aclsIterator.remove();
					 
					 }
						
					
					else  aclsIterator.remove();
				}

				 response.addCalculatedField("id", new CredentialIDCalc());
				 response.addCalculatedField("applicationCalc", new CredentialAppCalc());
				 response.addCalculatedField("entityCalc", new CredentialDescCalc());
				 response.setRecords(acls, "id", fields);
				 // The total is taken after pruning, so it counts only the rows shown.
				 response.setTotalRecords(acls.size());
		     }
		
		 }
		 return response;
	}

	// Serves the groups grid from the identity cache. When namefilter is set, a row matches if its
	// id, name or description is like the filter, and the name column is rendered by
	// LDAPGroupNameCalcField.
	@OnAJAX("groups")
	public IJSONResponse getGroups() throws IdentityManagerException, DataSetException {

		JSONResponseDataSetGrid<GroupBean> response = new JSONResponseDataSetGrid<GroupBean>(IdentityManagerCache.getGroupsCache(false));
		if(StringUtils.isNotBlank(namefilter)){
			response.addFilterSet(ConditionOperator.OR)
					.like("id",this.namefilter)
					.like("name", this.namefilter)
					.like("description", this.namefilter);
			
		}
		response.addCalculatedField("name", new LDAPGroupNameCalcField());
		return response;
	}
	
	/**
	 * Refresh group cache AJAX call to reload all groups
	 * @return the server process result
	 */
	@OnAJAX("refreshGroupCache")
	public ServerProcessResult refreshGroupCache() {
		// The process is marked ended when the reload returns. If it is interrupted, the stack
		// trace is printed, the process is marked ended and the interrupt flag is restored.
		IServerProcessExecutor processExecutor = new IServerProcessExecutor() {
			
			@Override
			public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {
				try {
					IdentityManagerCache.triggerBackgroundGroupsReload(true);
					worker.setProcessEnded();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					worker.setProcessEnded();
					Thread.currentThread().interrupt();
				}
				
			}
		};
		IDIFSession session=this.context.getSession();
		// The worker runs the executor under this session and REFRESH_GROUP_CACHE_PROCESS_ID, and
		// its result is returned to the client.
		return GenericServerProcessWorker.getInstance(processExecutor, session, REFRESH_GROUP_CACHE_PROCESS_ID, null, true).getResultAndCleanupAfterFinish();
		
		
	}
	
	
}
