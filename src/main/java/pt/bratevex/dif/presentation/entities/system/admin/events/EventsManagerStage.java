/*
 * Admin stage for browsing and managing the events subsystem: publishers and their categories,
 * subscribers, events, subscriptions and event processing logs. Request values bound to the
 * @Parameter fields drive each @OnAJAX handler. Each handler builds a JSON grid or combo response,
 * either from in-memory lists taken from the IoC registry or the EventsManager singleton, or from
 * a dataset of the injected events service narrowed by filters, joins, calculated fields and
 * sorts. Every dataset-backed grid is limited to rows whose configId equals the general
 * configuration prefix. The public getters without @OnAJAX return plain option lists, and
 * subscribeEvent validates the new-subscription parameters before asking EventsManager to create
 * the subscription.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IEventsService;
import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventLogProcess;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.events.api.IEventManager;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.dif.events.model.EventState;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.BusinessCategoryDescriptionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.DIFEventsByCategoryCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.DIFEventsByPublishersCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.DIFEventsSubscriptionsByCategoryCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.DIFEventsSubscriptionsByPublishersCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.EventStateDescriptionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.NewSubscriptionActionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.PublisherDescriptionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.SeeEventLogActionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.events.calcfields.SubscriberDescriptionCalcField;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.AbstractConfigurationsImpl;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Registers the stage under the "eventsservice" service, renders it with the internal admin JSP,
 * and marks it as accepting callbacks.
 */
@StageDefinition(name = "Events Explorer", service = "eventsservice")
@View(target = "internal/admin/events/EventsManagerStage.jsp")
@Callback
public class EventsManagerStage extends AbstractDIFAdminStage {

	/**
	 * Publisher ID for a new subscription; subscribeEvent resolves it through EventsManager, and a
	 * blank value leaves the publisher unresolved so the request is rejected.
	 */
	@Parameter
	protected String newSubscriptionPublisherID;

	/**
	 * Category ID for a new subscription, passed to EventsManager as given; it is only checked for
	 * being blank.
	 */
	@Parameter
	protected String	newSubscriptionCategoryID;

	/**
	 * Subscriber ID for a new subscription, resolved through EventsManager the same way as the
	 * publisher ID.
	 */
	@Parameter
	protected String	newSubscriptionSubscriberID;

	
	/**
	 * Selected publisher for the categoriesByPublisher and eventsByPublisher handlers; when it is
	 * blank the first returns an empty grid and the second returns null.
	 */
	@Parameter
	protected String	publisherID;

	@Parameter(linkToForm = "filtersSubscriptions")
	protected String	filtersSubscriptions;

	@Parameter(linkToForm = "filtersEvents")
	protected String	filtersEvents;

	@Parameter(linkToForm = "filtersEventLogs")
	protected String	filtersEventLogs;
	
	@Parameter
	protected String filterPublisher;
	
	/**
	 * Free-text search for publisherList, matched against each publisher's ID, application and
	 * description.
	 */
	@Parameter
	protected String filterPublisherDescription;
	
	/**
	 * Free-text search for categoriesByPublisher, matched case-insensitively against category ID
	 * and description.
	 */
	@Parameter
	protected String filterCategoryDescription;
	
	/**
	 * Event grid filters; publisher and state treat "-1" as no filter, the others apply whenever
	 * they are not blank.
	 */
	@Parameter
	protected String filterEventsByPublisher;
	
	@Parameter
	protected String filterEventsByApplicationId;
	
	@Parameter
	protected String filterEventsByCategoryId;
	
	@Parameter
	protected String filterEventsByBusinessId;
	
	@Parameter
	protected String filterEventsByUserIdThatTriggeredEvent;
	
	@Parameter
	protected String filterEventsByEventState;
	
	/**
	 * Subscription grid filters; publisher and subscriber treat "-1" as no filter.
	 */
	@Parameter
	protected String filterSubscriptionsByPublisherId;
	
	@Parameter
	protected String filterSubscriptionsByCategoryId;
	
	@Parameter
	protected String filterSubscriptionsBySubscriber;
	
	/**
	 * Defaults to "true" so the subscription grid shows only enabled subscriptions until the user
	 * picks "all" or "false".
	 */
	@Parameter(defaultValue ="true")
	protected String filterSubscriptionsByState;
	
