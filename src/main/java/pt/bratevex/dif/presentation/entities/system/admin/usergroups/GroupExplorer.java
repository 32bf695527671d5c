/*
 * Serves the administrators' group explorer view through AJAX handlers that list, create, update
 * and delete groups and manage group membership. Group writes go to identityMan first and are then
 * copied into IdentityManagerCache, whose groups and users caches back the grids that groupsAJAX
 * and availableUsers return. The groupId field links the membership handlers: addUserToGroup,
 * deleteUserAJAX and selectedUsers touch membership only when it is set, availableUsers uses it to
 * leave out current members, and deleting a group clears it. Form-bound parameter fields carry the
 * filters and user ids that each request supplies.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.objects.DIFGroupImpl;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.IPinnedFilterDataSetFilter;
import pt.bratevex.dif.presentation.views.jsp.objects.PinnedFilter;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Replace;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.Pagination;
import pt.bratevex.dif.utils.identity.GroupBean;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Group Explorer", service = "usergroupservice")
@View(target = "internal/admin/GroupExplorer.jsp")
@AccessControl(groups = "Administrators")
@Callback
public class GroupExplorer extends AbstractAccessControlStage {

	/**
	 * Key that, with the session, identifies the background groups-cache reload to
	 * GenericServerProcessWorker.
	 */
	private final String REFRESH_GROUP_CACHE_PROCESS_ID = "refreshGroupCacheProcessID";

	/**
	 * Text typed into the available-users filter form, matched against id, name and email in
	 * availableUsers.
	 */
	@Parameter(linkToForm = "availableUserFilter")
	protected String	availableUserNamefilter;

	@Parameter(linkToForm = "groupexplorerform")
	protected String groupFilter;

	@Parameter(linkToForm = "groupexplorerform")
	protected String idFilter;

	/**
	 * User id to add to the selected group; addUserToGroup does nothing when it or groupId is
	 * null.
	 */
	@Parameter
	protected String	idToAdd;

	@Parameter
	protected String	idToDelete;

	@Parameter(linkToForm = "groupexplorerform")
	protected String nameFilter;

	@OnAJAX("addGroup")
	public String addGroup(IDIFContext context) throws DataSetException, IdentityManagerException {
		// All three values come from request parameters, not from the bound fields, and a missing
		// parameter gives null.
		String groupname = StringUtils.toStringOrNull(context.getRequest().getParameter("groupid"));
		String fullname = StringUtils.toStringOrNull(context.getRequest().getParameter("fullname"));
		String parentGroup = StringUtils.toStringOrNull(context.getRequest().getParameter("parentgroup"));
		IDIFGroup newGroup = new DIFGroupImpl();
		newGroup.setID(groupname);
		newGroup.setName(fullname);
		newGroup.setParentGroupID(parentGroup);
		// The group is persisted before the cache insert, so if addGroup throws, the exception
		// propagates and the cache is left unchanged.
		identityMan.addGroup(newGroup);
		// Inserting into the cached groups lets the groups grid show the new group without a full
		// cache reload.
		IdentityManagerCache.getGroupsCache(false).insert(new GroupBean(newGroup));
		return "success";
	}

	@OnAJAX("addUser")
	public String addUserToGroup() {

		String message = "";

		// Returns the empty string both on success and when either id is missing, so the caller
		// cannot tell these cases apart.
		if (idToAdd != null && groupId != null) {
			try {
				identityMan.addUserToGroup(idToAdd, groupId);
			} catch (IdentityManagerException e) {
				// On failure the client gets the message of the exception's cause as the response
				// text.
				return e.getCause().getMessage();
			}
		}

		return message;
	}

	@OnAJAX("availableUsers")
	public IJSONResponse availableUsers(IDIFContext context) throws IdentityManagerException, DataSetException {

		JSONResponseDataSetGrid<UserBean> response = new JSONResponseDataSetGrid<>(IdentityManagerCache.getUsersCache(false));

		if(StringUtils.isNotBlank(availableUserNamefilter)) {
			// OR set: a user matches if any one of id, name or email is like the filter text.
			response.addFilterSet(ConditionOperator.OR)
					.like("id", availableUserNamefilter)
					.like("name", availableUserNamefilter)
					.like("email", availableUserNamefilter);
		}

		// Without a selected group no exclusion is applied and every cached user is offered.
		if (groupId != null) {
			Collection<IDIFUser> selectedUsers = identityMan.getGroupUsers(
				this.groupId).values();
			ArrayList<String> list = new ArrayList<String>();
			for (IDIFUser user : selectedUsers) {
				list.add(user.getID());
			}

			// The ids of the group's current members are joined into one comma-separated value,
			// and NOT_IN drops those users, so only non-members can be added.
			response.addFilter(new Filter("id", FilterType.NOT_IN, CollectionUtils.listToCommaSeparatedString(list)));
		}

		// A mandatory sort keeps the list ordered by id whatever sort the client asks for.
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "id"));

		return response;
	}

	/**
	 * Has no OnAJAX mapping of its own; groupsAJAX calls it for REST DELETE requests.
	 */
	public IJSONResponse deleteGroupAJAX(IDIFContext context) throws IdentityManagerException, DataSetException {

		// The group id comes from the request's "id" parameter, not from the idToDelete field.
		String idToDelete = (String) context.getRequest().getParameter("id");
		if (idToDelete != null) {
			identityMan.removeGroup(idToDelete);
			IdentityManagerCache.getGroupsCache(false).delete(idToDelete);
			// Clears the selection so the membership handlers stop acting on the removed group.
			this.groupId = null;
		}

		return new JSONResponseGrid(context);
	}

	@OnAJAX("delUser")
	public String deleteUserAJAX() {

		String message = "";

		if (idToDelete != null && groupId != null) {
			try {
				identityMan.removeUserFromGroup(idToDelete, groupId);
			} catch (IdentityManagerException e) {
				return e.getCause().getMessage();
			}
		}

		return message;
	}

	@SuppressWarnings( "unchecked" )
	private IJSONResponse getGroupsAJAX(IDIFContext context) throws IdentityManagerException, DataSetException {

		JSONResponseDataSetGrid response = new JSONResponseDataSetGrid(
				IdentityManagerCache.getGroupsCache(false));
		response.setFields(new String[] { "id", "name", "description", "parentGroupId" });
		// grupoPaiCalc is derived from parentGroupId through a Replace rule rather than stored in
		// the cache.
		response.addCalculatedField("grupoPaiCalc", new Replace("parentGroupId", "N/A,null"));
		response.addPinnedFilter("id", FilterType.LIKE);
		response.addPinnedFilter("name", FilterType.LIKE);
		response.addPinnedFilter("parentGroupId")
				.named(messages.get("editorcolgroups"))
				.lov("difservicesutil:groups?securityToken=" + context.getSession().getLatestValidSecurityToken());

		response.addPinnedFilter("scope")
			.named(messages.get("scope"))
			.defaultValue(FilterType.EQUALS, "app")
			.lov(Option.mapToOptions(CollectionUtils.toMap(new String[] { "app", messages.get("applicationGroups")
					                                  , "all", messages.get("allGroups") }))
			).filterCustomLogic(new IPinnedFilterDataSetFilter() {
				@Override
				public void applyDatasetFilters(PinnedFilter p, String lovValue, Query<?> props, IDIFContext context) throws Exception {
					// "app" limits ids to authorizationMan's referenced groups; "all" or any other
					// value adds no condition and every cached group is listed.
					if ("app".equalsIgnoreCase(lovValue)) {
						props.in("id", authorizationMan.getReferencedGroupsCache());
					}
				}
			});

		response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));


		return response;
	}

	@OnAJAX("groups")
	public IJSONResponse groupsAJAX(IDIFContext context) throws IdentityManagerException, DataSetException {

		// Dispatches on the REST verb: DELETE removes a group, GET lists groups, and any other
		// verb returns null.
		if (context.getRequest().getRestAction() == RESTAction.DELETE) {
			return deleteGroupAJAX(context);
		} else if (context.getRequest().getRestAction() == RESTAction.GET) {
			return getGroupsAJAX(context);
		}
		return null;
	}

	private boolean isFiltersDefined() {
		return groupFilter != null || idFilter != null || nameFilter != null;
	}


	/**
	 * Reloads the groups cache in a background server process
	 *
	 * @return the result of the server process
	 */
	@OnAJAX("refreshGroupCache")
	public ServerProcessResult refreshGroupCache() {

		IServerProcessExecutor executor = new IServerProcessExecutor() {
			@Override
			public void execute(GenericServerProcessWorker worker, Map<String, Object> contextVariables, String currentStage) {
				try {
					// The process is marked ended when the reload returns or is interrupted.
					IdentityManagerCache.triggerBackgroundGroupsReload(true);
					worker.setProcessEnded();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag that catching InterruptedException cleared, so
					// code further up this thread can still see it.
					Thread.currentThread().interrupt();
					worker.setProcessEnded();
				}
			}
		};

		// The worker is obtained with the session and the fixed process key, and its result is
		// returned to the AJAX caller.
		return GenericServerProcessWorker.getInstance(
				executor,
				context.getSession(),
				REFRESH_GROUP_CACHE_PROCESS_ID,
				null,
				true)
			.getResultAndCleanupAfterFinish();
	}

	@OnAJAX("selectedUsers")
	public IJSONResponse selectedUsers(IDIFContext context)
																																					throws IdentityManagerException,
																																					ConfigurationException {

		final String[] fields = { "ID", "name" };

		Object start = context.getRequest().getParameter("start");
		Object limit = context.getRequest().getParameter("limit");

		JSONResponseGrid result = new JSONResponseGrid(context);
		if (this.groupId != null) {
			Collection<IDIFUser> users = null;

			// A limit of "-1", or a missing start or limit, loads every member without paging.
			if (start != null && limit != null && !"-1".equals(limit.toString())) {
				int iStart = Integer.parseInt(start.toString());
				int iPageSize = Integer
						.parseInt(limit.toString());
				// Converts a row offset into a 1-based page number, for example start 20 and limit
				// 10 give page 20/10+1 = 3.
				int iCurrentPage = (iStart / iPageSize) + 1;
				Pagination page = new Pagination(iCurrentPage, iPageSize);
				users = identityMan.getGroupUsersPagination(this.groupId, page).values();
			} else {
				users = identityMan.getGroupUsers(this.groupId).values();
			}

			List<IDIFUser> userList = new ArrayList<IDIFUser>(users);
			// Members are sorted by name after loading, so the order holds within the page being
			// returned.
			userList.sort(new Comparator<IDIFUser>() {
				public int compare(IDIFUser o1, IDIFUser o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			result.setRecords(userList, "ID", fields);
			// The total comes from countAllUsers for the group, not from the page size, so the
			// grid can page through every member.
			result.setTotalRecords(identityMan.countAllUsers(this.groupId));
		}

		return result;
	}

	@OnAJAX("updateGroup")
	public String updateGroup(IDIFContext context) {
		String groupId = StringUtils.toStringOrNull(context.getRequest().getParameter("groupid"));
		String fullname = StringUtils.toStringOrNull(context.getRequest().getParameter("name"));
		// A missing parentgroup parameter becomes the empty string instead of null before it is
		// set on the group.
		String parentGroup = "";
		if (context.getRequest().getParameter("parentgroup") != null) {
			parentGroup = context.getRequest().getParameter("parentgroup")
					.toString();
		}

		IDIFGroup group;
		try {
			// The group is looked up first, so an id that does not exist is reported instead of
			// being updated.
			group = identityMan.getGroup(groupId);
		} catch (IdentityManagerException e1) {
			e1.printStackTrace();
			return "Error while performing group lookup: " + e1.getCause().getMessage();
		}

		if (group != null) {
			group.setName(fullname);
			group.setParentGroupID(parentGroup);
			try {
				identityMan.updateGroup(group);
				// The cache is refreshed only after the identity manager update succeeds.
				IdentityManagerCache.addGroupToCache(group);
				return "success";
			} catch (IdentityManagerException | DataSetException | ConfigurationException e) {
				e.printStackTrace();
				return e.getCause().getMessage();
			}
		} else {
			return "Group does not exist! Has someone else deleted her/him?";
		}
	}


}
