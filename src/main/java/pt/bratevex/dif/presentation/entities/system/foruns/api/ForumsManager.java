/*
 * Creates and looks up forums tied to a business process type and instance id, through a lazily
 * created singleton. createForum refuses a second forum for the same non-blank pair, then inserts
 * the forum, its admin member and a welcome topic inside one repository transaction task.
 * createMember inserts a single active member the same way. Exceptions raised inside those tasks
 * are wrapped in ForumException, while the lookup methods pass DataSetException through.
 */
package pt.bratevex.dif.presentation.entities.system.foruns.api;

import java.sql.Timestamp;

import pt.bratevex.dif.conversation.ConversationManager;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Forum;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumMember;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumTopic;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.utils.TransactionExecuter;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

public class ForumsManager {
	
	private static ForumsManager	instance;
	
	private ForumsManager() {

		super();
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static ForumsManager getInstance() {
		
		if (instance == null)
			instance = new ForumsManager();
		
		return instance;
	}
	
	public Forum createForum(String businessProcessID, String businessProcessInstanceID, String title, String adminUserID) throws DataSetException, ForumException {
		
		// The duplicate check runs only when both ids are non-blank; otherwise several forums may
		// share the same ids.
		if (StringUtils.isNotBlank(businessProcessID) && StringUtils.isNotBlank(businessProcessInstanceID)) {
			
			// A DataSetException from this query is thrown directly, not wrapped in
			// ForumException.
			Forum forum = Forum.getDataSetInstance().query()
					.equals("businessProcessTypeId", businessProcessID)
					.equals("businessProcessInstanceId", businessProcessInstanceID)
					.singleValue();
			
			if (forum != null)
				throw new ForumException("Forum for business process \"" + businessProcessID + ":" + businessProcessInstanceID + "\" allready exists");
		}
		
		try {
			
			// The forum, admin member and welcome topic are inserted in one task so they share a
			// transaction; any exception inside is rethrown as ForumException.
			return (Forum) DIFRepositoryFactory.executeTaskSameTransaction(new TransactionExecuter<Forum>() {
	
				@SuppressWarnings("unchecked")
				@Override
				public Forum executeLogic(IBeanAttributes... beans) throws Exception {
	
					// One timestamp is shared by the forum, member and topic so their creation
					// dates match.
					Timestamp 	now = new Timestamp(System.currentTimeMillis());
					
					Forum	forum = new Forum();
					forum.setTitle(title);
					forum.setBusinessProcessTypeId(businessProcessID);
					forum.setBusinessProcessInstanceId(businessProcessInstanceID);
					forum.setCreationDate(now);
					// The forum itself starts closed even though its welcome topic is created
					// open.
					forum.setIsOpen(false);
					
					// The inserted forum is kept so the member and topic reference the persisted
					// record.
					forum = Forum.getDataSetInstance().insert(forum);
					
					ForumMember	forumMember = new ForumMember();
					forumMember.setForum(forum);
					forumMember.setCreationDate(now);
					forumMember.setUserId(adminUserID);
					// The creating user becomes the forum's admin with notifications for all
					// messages.
					forumMember.setRole(ForumRoles.ADMIN.toDb());
					forumMember.setNotifications(ForumNotificationsOptions.ALL_MESSAGES.toDb());
					forumMember.setIsActive(true);
		
					forumMember = ForumMember.getDataSetInstance().insert(forumMember);
					
					ForumTopic topic = new ForumTopic();
					topic.setForum(forum);
					topic.setCreationDate(now);
					topic.setOpenDate(now);
					topic.setIsOpen(true);
					// The welcome topic is authored by the newly inserted admin member and gets
					// its own new conversation.
					topic.setForumMember(forumMember);
					topic.setConversation(ConversationManager.getInstance().createInstance());
					
					topic.setTitle("Welcome to the forum!");
					topic.setDescription("This is tour welcome message to your shiny new forum.<br/>Start by filling the forum description and adding your first members.<br/><br/>Enjoy!");
					
					topic = ForumTopic.getDataSetInstance().insert(topic);
					
					return forum;
				}
				}, 
				new IBeanAttributes[0]);
		}
		catch (Exception e) {
			
			throw new ForumException(e);
		}
	}
	
	/**
	 * Inserts an active member with notifications for all messages; the role string is stored as
	 * given without checking it against ForumRoles.
	 */
	public ForumMember createMember(Forum forum, String userID, String role) throws ForumException {
		
		try {
			
			return (ForumMember) DIFRepositoryFactory.executeTaskSameTransaction(new TransactionExecuter<ForumMember>() {
	
				@SuppressWarnings("unchecked")
				@Override
				public ForumMember executeLogic(IBeanAttributes... beans) throws Exception {
	
					Timestamp 	now = new Timestamp(System.currentTimeMillis());
					
					ForumMember	forumMember = new ForumMember();
					forumMember.setForum(forum);
					forumMember.setCreationDate(now);
					forumMember.setUserId(userID);
					forumMember.setRole(role);
					forumMember.setNotifications(ForumNotificationsOptions.ALL_MESSAGES.toDb());
					forumMember.setIsActive(true);
		
					forumMember = ForumMember.getDataSetInstance().insert(forumMember);
					
					return forumMember;
				}
				}, 
				new IBeanAttributes[0]);
		}
		catch (Exception e) {

			throw new ForumException(e);
		}
	}
	
	/**
	 * Returns null when no forum matches the pair.
	 */
	public Forum getForum(String businessProcessID, String businessProcessInstanceID) throws DataSetException {

		return Forum.getDataSetInstance().query()
				.equals("businessProcessTypeId", businessProcessID)
				.equals("businessProcessInstanceId", businessProcessInstanceID)
				.singleValue();
	}
	
	/**
	 * True when a forum exists for the given business process type and instance id.
	 */
	public Boolean hasForum(String businessProcessID, String businessProcessInstanceID) throws DataSetException {

		return getForum(businessProcessID, businessProcessInstanceID) != null;
	}
}
