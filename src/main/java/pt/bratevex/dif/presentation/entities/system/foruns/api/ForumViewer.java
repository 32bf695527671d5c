/*
 * Drives the page for a single forum, restricted to logged-in members of that forum. getForum
 * lazily loads the forum given by forumId with its topics and members, caches it only when the
 * current user is a member, and throws ForumException otherwise; init calls it first and redirects
 * home on failure, and nearly every other method relies on it. Membership roles decide privileges:
 * admins and moderators may close or reopen topics and see those actions in the topics grid. The
 * topics endpoint also supplies defaults for new topics and converts blank lines in submitted
 * descriptions to HTML breaks.
 */
package pt.bratevex.dif.presentation.entities.system.foruns.api;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.conversation.ConversationManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Forum;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumMember;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumTopic;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TitleDescriptionCalcField;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Forum viewer",
	service = "ForunsService"
)
@View(target = "internal/admin/ForumViewer.jsp")
public class ForumViewer {

	/**
	 * Bound to the form named "topicForm" so its submitted fields populate this topic bean.
	 */
	@ParameterBean(linkToForm = "topicForm")
	public ForumTopic 		topicForm;
	
	@Context
	protected IDIFContext 	context;

	@InjectMessages
	protected Map<String, String>	messages;
	
	@Parameter
	protected Long 					topicID;
	
	/**
	 * Global request scope makes the forum id available to the whole request, not only this stage.
	 */
	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	protected Long 					forumId;
	
	/**
	 * Set only by getForum and only when the current user is a member, so a non-null value implies
	 * access was already granted for this instance.
	 */
	private Forum					forumCache;
	