	/**
	 * Event log grid filters; publisher, subscriber and state treat "-1" as no filter, and the
	 * event UID is matched against the event ID or the external ID.
	 */
	@Parameter
	protected String filterLogEventsByPublisherId;
	
	@Parameter
	protected String filterLogEventsByCategoryId;
	
	@Parameter
	protected String filterLogEventsBySubscriber;
	
	@Parameter
	protected String filterLogEventsByState;
	
	@Parameter
	protected String filterLogEventsByEventUID;
	
	@Parameter
	protected String filterLogEventsById;
	
	/**
	 * Free-text search for subscriberList, matched against subscriber ID and description.
	 */
	@Parameter
	protected String filterSubscriberDescription;
	
	
	
	/**
	 * Supplies the event, event subscription and event log process datasets behind the dataset
	 * grids.
	 */
	@Inject
	protected IEventsService eventsService;

	/**
	 * Keeps categories whose ID or description contains the search text, ignoring case on both
	 * sides. Example: "Sale" becomes "sale" and matches ID "PURCHASE_SALE" because that ID
	 * lowercases to "purchase_sale". Order of the input list is preserved.
	 */
	private List<BusinessCategory> filterCategoriesByDescription(List<BusinessCategory> categories, String filterCategoryDescription) {

		filterCategoryDescription = filterCategoryDescription.toLowerCase();

		List<BusinessCategory> list = new ArrayList<>();
		for(BusinessCategory category : categories){
			if(category.getId().toLowerCase().contains(filterCategoryDescription) || 
					category.getDescription().toLowerCase().contains(filterCategoryDescription) ){
				list.add(category);
			}
		}
		return list;
	}

	/**
	 * Keeps publishers matching the search text. Only the search text and the description are
	 * lowercased; ID and application are compared as they are. Example: "Orders" becomes "orders",
	 * which matches ID "ordersPub" but not "OrdersPub" unless the description contains it. A null
	 * application is treated as an empty string.
	 */
	private List<IEventPublisher> filterPublishersByDescription(List<IEventPublisher> publishers, String filterPublisherDescription) {
		List<IEventPublisher> list = new ArrayList<>();
		filterPublisherDescription = filterPublisherDescription.toLowerCase();

		for(IEventPublisher publisher : publishers){
			if(publisher.getID().contains(filterPublisherDescription)  
					|| StringUtils.nvl(publisher.getApplication(),"").contains(filterPublisherDescription)
					|| publisher.getDescription().toLowerCase().contains(filterPublisherDescription)){
				list.add(publisher);
			}
		}

		return list;
	}

	/**
	 * Keeps subscribers whose ID or lowercased description contains the lowercased search text;
	 * the ID is compared as it is, as in the publisher filter.
	 */
	private List<IEventSubscriber> filterSubscribersByDescription(List<IEventSubscriber> subscribers, String filterSubscriberDescription) {
		List<IEventSubscriber> list = new ArrayList<>();
		filterSubscriberDescription = filterSubscriberDescription.toLowerCase();
		for(IEventSubscriber subscriber : subscribers){
			if(subscriber.getID().contains(filterSubscriberDescription)  
					|| subscriber.getDescription().toLowerCase().contains(filterSubscriberDescription)){
				list.add(subscriber);
			}
		}

		return list;
	}

	@OnAJAX("categoriesByPublisher")
	public IJSONResponse getCategoriesByPublisher() throws ConfigurationException {
		JSONResponseGrid response = new JSONResponseGrid();
		
		// Both calculated fields receive the selected publisher, so each category row shows counts
		// for that publisher only.
		response.addCalculatedField("numberOfSubscriptions", new DIFEventsSubscriptionsByCategoryCalcField(publisherID, messages));
		response.addCalculatedField("events", new DIFEventsByCategoryCalcField(publisherID, messages));
		
		List<BusinessCategory> categories = null; 
		
		// The lookup and the text filter run only when a publisher is selected; the filter is
		// skipped when the lookup returned null.
		if( StringUtils.isNotBlank(publisherID) ){
			categories = EventsManager.getInstance().getCategoriesForPublisher(publisherID);
			if(!StringUtils.isBlank(filterCategoryDescription) && categories != null){
				categories = filterCategoriesByDescription(categories, filterCategoryDescription);
			}
		}		

		// A missing publisher or a null lookup result becomes an empty list, so setRecords always
		// receives a list and the grid renders with no rows.
		if(categories == null){
			categories = new ArrayList<>();
		}
		// Rows are keyed by "id" and expose only the id and description columns.
		response.setRecords(categories, "id", new String[] {
			"id", "description"
		});
		
		
		return response;
	}

