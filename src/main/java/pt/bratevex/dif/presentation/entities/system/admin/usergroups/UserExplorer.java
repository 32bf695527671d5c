/*
 * An administrator-only stage that answers AJAX requests for managing users. It lists and filters
 * users, creates, updates and deletes them, and adds or removes their group memberships. It also
 * grants and revokes access entries for services and stages, edits user attributes and reloads the
 * user cache in the background. The session-scoped userId parameter is the shared state: most
 * handlers act only when it is non-null and apply their change to that user. Form-linked filter
 * parameters feed the user grid, REST verbs route the "users" and "credentials" requests to GET or
 * DELETE helpers, and the inner calculated-field classes turn ACL entries and DEM entities into
 * grid columns, including the "TYPE:id" keys that the add and revoke handlers split on the colon.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IAuthorizationManager;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.ACLEntry;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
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
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponsePropertyEditor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.PropertiesEditorItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.utils.Pagination;
import pt.bratevex.dif.utils.identity.GroupBean;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "User Explorer", service = "usergroupservice")
@View(target = "internal/admin/UserExplorer.jsp")
@AccessControl(groups = {"Administrators"})
@Callback
public class UserExplorer {
	// Process id passed, together with the current session, to
	// GenericServerProcessWorker.getInstance when the user cache refresh is requested.
	private final String REFRESH_USER_CACHE_PROCESS_ID = "refreshUserCacheProcessID";

	@Inject
	protected IAuthorizationManager  authorizationMan;

	@Parameter(linkToForm = "availableGroupFilter")
	protected String                 availableGroupNamefilter;

	@Context
	protected IDIFContext            context;

	@Inject
	protected IDEMManager            demMan;

	@Parameter(linkToForm = "userexplorerform")
	protected String                 emailFilter;

	@Parameter(linkToForm = "userexplorerform")
	protected String                 groupFilter;

	@Parameter(linkToForm = "userexplorerform")
	protected String                 idFilter;

	@Parameter
	protected String                 idToAdd;

	@Parameter
	protected String                 idToDelete;

	@Inject
	protected IIdentityManager       identityMan;

	@Parameter(linkToForm = "userexplorerform")
	protected String                 nameFilter;

	@Parameter
	protected String                 selectedItem;

	@Parameter
	protected Boolean                showAllParameters;

	// The user every group, credential and attribute handler works on; it lives in the session, so
	// it persists across the separate AJAX calls of one administrator.
	@Parameter(defaultValue = "", scope = ParameterScope.SESSION, trusted = true)
	protected String                 userId;

	// Grants the session user access to one service or stage. The "id" request parameter must have
	// the form TYPE:entityID, where TYPE is the name of an Entity constant, as in
	// "STAGE:someStage". The new entry is enabled and not default. Returns an empty string on
	// success or when no user is selected, otherwise the message of the authorization failure's
	// cause.
	@OnAJAX(value = "addCredencial")
	public String addCredential(IDIFContext context) {
		String result = "";

		if (userId != null) {
			try {
				String identifier = context.getRequest().getParameter("id").toString();
				// Only parts 0 and 1 of the split are used; Entity.valueOf on an unknown type name
				// throws IllegalArgumentException, which this method does not catch.
				String entityType = identifier.split(":")[0];
				String entityID = identifier.split(":")[1];

				ACLEntry newEntry = new ACLEntry();
				newEntry.setDefault(false);
				newEntry.setEnabled(true);
				newEntry.setEntityID(entityID);
				newEntry.setEntityType(Entity.valueOf(entityType));
				newEntry.setUserID(userId);
				authorizationMan.addACLEntry(newEntry);
			} catch (AuthorizationManagerException e) {
				return e.getCause().getMessage();
			}
		}
		return result;
	}

	// Adds the session user to the group whose id is in idToAdd. Returns an empty string when it
	// succeeds or when either id is missing, otherwise the cause's message.
	@OnAJAX("addGrupo")
	public String addGroupToUser() {
		String message = "";
		if (idToAdd != null && userId != null) {
			try {
				identityMan.addUserToGroup(userId, idToAdd);
			} catch (IdentityManagerException e) {
				return e.getCause().getMessage();
			}
		}

		return message;
	}

	// Creates a user from the form fields. The username serves as both ID and nick. The password
	// and its confirmation must both be present and equal; otherwise the mismatch message is
	// returned and the identity manager is never called. The client sees "success" or the cause's
	// message.
	@OnAJAX("addUser")
	public String addUser(IDIFContext context) {
		String uname = StringUtils.toStringOrNull(context.getRequest().getParameter("username"));
		String fullname = StringUtils.toStringOrNull(context.getRequest().getParameter("fullname"));
		String passwd = StringUtils.toStringOrNull(context.getRequest().getParameter("userpassword"));
		String passwdcheck = StringUtils.toStringOrNull(context.getRequest().getParameter("userpasswordcheck"));
		String email = StringUtils.toStringOrNull(context.getRequest().getParameter("useremail"));
		String profile = StringUtils.toStringOrNull(context.getRequest().getParameter("userprofile"));

		if (passwd == null || passwdcheck == null || !passwd.equals(passwdcheck)) {
			return "Passwords do not match or not defined!";
		} else {

			IDIFUser newUser = new DIFUserImpl();
			newUser.setID(uname);
			newUser.setName(fullname);
			newUser.setPassword(passwd);
			newUser.setProfileID(profile);
			newUser.setEmail(email);
			newUser.setNick(uname);

			try {
				identityMan.addUser(newUser);
				return "success";
			} catch (IdentityManagerException e) {
				e.printStackTrace();
				return e.getCause().getMessage();
			}
		}
	}

	// Grid of cached groups that the session user does not yet belong to. The optional name filter
	// is matched with OR against id, name and description, and rows are always sorted by name.
	@OnAJAX("availableGrupos")
	public IJSONResponse availableGrupos(IDIFContext context) throws IdentityManagerException, DataSetException {

		JSONResponseDataSetGrid<GroupBean> response = new JSONResponseDataSetGrid<GroupBean>(IdentityManagerCache.getGroupsCache(false));

		if (StringUtils.isNotBlank(availableGroupNamefilter)) {
			response.addFilterSet(ConditionOperator.OR).like("id", availableGroupNamefilter).like("name", availableGroupNamefilter)
					.like("description", availableGroupNamefilter);
		}

		if (userId != null) {
			Collection<IDIFGroup> selectedGroups = identityMan.getUserGroups(userId).values();
			ArrayList<String> list = new ArrayList<String>();

			for (IDIFGroup group : selectedGroups) {
				list.add(group.getID());
			}

			// Excludes the user's current groups by passing their ids, joined by
			// listToCommaSeparatedString, to a NOT_IN filter on "id".
			response.addFilter(new Filter("id", FilterType.NOT_IN, CollectionUtils.listToCommaSeparatedString(list)));
		}

		response.addMandatorySort(new Sort(SortMode.ASCENDING, "name"));
		response.addCalculatedField("name", new LDAPGroupNameCalcField());

		return response;
	}

	// Dispatches on the REST verb: GET lists the user's credentials, DELETE revokes one, and any
	// other verb returns null.
	@OnAJAX("credentials")
	public IJSONResponse credentialsAJAX(IDIFContext context) throws AuthorizationManagerException, IdentityManagerException, ConfigurationException {
		if (context.getRequest().getRestAction() == RESTAction.GET)
			return getCredentialsAJAX(context);
		if (context.getRequest().getRestAction() == RESTAction.DELETE)
			return deleteCredentialAJAX(context);
		return null;
	}

	// Revokes the access named by the "id" parameter, which uses the TYPE:entityID form that
	// CredentialIDCalc writes into each grid row. It returns a new grid bound to the context
	// whether or not a user is selected.
	private IJSONResponse deleteCredentialAJAX(IDIFContext context) {
		if (userId != null) {
			String credentialID = (String) context.getRequest().getParameter("id");
			String entityType = credentialID.split(":")[0];
			String entityID = credentialID.split(":")[1];

			authorizationMan.revokeAccessFromUser(userId, Entity.valueOf(entityType), entityID);
		}
		return new JSONResponseGrid(context);
	}

	// Removes the session user from the group whose id is in idToDelete, with the same return
	// values as addGroupToUser.
	@OnAJAX("delGrupo")
	public String deleteGrupoAJAX() {
		String message = "";
		if (idToDelete != null && userId != null) {
			try {
				identityMan.removeUserFromGroup(userId, idToDelete);
			} catch (IdentityManagerException e) {
				return e.getCause().getMessage();
			}
		}

		return message;
	}

	// Reached through usersAJAX on DELETE; the local idToDelete read from the request shadows the
	// field of the same name.
	public IJSONResponse deleteUserAJAX(IDIFContext context) throws IdentityManagerException {
		String idToDelete = (String) context.getRequest().getParameter("id");
		if (idToDelete != null) {
			identityMan.removeUser(idToDelete);
		}

		return new JSONResponseGrid(context);
	}

	// Builds a two-level tree with one node per provider and one child per application. Each
	// child's id is "providerID:appID", the form that getCredentialsForSelection later splits from
	// selectedItem.
	public List<TreeItemDefinition> getCredenciaisTreeItems() {
		List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();

		for (IProvider p : demMan.getProviders().values()) {
			TreeItemDefinition item = new TreeItemDefinition(p.getID(), p.getName());
			for (IApplication a : demMan.getApplications(p).values()) {
				String identifier = p.getID() + ":" + a.getID();
				item.getItems().add(new TreeItemDefinition(identifier, a.getName()));
			}
			items.add(item);
		}

		return items;
	}

	// Lists the entries from findACLEntriesByUserInherited for the session user. Only SERVICE and
	// STAGE entries that are enabled are kept, and four computed columns describe each one.
	private IJSONResponse getCredentialsAJAX(IDIFContext context) throws ConfigurationException, AuthorizationManagerException {
		String[] fields = new String[] { "applicationCalc", "entityCalc", "readonlyCalc", "id" };

		JSONResponseGrid response = new JSONResponseGrid(context);

		if (userId != null) {
			List<ACLEntry> acls;
			try {
				acls = authorizationMan.findACLEntriesByUserInherited(userId);

				// Removal goes through the iterator, which lets the list be filtered while it is
				// walked without a ConcurrentModificationException.
				ListIterator<ACLEntry> aclsIterator = acls.listIterator();

				while (aclsIterator.hasNext()) {
					ACLEntry acl = aclsIterator.next();
					if (acl.getEntityType() != Entity.SERVICE && acl.getEntityType() != Entity.STAGE)
						aclsIterator.remove();
				}

				// Disabled entries are removed from a copy while the original list is iterated, so
				// the loop never changes the list it walks.
				List<ACLEntry> finalAclList = new ArrayList<ACLEntry>();
				finalAclList.addAll(acls);

				for (ACLEntry acl : acls) {
					if (!acl.isEnabled())
						finalAclList.remove(acl);
				}

				response.addCalculatedField("id", new CredentialIDCalc());
				response.addCalculatedField("applicationCalc", new CredentialAppCalc());
				response.addCalculatedField("entityCalc", new CredentialDescCalc());
				response.addCalculatedField("readonlyCalc", new CredentialReadonlyCalc());

				// The computed "id" column, built by CredentialIDCalc, is the row key that a later
				// DELETE sends back.
				response.setRecords(finalAclList, "id", fields);
				response.setTotalRecords(finalAclList.size());
			} catch (AuthorizationManagerException e) {
				throw e;
			}
		}
		return response;
	}

	// Lists what can still be granted for the application picked in the tree. selectedItem holds
	// "providerID:appID". Every service of that application is listed, followed by each stage of
	// that service. Entities the user already holds a direct entry for are then removed.
	@OnAJAX(value = "addCredentials")
	public IJSONResponse getCredentialsForSelection(IDIFContext context) throws ConfigurationException {
		JSONResponseGrid result = new JSONResponseGrid(context);

		if (selectedItem != null && userId != null) {
			List<IEntity> entities = new ArrayList<IEntity>();
			String[] fields = new String[] { "id", "name", "typeCalc" };
			String providerID = selectedItem.split(":")[0];
			String appID = selectedItem.split(":")[1];

			IApplication app = demMan.getProvider(providerID).getApplications().get(appID);

			for (IService s : app.getServices().values()) {
				entities.add(s);
				for (IStage st : s.getStages().values()) {
					entities.add(st);
				}
			}

			// Uses findACLEntriesByUser, unlike the credentials grid, which reads the inherited
			// list.
			List<ACLEntry> acls = authorizationMan.findACLEntriesByUser(userId);

			// Removal relies on getService and getStage returning objects that are equal to the
			// ones collected above.
			for (ACLEntry acl : acls) {
				if (acl.getEntityType() == Entity.SERVICE)
					entities.remove(demMan.getService(acl.getEntityID()));
				if (acl.getEntityType() == Entity.STAGE)
					entities.remove(demMan.getStage(acl.getEntityID()));
			}

			result.addCalculatedField("typeCalc", new AddCredentialTypeCalc());
			// Rows get ids such as "SERVICE:someId", which addCredential splits back into type and
			// entity id.
			result.addCalculatedField("id", new AddCredentialIdCalc());
			result.setRecords(entities, "id", fields);
			result.setTotalRecords(entities.size());
		}
		return result;
	}

	// Fills the group filter combo box with ID as value and name as label, and loads the groups
	// only while the combo reports no data yet.
	@OnAJAX("groups")
	public IJSONResponse getGroups(IDIFContext context) throws IdentityManagerException {
		JSONResponseComboBox result = new JSONResponseComboBox("groupFilter", context);
		if (!result.isDataInitialized()) {
			Set<IDIFGroup> groups = identityMan.getAllGroups();
			List<IDIFGroup> grouplist = new ArrayList<IDIFGroup>(groups);
			result.setRecords(grouplist, "ID", "name");
		}

		return result;
	}

	// Builds property editor items from the session user's attributes. With showAllParameters set,
	// every attribute whose key does not fully match "object.*(id|ID)" is listed; for example
	// "objectUserID" is skipped and "objectClass" is kept. Otherwise each managed attribute is
	// listed, with a null value when the user lacks it.
	public List<PropertiesEditorItem> getParametersProps() throws IdentityManagerException {

		List<PropertiesEditorItem> props = new ArrayList<PropertiesEditorItem>();

		if (userId != null) {
			try {
				IDIFUser user = identityMan.getUser(userId);
				if (user != null) {
					Map<String, Object> parameters = identityMan.getUser(userId).getAttributes();

					List<String> managedAttributes = identityMan.getManagedAttributes();
					if (showAllParameters) {
						for (String paramkey : parameters.keySet()) {
							if (!paramkey.matches("object.*(id|ID)")) {
								if (showAllParameters || managedAttributes.contains(paramkey)) {
									PropertiesEditorItem item = new PropertiesEditorItem();
									item.setLabel(paramkey);
									item.setName(paramkey);
									item.setValue(StringUtils.toStringOrNull(parameters.get(paramkey)));
									item.setCustomValue(false);
									props.add(item);
								}
							}
						}
					} else {
						for (String paramkey : managedAttributes) {
							PropertiesEditorItem item = new PropertiesEditorItem();
							item.setLabel(paramkey);
							item.setName(paramkey);
							item.setValue(StringUtils.toStringOrNull(parameters.get(paramkey)));
							item.setCustomValue(false);
							props.add(item);
						}
					}

				}
			} catch (IdentityManagerException e) {
				throw e;
			}
		}
		return props;
	}

	// On an update request, the changed properties are copied into a new object map and passed to
	// setAttributes of the session user. Otherwise the editor is filled from getParametersProps.
	@OnAJAX("parameters")
	public IJSONResponse getUserParameters(IDIFContext context) throws InternalFrameworkException, IdentityManagerException {
		JSONResponsePropertyEditor response = new JSONResponsePropertyEditor(context);

		if (userId != null) {
			if (response.isUpdate()) {
				IDIFUser user = identityMan.getUser(userId);
				if (user != null) {
					Map<String, String> propsMap = response.getChangedPropertiesMap();
					Map<String, Object> parameters = new HashMap<>();
					parameters.putAll(propsMap);
					identityMan.getUser(userId).setAttributes(parameters);
				}
			} else {
				response.setProperties(getParametersProps());
			}
		}

		return response;
	}

	// Paged, filtered user grid. The page number is start / limit + 1 with integer division, so
	// start 50 and limit 25 give page 3. A limit of 0 makes the division throw
	// ArithmeticException.
	private IJSONResponse getUsersAJAX(IDIFContext context) throws IdentityManagerException, ConfigurationException {
		JSONResponseGrid result = new JSONResponseGrid(context);

		String[] fields = new String[] { "ID", "name", "email", "profile.name" };

		Object start = context.getRequest().getParameter("start");
		Object limit = context.getRequest().getParameter("limit");

		// only perform query if pagination data exists
		if (start != null && limit != null) {
			int startInt = Integer.parseInt(start.toString());
			int limitInt = Integer.parseInt(limit.toString());

			int pageNum = (startInt / limitInt) + 1;

			Pagination page = new Pagination(pageNum, limitInt);
			Set<IDIFUser> users = null;

			// With no filter set, the method returns null instead of a grid, so the identity
			// manager is never asked for all users.
			if (!isFiltersDefined())
				return null;

			Map<String, String> attributes = new HashMap<String, String>();

			// Each filter becomes a wildcard pattern on the attribute name the identity manager
			// reports; nameFilter "ann" becomes "*ann*".
			if (emailFilter != null) {
				attributes.put(identityMan.getMailAttributeName(), "*" + emailFilter + "*");
			}

			if (idFilter != null) {
				attributes.put(identityMan.getUserLoginAttributeName(), "*" + idFilter + "*");
			}

			if (nameFilter != null) {
				attributes.put(identityMan.getNameAttributeName(), "*" + nameFilter + "*");
			}
			
			if(groupFilter != null) {
				attributes.put(identityMan.getUserParentGroupAttributeName(), "*" + groupFilter + "*");
			}

			// The same attribute map drives both the page query and the count, so the total
			// matches the listed criteria.
			users = identityMan.getUsersByAttributes(attributes, page);
			
			// The total comes from countUsers rather than from the page size, which lets the grid
			// show how many pages exist.
			result.setTotalRecords(identityMan.countUsers(attributes));

			List<IDIFUser> userlist = new ArrayList<IDIFUser>(users);
			result.setRecords(userlist, "ID", fields);
		}
		return result;
	}

	// True when at least one of the four user form filters has been supplied.
	private boolean isFiltersDefined() {
		return emailFilter != null || groupFilter != null || idFilter != null || nameFilter != null;
	}

	// Reloads the user cache in a background worker registered for this session under
	// REFRESH_USER_CACHE_PROCESS_ID. The worker is marked ended when the reload returns or is
	// interrupted.
	@OnAJAX("refreshUserCache")
	public ServerProcessResult refreshUserCache() {

		IServerProcessExecutor executor = new IServerProcessExecutor() {

			@Override
			public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {
				try {
					IdentityManagerCache.triggerBackgroundUsersReload(true);
					worker.setProcessEnded();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Catching InterruptedException clears the thread's interrupt flag, and this
					// call sets it again for code further up the stack.
					Thread.currentThread().interrupt();
					worker.setProcessEnded();
				}

			}
		};

		IDIFSession session = context.getSession();

		// The process parameters map is null, because the executor reads nothing from it.
		return GenericServerProcessWorker.getInstance(executor, session, REFRESH_USER_CACHE_PROCESS_ID, null, true).getResultAndCleanupAfterFinish();
	}

	// Groups of the session user. When start and limit are present, only one page is fetched,
	// using the same page arithmetic as the user grid; otherwise every group is fetched. The total
	// always comes from countAllGroupsOfUser, so paging stays correct.
	@OnAJAX("selectedGrupos")
	public IJSONResponse selectedGrupos(IDIFContext context) throws IdentityManagerException, ConfigurationException {
		String[] fields = new String[] { "ID", "name" };
		Object start = context.getRequest().getParameter("start");
		Object limit = context.getRequest().getParameter("limit");
		JSONResponseGrid result = new JSONResponseGrid(context);

		if (userId != null) {
			Collection<IDIFGroup> groups = null;

			if (start != null && limit != null) {
				int startInt = Integer.parseInt(start.toString());
				int limitInt = Integer.parseInt(limit.toString());

				int pageNum = (startInt / limitInt) + 1;
				Pagination page = new Pagination(pageNum, limitInt);
				groups = identityMan.getUserGroupsPagination(userId, page).values();
			} else {
				groups = identityMan.getUserGroups(userId).values();
			}

			List<IDIFGroup> grouplist = new ArrayList<IDIFGroup>(groups);
			// The name column is computed by NVL from the "name" and "ID" fields.
			result.addCalculatedField("name", new NVL("name", "ID", ""));
			result.setRecords(grouplist, "ID", fields);
			result.setTotalRecords(identityMan.countAllGroupsOfUser(userId));
		}

		return result;
	}

	// Updates the user found under the submitted username. Unlike addUser, passwords are checked
	// only when both fields are present, and the stored password changes only when a new one is
	// given. An absent profile becomes an empty string. The client sees "success", a lookup or
	// update error message, or a not-found message.
	@OnAJAX("updateUser")
	public String updateUser(IDIFContext context) {
		String uname = StringUtils.toStringOrNull(context.getRequest().getParameter("username"));
		String fullname = StringUtils.toStringOrNull(context.getRequest().getParameter("fullname"));
		String passwd = null;

		if (context.getRequest().getParameter("userpassword") != null)
			passwd = context.getRequest().getParameter("userpassword").toString();

		String passwdcheck = null;
		if (context.getRequest().getParameter("userpasswordcheck") != null)
			passwdcheck = context.getRequest().getParameter("userpasswordcheck").toString();

		String email = StringUtils.toStringOrNull(context.getRequest().getParameter("useremail"));
		String profile = "";

		if (context.getRequest().getParameter("userprofile") != null)
			profile = context.getRequest().getParameter("userprofile").toString();

		if (passwd != null && passwdcheck != null && !passwd.equals(passwdcheck)) {
			return "Passwords do not match!";
		} else {

			IDIFUser user;
			try {
				user = identityMan.getUser(uname);
			} catch (IdentityManagerException e) {
				e.printStackTrace();
				return "Error while performing user lookup: " + e.getCause().getMessage();
			}

			if (user != null) {
				if (passwd != null)
					user.setPassword(passwd);
				user.setID(uname);
				user.setName(fullname);
				user.setProfileID(profile);
				user.setEmail(email);
				user.setNick(uname);

				try {
					identityMan.updateUser(user, uname);
					return "success";
				} catch (IdentityManagerException e) {
					e.printStackTrace();
					return e.getCause().getMessage();
				}
			} else
				return "User does not exist! Has someone else deleted her/him?";
		}
	}

	// Dispatches on the REST verb: DELETE removes a user, GET returns the filtered grid, and any
	// other verb returns null.
	@OnAJAX("users")
	public IJSONResponse usersAJAX(IDIFContext context) throws IdentityManagerException, ConfigurationException {
		if (context.getRequest().getRestAction() == RESTAction.DELETE)
			return deleteUserAJAX(context);
		if (context.getRequest().getRestAction() == RESTAction.GET)
			return getUsersAJAX(context);
		return null;
	}

	// Row id for grantable entities: "SERVICE:" or "STAGE:" followed by the entity id, which is
	// the key addCredential expects.
	public class AddCredentialIdCalc extends AbstractCalcField {

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldID) {
			IEntity entity = (IEntity) record;
			if (entity instanceof IService)
				return "SERVICE:" + entity.getID();
			if (entity instanceof IStage)
				return "STAGE:" + entity.getID();
			return "Error: neither stage nor service.";
		}

	}

	// Type column for grantable entities: "SERVICE" or "STAGE", or an error text for any other
	// entity.
	public class AddCredentialTypeCalc extends AbstractCalcField {

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldID) {
			IEntity entity = (IEntity) record;
			if (entity instanceof IService)
				return "SERVICE";
			if (entity instanceof IStage)
				return "STAGE";
			return "Error: neither stage nor service.";
		}
	}

	// Application name for an access entry. A service entry names its own application, and a stage
	// entry goes through its service to the application. A missing entity yields the error text.
	public class CredentialAppCalc extends AbstractCalcField {

		/**
		 * Obtained from the IoC registry; it shadows the injected demMan of the enclosing stage.
		 */
		IDEMManager demMan = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object _record, String calcFieldID) {

			ACLEntry aclEntry = (ACLEntry) _record;

			if (aclEntry.getEntityType() == Entity.SERVICE) {
				IService service = demMan.getService(aclEntry.getEntityID());
				if (service != null)
					return demMan.getService(aclEntry.getEntityID()).getApplication().getName();
				else
					return "Error: neither a service nor a stage.";
			}
			if (aclEntry.getEntityType() == Entity.STAGE) {
				IStage stage = demMan.getStage(aclEntry.getEntityID());
				if (stage == null)
					return "Error: neither a service nor a stage.";
				else
					return stage.getService().getApplication().getName();
			}
			return "Error: neither a service nor a stage.";

		}

	}

	// Description for an access entry, such as "Service: Users" for a service entry or "Service:
	// Users [Edit]" for a stage entry and its service. A missing entity yields the error text.
	public class CredentialDescCalc extends AbstractCalcField {

		IDEMManager demMan = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object _record, String calcFieldID) {

			ACLEntry aclEntry = (ACLEntry) _record;

			if (aclEntry.getEntityType() == Entity.SERVICE) {
				IService service = demMan.getService(aclEntry.getEntityID());
				if (service != null)
					return "Service: " + demMan.getService(aclEntry.getEntityID()).getName();
				else
					return "Error: neither a service nor stage.";
			}
			if (aclEntry.getEntityType() == Entity.STAGE) {
				IStage stage = demMan.getStage(aclEntry.getEntityID());
				if (stage != null) {
					String serviceName = stage.getService().getName();
					return "Service: " + serviceName + " [" + stage.getName() + "]";
				}

				else
					return "Error: neither a service nor stage.";
			}
			return "Error: neither a service nor stage.";

		}

	}

	// Row key built from the entry's type and entity id, such as "STAGE:someStage";
	// deleteCredentialAJAX splits it on the colon.
	public class CredentialIDCalc extends AbstractCalcField {

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object _record, String calcFieldID) {

			ACLEntry aclEntry = (ACLEntry) _record;
			return aclEntry.getEntityType().toString() + ":" + aclEntry.getEntityID();
		}

	}

	// Read-only flag per entry. The result is "true" when the entry has no user id and "false"
	// when it has a user id but no group id. When both ids are set, the result is "?".
	public class CredentialReadonlyCalc extends AbstractCalcField {

		public CredentialReadonlyCalc() {
		}

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object _record, String calcFieldID) {

			ACLEntry aclEntry = (ACLEntry) _record;
			if (aclEntry.getUserID() == null) {
				return "true";
			} else if (aclEntry.getGroupID() == null) {
				return "false";
			} else {
				return "?";
			}
		}

	}

}
