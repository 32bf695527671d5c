/*
 * Builds the AJAX grid of news that the current visitor may see, read-only since no REST actions
 * are enabled. Each news row carries its own fields plus the importance description, with group,
 * institution and importance joined as left outer joins so news lacking any of them still appears.
 * Rows are limited by the visitor's groups and by an active flag.
 */
package pt.bratevex.dif.presentation.entities.system.news;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.News;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.utils.common.CollectionUtils;

@StageDefinition(name = "News List", service = "NewsPublicService")
@View(target = "internal/NewsList.jsp")
@Callback
public class NewsList {

	@OnAJAX("newsList")
	public IJSONResponse getNews(IDIFContext objContext)
			throws DataSetException, IdentityManagerException {

		JSONResponseDataSetGrid json = new JSONResponseDataSetGrid(
				News.getDataSetInstance());

		json.setFields(News.Fields.values());
		json.addField(News.FK().newsImportance().DESCRIPTION());

		json.addJoin(News.FK().groups(), JoinType.LEFT_OUTER_JOIN);
		json.addJoin(News.FK().newsInstitution(), JoinType.LEFT_OUTER_JOIN);
		json.addJoin(News.FK().newsImportance(), JoinType.LEFT_OUTER_JOIN);

		// A logged user with at least one group sees news whose group ID is in that
		// comma-separated list or whose group is null; anyone else sees only news with no group at
		// all.
		if(objContext.getSession().isLogged() && !objContext.getSession().getUser().getGroupIDs().isEmpty()){
			json.addFilterSet(ConditionOperator.OR).addFilter(new Filter(News.FK().groups().ID(),
					FilterType.IN, CollectionUtils.setToCommaSeparatedString(objContext
							.getSession().getUser().getGroupIDs()))).isNull(News.FK().groups().ID());
		}else{
			json.addFilter(new Filter(News.FK().groups().ID(),
					FilterType.IS_NULL));
		}

		// Both filters apply together, so only rows whose active value is present and equal to
		// "true" are returned.
		json.addFilter(new Filter("active", FilterType.IS_NOT_NULL));
		json.addFilter(new Filter("active", FilterType.EQUALS, "true"));

		return json;
	}
}