	@OnAJAX("eventLogList")
	public IJSONResponse getEventLogList() throws DataSetException {
		// Event processing log grid joining each log row to its subscription and its event, with
		// descriptive calculated columns and optional filters.
		JSONResponseDataSetGrid<EventLogProcess> response = new JSONResponseDataSetGrid<>(this.eventsService.getEventLogProcessDataSet());

		response.setFields(new String[] { "id", "dateEventProcess", "externalId", "result", "state", 
				EventLogProcess.FK().eventSubscription().PUBLISHERID(), EventLogProcess.FK().eventSubscription().CATEGORYID(), EventLogProcess.FK().eventSubscription().SUBSCRIBERID() , 
				EventLogProcess.FK().event().BUSINESSID(), EventLogProcess.FK().event().EVENTDATE() });
		
		// Limits rows to the general configuration, as every dataset grid in this stage does.
		response.addFilter(new Filter("configId", FilterType.EQUALS, AbstractConfigurationsImpl.generalConfigurationPrefix));
		response.addJoin(EventLogProcess.FK().eventSubscription(), JoinType.NORMAL);
		// The left outer join keeps log rows that have no matching event, leaving the event
		// columns empty for them.
		response.addJoin(EventLogProcess.FK().event(), JoinType.LEFT_OUTER_JOIN);

		// add calculated fields
		response.addCalculatedField("publisherDesc", new PublisherDescriptionCalcField(EventLogProcess.FK().eventSubscription().PUBLISHERID() ) );
		response.addCalculatedField("categoryDesc", new BusinessCategoryDescriptionCalcField(EventLogProcess.FK().eventSubscription().PUBLISHERID(), EventLogProcess.FK().eventSubscription().CATEGORYID()));
		response.addCalculatedField("subscriberDesc", new SubscriberDescriptionCalcField(EventLogProcess.FK().eventSubscription().SUBSCRIBERID()));
		// Uses the context language, so state descriptions follow the user's language.
		response.addCalculatedField("eventStateDesc", new EventStateDescriptionCalcField("state", this.context.getLanguage()));
		response.addCalculatedField("eventUID", new NVL(EventLogProcess.FK().event().ID(), "externalId", ""));
		
		if(!StringUtils.isBlank(this.filterLogEventsById)){
			response.addFilter(new Filter("id", FilterType.LIKE, this.filterLogEventsById));
		}
		// "-1" is the value meaning no publisher selected, so it must not become a filter.
		if(!StringUtils.isBlank(this.filterLogEventsByPublisherId) && !this.filterLogEventsByPublisherId.equalsIgnoreCase("-1")){
			response.addFilter(new Filter(EventLogProcess.FK().eventSubscription().PUBLISHERID(), FilterType.LIKE, this.filterLogEventsByPublisherId));
		}
		// Unlike publisher and subscriber, the category filter has no "-1" check and applies
		// whenever it is not blank.
		if (StringUtils.isNotBlank(this.filterLogEventsByCategoryId)) {
			response.addFilter(new Filter(EventLogProcess.FK().eventSubscription().CATEGORYID(), FilterType.LIKE, this.filterLogEventsByCategoryId));
		}
		
		if(!StringUtils.isBlank(this.filterLogEventsBySubscriber) && !this.filterLogEventsBySubscriber.equalsIgnoreCase("-1")){
			response.addFilter(new Filter(EventLogProcess.FK().eventSubscription().SUBSCRIBERID(), FilterType.LIKE, this.filterLogEventsBySubscriber));
		}
		
		if(!StringUtils.isBlank(this.filterLogEventsByState) && !this.filterLogEventsByState.equalsIgnoreCase("-1")){
			response.addFilter(new Filter("state", FilterType.LIKE, this.filterLogEventsByState));
		}
		
		// The event UID may be an event ID or an external ID, so the two LIKE conditions are
		// joined with OR.
		if(!StringUtils.isBlank(this.filterLogEventsByEventUID)){
			response.addFilterSet(ConditionOperator.OR)
						.like(EventLogProcess.FK().event().ID(), this.filterLogEventsByEventUID)
						.like("externalId", this.filterLogEventsByEventUID);
		}
		
		// Sorts newest processing dates first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateEventProcess") );
		return response;
	}
	
