/*
 * Exposes three AJAX grid endpoints for administering discussion forums, one each for forums,
 * members and topics. Each builds a JSONResponseDataSetGrid over the entity's data set, publishes
 * all of its declared fields, enables the four REST action flags so the grid can handle record
 * operations, and sets a default sort on id. Only the sort direction differs: forums and topics
 * come newest id first, members oldest first. No filtering is applied, so every record of each
 * entity is reachable.
 */
package pt.bratevex.dif.presentation.entities.system.foruns;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.Forum;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumMember;
import pt.bratevex.dif.dem.managers.impl.model.data.ForumTopic;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;

@StageDefinition(
	name = "Discussion foruns backoffice",
	service = "ForunsBOService"
)
@View(target = "internal/admin/ForunsBO.jsp")
@Callback
public class ForunsBO {

	@OnAJAX("foruns")
	public IJSONResponse getForuns() {
		
		JSONResponseDataSetGrid<Forum>  response = new JSONResponseDataSetGrid<>(Forum.getDataSetInstance()); 
		response.setFields(Forum.Fields.values());
		// All four REST action flags are passed as true, letting the grid serve the full set of
		// record actions the response supports.
		response.setHandleRESTActions(true, true, true, true);
		
		// Descending id lists the most recently created forums first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
		
		return response;		
	}
	
	@OnAJAX("members")
	public IJSONResponse getMembers() {
		
		JSONResponseDataSetGrid<ForumMember> response = new JSONResponseDataSetGrid<>(ForumMember.getDataSetInstance()); 
		response.setFields(ForumMember.Fields.values());
		response.setHandleRESTActions(true, true, true, true);
		
		// Members sort by ascending id, unlike forums and topics.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));
		
		return response;		
	}
	
	@OnAJAX("topics")
	public IJSONResponse getTopics() {
		
		JSONResponseDataSetGrid<ForumTopic> response = new JSONResponseDataSetGrid<>(ForumTopic.getDataSetInstance()); 
		response.setFields(ForumTopic.Fields.values());
		response.setHandleRESTActions(true, true, true, true);
		
		// Descending id places the newest topics at the top.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
		
		return response;		
	}	
	
}
