/*
 * Admin stage that lists, grants, changes and revokes access-control entries for one selected
 * entity, and supplies the entity tree to pick it from. The selected entity arrives in
 * selectedEntityID as "TYPE:id". getEntityACLs first applies any POST, PUT or DELETE from the grid
 * through the authorization manager. It then, where needed, rebuilds the grid from the entity's
 * own enabled entries plus those inherited from its service or application. ACLCalcField renders
 * each row's access, inherited and default columns, and to do so it reads the identity caches and
 * demManager.
 */
package pt.bratevex.dif.presentation.entities.system.admin.acl;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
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
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.utils.identity.GroupBean;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "User Explorer", service = "accesscontrolservice")
@View(target = "internal/admin/AccessControlExplorerServices.jsp")
@AccessControl(groups = { "Administrators" })
@Callback
public class AccessControlExplorerServices {

	// Renders the three calculated grid columns; entityType and entityID are the entity being
	// viewed and are compared with each row's owner to tell inherited rows apart.
	private class ACLCalcField extends AbstractCalcField {
	
		private final String			entityID;
		private final Entity			entityType;
		private final Map<String, String>	messages;
	
	
		public ACLCalcField(Map<String, String> messages, Entity entityType, String entityID) {
	
			super();
			this.messages = messages;
			this.entityType = entityType;
			this.entityID = entityID;
		}
	
	
		/**
		 * Builds an image tag from a spacer whose look comes from the CSS class; a disabled icon
		 * also gets the isDisabled class.
		 */
		private String getIcon(String iconClass, boolean disabled) {
	
			StringBuilder b = new StringBuilder();
	
	
			b.append("<img align=\"center\" src=\"img/spacer.gif\" width=\"22\" class=\"" + iconClass + " rightPad5");
	
			if (disabled) {
	
				b.append(" isDisabled");
			}
	
			b.append("\"/>");
	
			return b.toString();
		}
	
	
		public String getOrderByField() {
	
			return null;
		}
	
	
		/**
		 * Picks the output by calcFieldID ("access", "inherited" or "default") and returns null
		 * for any other column ID.
		 */
		public String getValue(Object record, String calcFieldID) throws ConfigurationException {
	
			ACLEntry acl = (ACLEntry) record;
			// A row is inherited when its owner differs from the viewed entity in type or ID, e.g.
			// an entry owned by a SERVICE while a STAGE is viewed.
			Boolean isInherited = acl.getEntityType() != entityType || !acl.getEntityID().equals(entityID);
			Boolean isDefault = acl.isDefault();
	
			if("access".equals(calcFieldID)){
				StringBuilder b = new StringBuilder();
	
				// Inherited rows are wrapped in a grey span that is closed after the owner text
				// below.
				if (isInherited) {
					b.append("<span class=\"greytext\">");
				}
	
				try {
					if (acl.isPublicAccess()) {
						b.append(getIcon("worldIcon", isInherited));
						b.append(messages.get("public"));
					} else if (acl.isUserACL()) {
						UserBean user = null;
	
						// Looks the user up in the identity cache; "Name (ID)" is shown only when
						// the cached name differs from the ID, otherwise the raw user ID from the
						// entry, which also covers users missing from the cache.
						user = (UserBean) IdentityManagerCache.getUsersCache(false).get(acl.getUserID());
	
						b.append(getIcon("userIcon", isInherited));
						b.append(messages.get("user") + ": ");
						if (user != null && !user.getUser().getID().equals(user.getUser().getName())) {
							b.append(user.getUser().getName());
							b.append(" (" + user.getUser().getID() + ")");
						} else {
							b.append(acl.getUserID());
						}
					} else if (acl.isGroupACL()) {
						GroupBean group = (GroupBean) IdentityManagerCache.getGroupsCache(false).get(acl.getGroupID());
						b.append(getIcon("groupIcon", isInherited));
						b.append(messages.get("group") + ": ");
						if (group != null && !group.getGroup().getID().equals(group.getGroup().getName())) {
							b.append(group.getGroup().getName());
							b.append(" (" + group.getGroup().getID() + ")");
						} else {
							b.append(acl.getGroupID());
						}
					}
				} catch (IdentityManagerException e) {
	
					e.printStackTrace();
				} catch (DataSetException e) {
	
					e.printStackTrace();
				}
	
				if (isInherited) {
					b.append(" | " + messages.get("inheritedfrom") + " ");
					// The owner icon class comes from the lowercased type name, e.g. SERVICE gives
					// "serviceIcon"; the label falls back from business node name to name to ID.
					b.append(getIcon(acl.getEntityType().name().toLowerCase() + "Icon", true));
					b.append(acl.getEntityType().name() + ": ");
					IEntity owner = demManager.getEntity(acl.getEntityType(), acl.getEntityID());
					b.append(StringUtils.nvl(owner.getBusinessNodeName(), StringUtils.nvl(owner.getName(), owner.getID())));
					b.append("</span>");
				}
	
				return b.toString();
			}else if("inherited".equals(calcFieldID)){
				return isInherited.toString();
			}else if("default".equals(calcFieldID)){
				return isDefault.toString();
			}
	
			return null;
		}
	}