	@OnAJAX("eventManagerImplementations")
	public IJSONResponse getEventManagerImplementations() {
		// A LinkedHashMap keeps the registry's iteration order, so combo entries appear in that
		// order.
		Map<String, String> results = new LinkedHashMap<>();

		for (Map.Entry<String, IEventManager> implEntry : DIFIoCRegistry.getRegistry().getImplementationsMap(IEventManager.class).entrySet()) {
			// Key is the implementation's registry ID; label is the class simple name turned from
			// camel case into readable text.
			results.put(	implEntry.getKey(), 
					StringUtils.camelCaseToString(implEntry.getValue().getClass().getSimpleName()));
		}

		JSONResponseComboBox response = new JSONResponseComboBox();

		response.setRecords(results);

		return response;
	}
	
	/**
	 * One option per EventState; the value is the repository representation, the same form the
	 * event grid's state filter compares with EQUALS, and the label is localized.
	 */
	public List<Option<String>> getEventStates() {
		
		List<Option<String>> list = new ArrayList<>();
		
		for(EventState state : EventState.values()){
			list.add(new Option<String>(state.getRepositoryRepresentation(), state.getDescription(this.context.getLanguage())) );
		}
		
		return list;
		
	}
	
	@OnAJAX("eventsByPublisher")
	public IJSONResponse getEventsByPublisher() {
		// Returns null rather than an empty grid when no publisher is selected.
		if (StringUtils.isNotBlank(publisherID)) {
			JSONResponseDataSetGrid<Event> response = new JSONResponseDataSetGrid<>(
					this.eventsService.getEventDataSet());
			
			response.setFields(new String[] { "id", "applicationId", "categoryId", "businessId", "eventDate", "userIdThatTriggeredEvent",
					"publisherId", "state"});
			
			response.addFilter(new Filter("configId", FilterType.EQUALS, AbstractConfigurationsImpl.generalConfigurationPrefix));
			response.addFilter(new Filter("publisherId", FilterType.LIKE, publisherID));
			
			
			// A mandatory sort by event date, newest first, applies to this publisher's events.
			response.addMandatorySort(new Sort(SortMode.DESCENDING, "eventDate"));

			return response;
		}
		return null;
	}
	
	@OnAJAX("eventslist")
	public IJSONResponse getEventsList() throws DataSetException{
		JSONResponseDataSetGrid<Event> response = new JSONResponseDataSetGrid<>(
				this.eventsService.getEventDataSet());
		// Limits events to the general configuration.
		response.addFilter(new Filter("configId", FilterType.EQUALS, AbstractConfigurationsImpl.generalConfigurationPrefix));
		
		
		response.addCalculatedField("publisherDesc", new PublisherDescriptionCalcField("publisherId") );
		response.addCalculatedField("categoryDesc", new BusinessCategoryDescriptionCalcField("publisherId", "categoryId") );
		response.addCalculatedField("eventStateDesc", new EventStateDescriptionCalcField("state", this.context.getLanguage()) );
		
		// Adds a per-row action that opens the log view for the event, keyed by the event's "id".
		response.addCalculatedField("seeLogs", new SeeEventLogActionCalcField(SeeEventLogActionCalcField.OrigynType.EVENT, "id", this.messages));
		
		if(!StringUtils.isBlank(this.filterEventsByPublisher) && !this.filterEventsByPublisher.equalsIgnoreCase("-1")){
			response.addFilter(new Filter("publisherId", FilterType.LIKE, this.filterEventsByPublisher));
		}
		
		if( !StringUtils.isBlank(this.filterEventsByApplicationId)){
			response.addFilter(new Filter("applicationId", FilterType.LIKE, this.filterEventsByApplicationId));
		}
		
		if( !StringUtils.isBlank(this.filterEventsByCategoryId)){
			response.addFilter(new Filter("categoryId", FilterType.LIKE, this.filterEventsByCategoryId));
		}
		
		if( !StringUtils.isBlank(this.filterEventsByBusinessId)){
			response.addFilter(new Filter("businessId", FilterType.LIKE, this.filterEventsByBusinessId));
		}
		
		if( !StringUtils.isBlank(this.filterEventsByUserIdThatTriggeredEvent)){
			response.addFilter(new Filter("userIdThatTriggeredEvent", FilterType.LIKE, this.filterEventsByUserIdThatTriggeredEvent));
		}
		
		if(!StringUtils.isBlank(this.filterEventsByEventState) && !this.filterEventsByEventState.equalsIgnoreCase("-1")){
			// State is matched with EQUALS while the other event filters use LIKE.
			response.addFilter(new Filter("state", FilterType.EQUALS,  this.filterEventsByEventState) );
		}
		
		// Events are always ordered newest first by event date.
		response.addMandatorySort(new Sort(SortMode.DESCENDING, "eventDate"));
		
		return response;
	}