	/**
	 * Closes the topic, stamps the close date, persists it and reports success as the persisted
	 * topic no longer being open; a missing topic id or no permission returns false.
	 */
	@OnAJAX("closeTopicAjax")
	public boolean closeTopic() throws DataSetException {

		boolean	result = false;
		
		if (topicID != null) {
			
			ForumTopic forumTopic = getManagedTopic();
			
			if (forumTopic != null) {

				forumTopic.setIsOpen(false);
				forumTopic.setCloseDate(new Timestamp(new Date().getTime()));
				
				forumTopic = ForumTopic.getDataSetInstance().update(forumTopic);
				
				result = !forumTopic.isIsOpen();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when there is no topic id, when the user is neither admin nor moderator, or
	 * when loading the forum throws ForumException. The query also requires the topic to belong to
	 * the current forum, so a topic id from another forum yields null.
	 */
	private ForumTopic getManagedTopic() throws DataSetException {

		try {
			if (topicID == null || !getCanDeleteTopic())
				return null;

			return ForumTopic.getDataSetInstance()
				.query()
				.equals("id", topicID.toString())
				.addJoin(ForumTopic.FK().forum(), JoinType.NORMAL)
				.equals(ForumTopic.FK().forum().ID(), getForum().getId().toString())
				.singleValue();
		} catch (ForumException e) {
			return null;
		}
	}
	
	@Execute
	public void execute() throws ForumException, IdentityManagerException, DataSetException {

		// Each member with the admin role adds a "forumCreator" stage result under the same key,
		// using the user's name or, when that is null, the user id.
		if (getForum() != null) {
			
			IIdentityManager identity = DIFIoCRegistry.get(IIdentityManager.class);
			
			for (ForumMember forumMember : getForum().getForumMembers()) {
				
				if (ForumRoles.ADMIN.toDb().equals(forumMember.getRole())) {
					
					IDIFUser user = identity.getUser(forumMember.getUserId());

					context.addStageResult("forumCreator", StringUtils.nvl(user.getName(), user.getID()));
				}
			}
		}
		
		// Appends the forum id to the title message, so "Forum" with id 7 becomes "Forum #7";
		// getForum throws here if the forum is not accessible.
		messages.put("title", messages.get("title") + " #" + getForum().getId());
	}
	
	public boolean getCanDeleteTopic() throws ForumException, DataSetException {
		
		return getIsAdmin() || getIsModerator();
	}
	
	public Forum getForum() throws ForumException, DataSetException {
		
		// The load runs once per instance; later calls return the cached forum or throw again when
		// it is still null.
		if (forumCache == null) {
			
			if (forumId != null) {
				// An anonymous session fails with the invalidAccess message before any query runs.
				if (!context.getSession().isLogged())
					throw new ForumException(messages.get("invalidAccess"));
				else {
					
					DIFRepositoryFactory.openTransaction();
					
					// Topics are left-outer-joined so a forum without topics still loads, while
					// members use a normal join.
					Forum tempForum =  Forum.getDataSetInstance()
						.query()
						.equals("id", forumId.toString())
						.addJoin(Forum.FK().forumTopics(), JoinType.LEFT_OUTER_JOIN)		
						.addJoin(Forum.FK().forumMembers(), JoinType.NORMAL)
						.singleValue();
					
					if (tempForum != null) {
					
						String userID = context.getUserID();
						
						for (ForumMember forumMember : tempForum.getForumMembers()) {
							
							// The forum is cached only when the current user id matches a member's
							// user id; otherwise it stays null and the noAccess exception below
							// follows.
							if (userID.equals(forumMember.getUserId()))
								forumCache = tempForum;
						}
					}
				}
			}
		}
		
		// Also covers a null forumId and a forum id with no matching record.
		if (forumCache == null)
			throw new ForumException(messages.get("noAccess"));
		
		return forumCache;
	}
	
	public boolean getIsAdmin() throws ForumException, DataSetException {
		
		boolean result = false;
		// Scans every member instead of stopping at the first match; the result is true if any of
		// the current user's memberships has the admin role.
		for (ForumMember forumMember : getForum().getForumMembers()) {
			
			if (context.getUserID().equals(forumMember.getUserId()) && ForumRoles.ADMIN.toDb().equals(forumMember.getRole())) {
				result = true;
			}
		}
		
		return result;
	}

	public boolean getIsModerator() throws ForumException, DataSetException {
		
		boolean result = false;
		for (ForumMember forumMember : getForum().getForumMembers()) {
			
			if (context.getUserID().equals(forumMember.getUserId()) && ForumRoles.MODERATOR.toDb().equals(forumMember.getRole())) {
				result = true;
			}
		}
		
		return result;
	}
	
	@OnAJAX("topics")
	public IJSONResponse getTopics() throws ForumException, DataSetException {
		
		Forum forum = getForum();
		
		if (forum != null) {
			
			// Topic grid restricted to the current forum and enriched with a combined
			// title/description column and per-row action links.
			JSONResponseDataSetGrid<ForumTopic> response = new JSONResponseDataSetGrid<>(ForumTopic.getDataSetInstance());
			
			response.setFields(ForumTopic.Fields.values());
			
			response.addField(ForumTopic.FK().forum().ID());
	
			response.addCalculatedField("description", new TitleDescriptionCalcField("title", "description", true));
			
			response.addCalculatedField("actions", new AbstractActionCalcField() {
				
				@Override
				public int getTotalVisibleActions(Object record) {

					// Reports two visible actions per row, matching the consult link plus one
					// close or reopen link.
					return 2;
				}
				
				@Override
				protected List<String> getActions(Object record) throws ConfigurationException {
	
					ForumTopic 			forumTopic = (ForumTopic) record;
					List<String>	actions = new ArrayList<>();
					
					// Every row gets a link that navigates to TopicViewer with the topic's id.
					actions.add(TagLibUtils.getLink("javascript:dif.Util.navigateTo('page?stage=" + TopicViewer.class.getSimpleName() + "&topicId=" + forumTopic.getId() + "')", null, messages.get("consult"), messages.get("consult"), null, null));
					
					try {
						// Admins and moderators get a close link on open topics and a reopen link
						// on closed ones.
						if (getIsAdmin() || getIsModerator()) {
							if (forumTopic.isIsOpen()) {
								actions.add(TagLibUtils.getLink("javascript:closeTopic('" + forumTopic.getId() + "')", null, messages.get("close"), messages.get("close"), null, null));
							}
							else {
								actions.add(TagLibUtils.getLink("javascript:openTopic('" + forumTopic.getId() + "')", null, messages.get("reopen"), messages.get("reopen"), null, null));
							}
						}
					} catch (ForumException | DataSetException e) {

						// getActions only declares ConfigurationException, so forum access errors
						// are rethrown unchecked.
						throw new RuntimeException(e);
					}

					return actions;
				}
			});
			
			response.addJoin(ForumTopic.FK().forum(), JoinType.NORMAL);
			response.addJoin(ForumTopic.FK().conversation(), JoinType.NORMAL);
			
			// The filter limits rows to topics whose forum id equals the current forum's id.
			response.addFilter(new Filter(ForumTopic.FK().forum().ID(), FilterType.EQUALS, forum.getId().toString()));
			
			// New topics default to being created and opened now and to being open.
			response.addDefaultValueForNewRecords("creationDate", DateUtils.dateToTimestampString(new Date()));
			response.addDefaultValueForNewRecords("openDate", DateUtils.dateToTimestampString(new Date()));
			response.addDefaultValueForNewRecords("isOpen", true);
			
			// Picks the current user's membership for the author default; with several matches the
			// last one wins.
			ForumMember currentMember = null;
			for (ForumMember forumMember : forum.getForumMembers()) {
				if (context.getUserID().equals(forumMember.getUserId()))
					currentMember = forumMember;
			}
			
			response.addDefaultValueForNewRecords(ForumTopic.FK().forumMember().ID(), currentMember.getId());
				
			// A fresh conversation is created on every call of this endpoint to serve as the
			// default for a new topic.
			response.addDefaultValueForNewRecords(ForumTopic.FK().conversation().ID(), ConversationManager.getInstance().createInstance().getId());
			
			response.addDefaultValueForNewRecords(ForumTopic.FK().forum().ID(), forum.getId());
			
			response.setHandleRESTActions(true, true, true, true, null);
	
			// For POST and PUT requests, double newlines in the submitted description become
			// breaks, so "a\n\nb" becomes "a<br/>b".
			if (context.getRequest().getRestAction() == RESTAction.POST || context.getRequest().getRestAction() == RESTAction.PUT) {
				
				Map<String, String> attrs = response.getBeanAttributesFromJSONRequestBody(context);
				if (StringUtils.isNotBlank(attrs.get("description")))
					attrs.put("description", StringUtils.replace(attrs.get("description"), "\n\n", "<br/>"));
			}
			
			return response;
		}
		
		return null;
	} 
	
	/**
	 * Checks access as soon as the stage initialises; any failure shows a warning with the
	 * exception message and redirects to the configured home stage.
	 */
	@Init
	public void init() {

		try {
			this.getForum();
		} catch (ForumException | DataSetException e) {

			context.addResultMessage("warn", messages.get("invalidAccess"), e.getMessage(), true);
			context.redirectTo(HTTPControllerConfiguration.getInstance().getHomeStageID());
		}
	}
	
	/**
	 * Reopens the topic and clears its close date; returns true only when the persisted topic is
	 * open, and false for a missing topic id or no permission.
	 */
	@OnAJAX("openTopicAjax")
	public boolean openTopic() throws DataSetException {

		boolean	result = false;
		if (topicID != null) {
			
			ForumTopic forumTopic = getManagedTopic();
			
			if (forumTopic != null) {

				forumTopic.setIsOpen(true);
				forumTopic.setCloseDate(null);
				
				forumTopic = ForumTopic.getDataSetInstance().update(forumTopic);
				
				result = forumTopic.isIsOpen();
			}
		}
		
		return result;
	}
}
