/*
 * Shows one forum topic, chosen by the request-wide topicId, and only to a logged-in user who
 * belongs to the topic's forum. init calls getTopic first, so any failure to load becomes a
 * warning and a redirect to the home stage. execute then publishes the creator's display name and
 * sets the page title. getTopic keeps the loaded topic in topicCache, so later calls reuse it
 * without querying again.
 */
package pt.bratevex.dif.presentation.entities.system.foruns.api;

import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumMember;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumTopic;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.utils.common.StringUtils;

@SuppressWarnings({ "unused" })
@StageDefinition(name = "Topic viewer", service = "ForunsService")
@View(target = "internal/admin/TopicViewer.jsp")
public class TopicViewer {

	@ParameterBean(linkToForm="topicForm")
	public ForumTopic					topicForm;
	@Context
	protected IDIFContext context;
	@InjectMessages
	protected Map<String, String> messages;
	@Parameter(scope=ParameterScope.GLOBAL_REQUEST)
	protected Long topicId;
	// Set only once the membership check passes; while it is null, each getTopic call queries
	// again.
	private ForumTopic topicCache;
	
	@Execute
	public void execute() throws ForumException, IdentityManagerException, DataSetException {
		if(getTopic()!=null) {
			IIdentityManager identity = DIFIoCRegistry.get(IIdentityManager.class);
			IDIFUser user = identity.getUser(getTopic().getForumMember().getUserId());
			// nvl falls back to the user ID when the identity has no name.
			context.addStageResult("topicCreator",StringUtils.nvl(user.getName(), user.getID()));
		}
		messages.put("title", messages.get("topic")+" #"+getTopic().getId());
	}
	
	public ForumTopic getTopic() throws ForumException, DataSetException {
		if (topicCache==null && topicId!=null) {
			if(!context.getSession().isLogged()) {
				throw new ForumException(messages.get("invalidAccess"));
			}
			DIFRepositoryFactory.openTransaction();
			// Joining the creator, the forum and the forum's member list loads everything the
			// membership loop below reads.
			ForumTopic tempForumTopic = (ForumTopic) ForumTopic.getDataSetInstance().query()
					.equals("id", topicId.toString())
					.addJoin(ForumTopic.FK().forumMember(), JoinType.NORMAL)
					.addJoin(ForumTopic.FK().forum(), JoinType.NORMAL)
					.addJoin(ForumTopic.FK().forum().forumMembers(), JoinType.NORMAL)
					.singleValue();
			if(tempForumTopic!=null) {
				String user = context.getUserID();
				// The loop has no break, so any match sets the cache. For example, if user "u1" is
				// the second of three members, the topic is cached.
				for(ForumMember forumMember: tempForumTopic.getForum().getForumMembers()) {
					if(user.equals(forumMember.getUserId())) {
						topicCache = tempForumTopic;
					}
				}
			}
		}
		// This covers three cases: a null topicId, a topic that is not found, and a user who is
		// not a member.
		if(topicCache==null) {
			throw new ForumException(messages.get("noAccess"));
		}
		return topicCache;
	}
	
	@Init
	public void init() {
		try {
			getTopic();
		} catch (ForumException | DataSetException e) {
			// The exception's message is attached as the warning's detail.
			context.addResultMessage("warn", messages.get("invalidAccess"), e.getMessage(),true);
			context.redirectTo(HTTPControllerConfiguration.getInstance().getHomeStageID());

		}
	}
}