	@OnAJAX("publisherList")
	public IJSONResponse getPublisherList() throws ConfigurationException {
		// Publishers are read from the IoC registry each time, not from a dataset, so the grid
		// reflects the registered implementations.
		List<IEventPublisher> publishers = 
				DIFIoCRegistry.getRegistry().getImplementations(IEventPublisher.class);

		if(!StringUtils.isBlank(this.filterPublisherDescription)){
			publishers = filterPublishersByDescription(publishers, this.filterPublisherDescription);
		}

		JSONResponseGrid response = new JSONResponseGrid();

		// These calculated fields take no publisher argument, unlike the category grid, so the
		// counts are computed for each publisher row.
		response.addCalculatedField("numberOfSubscriptions", new DIFEventsSubscriptionsByPublishersCalcField(messages));
		response.addCalculatedField("events", new DIFEventsByPublishersCalcField(messages));
		
		// Rows are keyed by "id" but the listed columns use the property names "ID",
		// "application", "description" and "type".
		response.setRecords(publishers, "id", new String[] {
			"ID", "application", "description", "type"
		});

		return response;
	}

	public List<Option<String>> getPublishers() {

		List<Option<String>> list = new ArrayList<>();

		// Builds ID-to-description options from every registered publisher, in registry order.
		for (IEventPublisher eventPublisher : DIFIoCRegistry.getRegistry().getImplementations(IEventPublisher.class)) {
			list.add(new Option<String>(eventPublisher.getID(), eventPublisher.getDescription()));
		}

		return list;
	}

	@OnAJAX("subscriberList")
	public IJSONResponse getSubscriberList() throws ConfigurationException {
		List<IEventSubscriber> subscribers = 
				DIFIoCRegistry.getRegistry().getImplementations(IEventSubscriber.class);

		if(!StringUtils.isBlank(this.filterSubscriberDescription)){
			subscribers = filterSubscribersByDescription(subscribers, this.filterSubscriberDescription);
		}

		JSONResponseGrid response = new JSONResponseGrid();

		// Adds an "actions" column built by NewSubscriptionActionCalcField.
		response.addCalculatedField("actions", new NewSubscriptionActionCalcField(messages));
		
		// Rows are keyed by "id" and expose the ID and description columns.
		response.setRecords(subscribers, "id", new String[] {
			"ID", "description"
		});

		return response;
	}

	public List<Option<String>> getSubscribers() {

		List<Option<String>> list = new ArrayList<>();
		// Builds ID-to-description options from every registered subscriber, in registry order.
		for (IEventSubscriber eventSubscriber : DIFIoCRegistry.getRegistry().getImplementations(IEventSubscriber.class)) {
			list.add(new Option<String>(eventSubscriber.getID(), eventSubscriber.getDescription()));
		}
		return list;
	}