	@Inject
	protected IAuthorizationManager		authorizationManager;

	@Context
	protected IDIFContext				context;

	@Inject
	protected IDEMManager				demManager;

	@Inject
	protected IIdentityManager			identityManager;

	@InjectMessages
	protected Map<String, String>		messages;

	@Parameter
	protected String					selectedEntityID;

	// Empties the given list in place when its sole entry is public access and returns that same
	// list; lists with zero or two or more entries pass unchanged.
	private List<ACLEntry> filterSinglePublicACL(List<ACLEntry> list){
		
		if(list.size() == 1 && list.get(0).isPublicAccess()){
			list.clear();
		}
		return list;
	}
	
	public List<TreeItemDefinition> getEntities() throws IdentityManagerException {

		return new CredencialEntitiesTreeBuilder().getItems(true, true);
	}

	// Mutating requests leave the response without an action result only after a successful POST
	// or PUT (wasUpdated), which then falls through to rebuild the grid; DELETE and rejected
	// requests set a result and skip the rebuild.
	@OnAJAX("entityACLs")
	public IJSONResponse getEntityACLs() throws AuthorizationManagerException {

		JSONResponseDataSetGrid<ACLEntry> response = null;
		List<ACLEntry> acls = null;
		Entity entityType = null;
		String entityID = null;
		String id = null;
		boolean wasUpdated = false;

		if(context.getRequest().getRestAction() == RESTAction.PUT || context.getRequest().getRestAction() == RESTAction.POST || context.getRequest().getRestAction() == RESTAction.DELETE) {
			// acls is still null here; this grid response is built only to read the JSON request
			// body into params.
			ListDataSet<ACLEntry> listDS = new ListDataSet<ACLEntry>(ACLEntry.class, "id", acls);
			response = new JSONResponseDataSetGrid<ACLEntry>(listDS);
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
			id = params.get("id");
			
			// A mutation needs an entity selector containing a colon and a non-blank row id;
			// otherwise a failed action result is returned.
			if(StringUtils.isNotBlank(selectedEntityID) && selectedEntityID.contains(":") && StringUtils.isNotBlank(id)) {
				// The limit of 2 keeps colons inside the entity ID, e.g. "STAGE:a:b" gives type
				// STAGE and ID "a:b"; Entity.valueOf throws IllegalArgumentException for an
				// unknown type name.
				String[] selectedEntityIDParts = selectedEntityID.split(":", 2);
				entityType = Entity.valueOf(selectedEntityIDParts[0]);
				entityID = selectedEntityIDParts[1];
				boolean isPublic = "public".equals(id);
				boolean isUser = false;
				boolean isGroup = false;
				String userID = null;
				String groupID = null;
	
				if(!isPublic) {
					// A row id such as "user:jdoe" selects the user branch with userID "jdoe"; the
					// prefix is matched ignoring case, and an unrecognized prefix matches no grant
					// or revoke branch.
					String[] parts = id.split(":");
					isUser = "user".equalsIgnoreCase(parts[0]);
					isGroup = "group".equalsIgnoreCase(parts[0]);
					if(isUser)
						userID = parts[1];
					else if(isGroup)
						groupID = parts[1];
				}
	
				if(context.getRequest().getRestAction() == RESTAction.POST) {
					if (isPublic) {
						// A newly added entry is always granted with readonly set to false.
						authorizationManager.grantAccessToPublic(entityType, entityID, false);
					} else if (isUser) {
						authorizationManager.grantAccessToUser(userID, entityType, entityID, false);
					} else if (isGroup) {
						authorizationManager.grantAccessToGroup(groupID, entityType, entityID, false);
					}
					wasUpdated = true;
				} else if(context.getRequest().getRestAction() == RESTAction.PUT) {
					// PUT requires readonlyAccess; Boolean.valueOf gives true only for "true" in
					// any case, and false for any other text.
					String readonlyParam = params.get("readonlyAccess");
					if(StringUtils.isNotBlank(readonlyParam)) {
						Boolean readonly = Boolean.valueOf(readonlyParam);
						if (isPublic) {
							authorizationManager.grantAccessToPublic(entityType, entityID, readonly);
						} else if (isUser) {
							authorizationManager.grantAccessToUser(userID, entityType, entityID, readonly);
						} else if (isGroup) {
							authorizationManager.grantAccessToGroup(groupID, entityType, entityID, readonly);
						}
						wasUpdated = true;
					} else {
						response.setActionResponse(new RESTfullResponse(false, null));
					}
				} else if(context.getRequest().getRestAction() == RESTAction.DELETE) {
					if (isPublic) {
						authorizationManager.revokeAccessFromPublic(entityType, entityID);
					} else if (isUser) {
						authorizationManager.revokeAccessFromUser(userID, entityType, entityID);
					} else if (isGroup) {
						authorizationManager.revokeAccessFromGroup(groupID, entityType, entityID);
					}
					// DELETE reports success straight away, so the list below is not rebuilt for
					// it.
					response.setActionResponse(new RESTfullResponse(true, null));
				}
			} else {
				response.setActionResponse(new RESTfullResponse(false, null));
			}
		}
		
		// Reached for plain reads (no response yet) and after a successful POST or PUT.
		if(response == null || response.getActionResponse() == null) {

			if (StringUtils.isNotBlank(selectedEntityID)) {
				// When selectedEntityID has no colon, acls, entityType and entityID stay null.
				String[] parts = selectedEntityID.split(":", 2);
				
				if (parts.length >= 2) {
					entityType = Entity.valueOf(parts[0]);
					entityID = parts[1];
					acls = new ArrayList<ACLEntry>();
					
					//Add explicitly defined ACLs
					for (ACLEntry acl : authorizationManager.findACLEntriesByEntity(entityType, entityID)){
						// Disabled explicit entries are left out of the grid.
						if(acl.isEnabled())
							acls.add(acl);
					}
	
					//Add inherited ACLS
					List<ACLEntry> inheritedACLs = new ArrayList<ACLEntry>();
					// A stage inherits from its service's application and then from its service,
					// and a service from its application; other entity types inherit nothing. Each
					// source whose only entry is public access contributes nothing.
					if (entityType == Entity.STAGE) {
						IStage stage = demManager.getStage(entityID);
						
						inheritedACLs.addAll(filterSinglePublicACL(authorizationManager.findACLEntriesByApplication(stage.getService().getApplication().getID())));
						inheritedACLs.addAll(filterSinglePublicACL(authorizationManager.findACLEntriesByService(stage.getService().getID())));
					} else if (entityType == Entity.SERVICE) {
						IService service = demManager.getService(entityID);
						
						inheritedACLs.addAll(filterSinglePublicACL(authorizationManager.findACLEntriesByApplication(service.getApplication().getID())));
					} 
					// The entity's own lone public entry is dropped only when inherited rows
					// remain to be shown.
					if(!inheritedACLs.isEmpty()){
						//Only filter explicitly defined ACLs if any inherited ones remain
						acls = filterSinglePublicACL(acls);
					}
					// Inherited rows go first, so the order is application, service, then the
					// entity's own entries.
					acls.addAll(0, inheritedACLs);
				}
			}

			ListDataSet<ACLEntry> listDS = new ListDataSet<ACLEntry>(ACLEntry.class, "id", acls);
			response = new JSONResponseDataSetGrid<ACLEntry>(listDS);
			// One calc field instance serves all three columns, since getValue dispatches on the
			// column ID.
			ACLCalcField calc = new ACLCalcField(messages, entityType, entityID);
			response.addCalculatedField("access", calc);
			response.addCalculatedField("inherited", calc);
			response.addCalculatedField("default", calc);
			if(wasUpdated) {
				// Returns the updated row, looked up by the request's id through the "id" key
				// attribute given to the data set.
				response.setActionResponse(new RESTfullResponse(true, listDS.get(id)));
			}
		}
		response.setHandleRESTActions(true, true, false, true, null);
		return response;
	}

}
