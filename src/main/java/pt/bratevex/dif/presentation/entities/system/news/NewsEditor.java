package pt.bratevex.dif.presentation.entities.system.news;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.INewsService;
import pt.bratevex.dif.dem.managers.impl.model.data.News;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsCategory;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsImportance;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsInstitution;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.config.NewsConfiguration;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;

/**
 * Allow configuring system available news and access to related lookups (news
 * categories, institutions and importance levels).
 */
@StageDefinition(name = "News Editor", service = "NewsService")
@View(target = "internal/admin/NewsEditor.jsp")
@Callback
public class NewsEditor {

	@Parameter(id = "body", trusted = true)
	protected String body;

	@ParameterBean(linkToForm = "categoryForm")
	protected NewsCategory categorybean;

	/**
	 * The context of the current execution
	 */
	@Context
	protected IDIFContext context;

	@Parameter(id = "description", trusted = true)
	protected String description;

	@ParameterBean(linkToForm = "importanceForm")
	protected NewsImportance importancebean;

	@ParameterBean(linkToForm = "institutionForm")
	protected NewsInstitution institutionbean;

	/**
	 * The system news service
	 */
	@Inject
	protected INewsService newsService;

	/**
	 * The bean with the current news edited
	 */
	@ParameterBean(linkToForm = "newsForm")
	protected News newsbean;

	/**
	 * Get the available news categories for adding or editing news
	 * 
	 * @param objContext
	 *            The context of the current execution
	 * @return the rest response
	 * @throws DataSetException
	 */
	@OnAJAX("newscategory")
	public IJSONResponse getNewsCategory(IDIFContext objContext)
			throws DataSetException {

		JSONResponseDataSetGrid json = new JSONResponseDataSetGrid(
				newsService.getNewsCategoryDataSet());
		json.setHandleRESTActions(true, true, true, true, null);

		return json;
	}

	/**
	 * Get the available news importance levels for adding or editing news
	 * 
	 * @param objContext
	 *            The context of the current execution
	 * @return the rest response
	 * @throws DataSetException
	 */
	@OnAJAX("newsimportance")
	public IJSONResponse getNewsImportance(IDIFContext objContext)
			throws DataSetException {

		JSONResponseDataSetGrid json = new JSONResponseDataSetGrid(
				newsService.getNewsImportanceDataSet());
		json.setHandleRESTActions(true, true, true, true, null);

		return json;
	}

	/**
	 * Get the available news institutions for adding or editing news
	 * 
	 * @param objContext
	 *            The context of the current execution
	 * @return the rest response
	 * @throws DataSetException
	 */
	@OnAJAX("newsinstitution")
	public IJSONResponse getNewsInstitution(IDIFContext objContext)
			throws DataSetException {

		JSONResponseDataSetGrid json = new JSONResponseDataSetGrid(
				newsService.getNewsInstitutionDataSet());
		json.setHandleRESTActions(true, true, true, true, null);

		return json;
	}

	/**
	 * Get the system news for the given config ID
	 * 
	 * @param objContext
	 *            the context of the current execution
	 * @return the rest response
	 * @throws DataSetException
	 *             on errors creating/accessing news datasets
	 */
	@OnAJAX("news")
	public IJSONResponse getNews(IDIFContext objContext)
			throws DataSetException {

		JSONResponseDataSetGrid json = new JSONResponseDataSetGrid(
				newsService.getNewsDataSet());
		json.setFields(News.Fields.values());
		json.addField(News.FK().newsImportance().ID());
		json.addField(News.FK().groups().ID());
		json.addField(News.FK().newsCategory().ID());
		json.addField(News.FK().newsInstitution().ID());
		json.addFilter(new Filter("configId", FilterType.EQUALS,
				NewsConfiguration.getInstance().getConfigurationID()));
		json.addDefaultValueForNewRecords("configId",
				NewsConfiguration.getInstance().getConfigurationID());

		if (RESTAction.POST.equals(context.getRequest().getRestAction())) {
			json.addDefaultValueForNewRecords("archived", 0);
			json.addDefaultValueForNewRecords("headline", 0);
			json.addDefaultValueForNewRecords("active", 0);

		}

		json.setHandleRESTActions(true, true, true, true, null);

		return json;
	}

}