	@OnAJAX("subcriptionList")
	public IJSONResponse getSubscriptionList() throws DataSetException {
		
		// Subscription grid over the subscription dataset; it is set up to handle REST actions in
		// addition to listing.
		JSONResponseDataSetGrid<EventSubscription> response = new JSONResponseDataSetGrid<>(
				this.eventsService.getEventSubscriptionDataSet());
		response.addFilter(new Filter("configId", FilterType.EQUALS, AbstractConfigurationsImpl.generalConfigurationPrefix));
		
		// Enables the grid's REST action handling; the POST branch below edits the request values
		// before the response is returned.
		response.setHandleRESTActions(true, true, true, true, null);
		
		// Add calculated fields
		response.addCalculatedField("publisherDesc", new PublisherDescriptionCalcField("publisherId") );
		response.addCalculatedField("categoryDesc", new BusinessCategoryDescriptionCalcField("publisherId", "categoryId") );
		response.addCalculatedField("subscriberDesc", new SubscriberDescriptionCalcField("subscriberId"));
		
		// Add default parameters
		
		if(this.context.getRequest().getRestAction() == RESTAction.POST){
			// On POST the attribute map read from the JSON body is edited: a client-sent id is
			// removed, configId is forced to the general prefix so the new row matches this grid's
			// own filter, the subscription is enabled, and its configuration starts as an empty
			// JSON object.
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(this.context);
			params.remove("id");
			params.put("configId", AbstractConfigurationsImpl.generalConfigurationPrefix);
			params.put("isEnabled", "true");
			params.put("configuration", "{}");
		}
		
		if( !StringUtils.isBlank(this.filterSubscriptionsByPublisherId) && !this.filterSubscriptionsByPublisherId.equalsIgnoreCase("-1") ){
			response.addFilter(new Filter("publisherId", FilterType.LIKE, this.filterSubscriptionsByPublisherId));
		}
		if( !StringUtils.isBlank(this.filterSubscriptionsByCategoryId) ){
			response.addFilter(new Filter("categoryId", FilterType.LIKE, this.filterSubscriptionsByCategoryId));
		}
		if( !StringUtils.isBlank(this.filterSubscriptionsBySubscriber) && !this.filterSubscriptionsBySubscriber.equalsIgnoreCase("-1") ){
			response.addFilter(new Filter("subscriberId", FilterType.LIKE, this.filterSubscriptionsBySubscriber));
		}
		
		// A blank value or "all" shows every subscription; otherwise isEnabled must equal the text
		// "true" or "false".
		if( StringUtils.isNotBlank(this.filterSubscriptionsByState) && !"all".equalsIgnoreCase(this.filterSubscriptionsByState) ){
			response.addFilter(new Filter("isEnabled", FilterType.EQUALS, this.filterSubscriptionsByState));
		}

		// Subscriptions are always ordered by descending id.
		response.addMandatorySort(new Sort(SortMode.DESCENDING, "id"));

		return response;
	}

	/**
	 * Options for the subscription state filter; "all", "true" and "false" are the exact values
	 * the subscription grid checks, with localized labels.
	 */
	public List<Option<String>> getSubscriptionStateOptions() {
		List<Option<String>> result = new ArrayList<>();

		result.add(new Option<String>("all", this.messages.get("all")));
		result.add(new Option<String>("true", this.messages.get("active")));
		result.add(new Option<String>("false", this.messages.get("inactive")));

		return result;
	}

	/**
	 * Checks publisher, then category, then subscriber, and returns a failure response for the
	 * first one missing, so only one message is reported. A blank ID leaves the publisher or
	 * subscriber null and fails the same way as a null lookup result. When all three are present,
	 * the subscription EventsManager returns is sent back under "subscription"; an EventException
	 * from the subscription call propagates to the caller.
	 */
	@OnAJAX("subscribe")
	public JSONResponse subscribeEvent() throws EventException {

		IEventPublisher publisher = null;
		IEventSubscriber subscriber = null;

		if (StringUtils.isNotBlank(this.newSubscriptionPublisherID)) {
			publisher = EventsManager.getInstance().getPublisherByID(this.newSubscriptionPublisherID);
		}
		
		if (StringUtils.isNotBlank(this.newSubscriptionSubscriberID)) {
			subscriber = EventsManager.getInstance().getSubscriberByID(this.newSubscriptionSubscriberID);
		}
		
		JSONResponse result = null;
		if (publisher == null) {
			result = new JSONResponse(false, "Must provide a publisher");
		} else if (StringUtils.isBlank(this.newSubscriptionCategoryID)) {
			result = new JSONResponse(false, "Must provide a category");
		} else if (subscriber  == null) {
			result = new JSONResponse(false, "Must provide a subscriber");
		} else {
			EventSubscription subscription = EventsManager.getInstance().subscribeEvent(publisher, this.newSubscriptionCategoryID, subscriber);
			result = new JSONResponse(true).addItem("subscription", subscription);
		}
		return result;
	}
}
