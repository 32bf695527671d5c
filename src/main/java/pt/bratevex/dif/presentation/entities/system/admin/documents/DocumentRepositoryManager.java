/*
 * Backs the document repository admin page: it loads the repository configuration into form
 * fields, saves edited values back, and serves AJAX data for category and document grids and a
 * per-document timeline. It also runs a background job that recomputes expire, archive and delete
 * dates for one category's documents. init throws unless the injected repository manager is
 * DocumentRepositoryDBImpl. The date job runs inside a GenericServerProcessWorker and writes
 * through a Hibernate stateless session, committing in batches. PUT requests on the documents grid
 * are dispatched to the manager by their actionToExecute value, and the refreshed row is sent
 * back.
 */
package pt.bratevex.dif.presentation.entities.system.admin.documents;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.StatelessSession;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.documents.model.DocumentsFactory;
import pt.bratevex.dif.documents.model.data.DocumentCategory;
import pt.bratevex.dif.documents.model.data.Documents;
import pt.bratevex.dif.documents.repository.DocumentRepositoryDBImpl;
import pt.bratevex.dif.model.dataset.AbstractBasicListProcessor;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseTimeline;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.DEMEntityCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.TimelineEvent;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryConfiguration;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.AbstractConfigurationsImpl;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.exception.IoCException;
import pt.bratevex.utils.ioc.guice.IoCRegistryGuiceImpl;

@StageDefinition(name = "Document Repository Manager", service = "documentrepositoryservice")
@View(target = "internal/admin/DocumentRepositoryManager.jsp")
@Callback
public class DocumentRepositoryManager extends AbstractDIFAdminStage {
	
	/**
	 * Prefix for the worker key; categoryID is appended to it, so category 7 yields
	 * applyCategoryDatesToDocuments7 and each category gets its own key.
	 */
	private final static String APPLY_CATEGORY_DATES = "applyCategoryDatesToDocuments";
	
	@ParameterBean(linkToForm = "categoriesForm")
	protected DocumentCategory documentCategory;
	
	/**
	 * The dependent rules tie the archive and expire path fields to mode values mixed or fs, and
	 * the plain local repository path to fs alone.
	 */
	@Parameter(linkToForm = "configs", constraints = "required")
	@Rules (value = {@Rule (ruleId = "dependent", parameters = "fileSystemLocalRepositoryArchivePath", value = "mixed,fs"),
					 @Rule (ruleId = "dependent", parameters = "fileSystemLocalRepositoryExpirePath", value = "mixed,fs"),
					 @Rule (ruleId = "dependent", parameters = "fileSystemLocalRepositoryPath", value = "fs")})
	protected String 	mode;
	
	@Parameter(linkToForm = "configs", constraints = "required")
	protected Long 		defaultCategory;
	
	@Parameter(linkToForm = "configs", constraints = "required")
	protected Long 		maxDocumentSize;
	
	@Parameter(linkToForm = "configs")
	protected String 	fileSystemLocalRepositoryPath;
	
	@Parameter(linkToForm = "configs")
	protected String 	fileSystemLocalRepositoryArchivePath;
	
	@Parameter(linkToForm = "configs")
	protected String 	fileSystemLocalRepositoryExpirePath;
	
	@Inject
	protected IDocumentRepositoryManager documentRepositoryManager;
	
	@Parameter
	protected Long		documentId;
	
	@Parameter
	protected Long 		categoryID;
	
	@Parameter(linkToForm = "applyCategoryDatesForm")
	protected Date		startDate;
	
	@Parameter(linkToForm = "applyCategoryDatesForm")
	protected Date		endDate;
	
	/**
	 * The dependent rule ties startDate and endDate to this option.
	 */
	@Parameter(linkToForm = "applyCategoryDatesForm")
	@Rule (ruleId = "dependent", parameters = "startDate,endDate")
	protected Boolean	applyDateRangeOption;
	
	@Parameter(linkToForm = "applyCategoryDatesForm")
	protected Boolean	applyOnlyNoDateOption;
	
	@Context
	protected IDIFContext context;
	
	
	@OnAJAX("applyCategoryDatesAjax")
	public ServerProcessResult applyCategoryDatesAjax() {
		
		 // The anonymous executor does the work, and the worker tracks its progress through
		 // setTotal, setCurrent and the action description; the worker is keyed by the HTTP
		 // session and APPLY_CATEGORY_DATES plus categoryID.
		 GenericServerProcessWorker worker = GenericServerProcessWorker.getInstance(
			new IServerProcessExecutor() {
				
				// Holds the one open stateless session, shared by getSession, getNewSession, the
				// batch rollover and the rollback in the catch block.
				private StatelessSession 	currentSession;
				
				@Override
				public void execute (final GenericServerProcessWorker worker, Map<String, Object> params, final String language) {
					
					worker.setActionDescription(messages.get("calculatingDocumentsToUpdate"));
					// Placeholder progress of 0 of 1 until the real document count is known.
					worker.setTotal(1);
					worker.setCurrent(0);

					final IServerProcessExecutor process = this;
					
					try {
						DocumentCategory category = DocumentCategory.getInstance(categoryID);
						// The job does work only when the category exists and sets at least one
						// positive day count; otherwise it falls through to setProcessEnded and no
						// document changes.
						if (category != null &&
								 ((category.getTimeToExpire() != null && category.getTimeToExpire() > 0) ||
								  (category.getTimeToArchive() != null && category.getTimeToArchive() > 0) ||
								  (category.getTimeToDelete() != null && category.getTimeToDelete() > 0))) {
							
							// Selects every document of the category; the filters below narrow
							// this same query, so the count and the processed list always agree.
							Query<Documents> query = Documents.getDataSetInstance().query()
									.equals(Documents.FK().documentCategory().ID(), categoryID.toString());
							
							if (applyDateRangeOption) {
								if (startDate != null)
									query.graterOrEqualsThan("creationDate", DateUtils.dateToTimestampString(startDate));
								if (endDate != null)
									query.lesserOrEqualsThan("creationDate", DateUtils.dateToTimestampString(new Date(DateUtils.addDays(endDate, 1).getTime() - 1)));
							}
							
							if (applyOnlyNoDateOption) {
								// The OR filter set keeps documents missing at least one of the
								// dates the category defines, such as expireOn null or archiveOn
								// null.
								FilterSet<Documents> filterSet = query.filterSet(ConditionOperator.OR);
								if (category.getTimeToExpire() != null && category.getTimeToExpire() > 0)
									filterSet.isNull("expireOn");
								if (category.getTimeToArchive() != null && category.getTimeToArchive() > 0)
									filterSet.isNull("archiveOn");
								if (category.getTimeToDelete() != null && category.getTimeToDelete() > 0)
									filterSet.isNull("deleteOn");
							}
							
							// The count sets the progress total and appears in the description,
							// for example "(250)".
							long total = query.count();
							worker.setTotal(total);
							worker.setCurrent(0);
							worker.setActionDescription(messages.get("updatingDocuments") + " (" + total + ")");

							if (total > 0) {
								// getSession opens the first session lazily; the transaction must
								// be active before processList calls update.
								getSession().beginTransaction();
								query.processList(
								   new AbstractBasicListProcessor<Documents>() {
		
										@Override
										public void processBean(Documents document) {
											boolean changed = false;
											
											// With applyOnlyNoDateOption set, each date keeps an
											// existing value.
											if (category.getTimeToExpire() != null && category.getTimeToExpire() > 0) {
												if (document.getExpireOn() == null || !applyOnlyNoDateOption) {
													// Each date is creationDate plus the category's day
													// count; a timeToExpire of 30 puts expireOn 30 days
													// after creation.
													document.setExpireOn(DateUtils.addDays(document.getCreationDate(), category.getTimeToExpire().intValue()));
													changed = true;
												}
											}
											
											if (category.getTimeToArchive() != null && category.getTimeToArchive() > 0 && (document.getArchiveOn() == null || !applyOnlyNoDateOption)) {
												document.setArchiveOn(DateUtils.addDays(document.getCreationDate(), category.getTimeToArchive().intValue()));
												changed = true;
											}
											
											if (category.getTimeToDelete() != null && category.getTimeToDelete() > 0 && (document.getDeleteOn() == null || !applyOnlyNoDateOption)) {
												document.setDeleteOn(DateUtils.addDays(document.getCreationDate(), category.getTimeToDelete().intValue()));
												changed = true;
											}
											
											if (changed) {
												// Only changed documents are written; the stateless
												// session has no dirty checking, so an explicit
												// update is needed.
												getSession().update(document);
											}
											// Progress follows the processor's record count.
											worker.setCurrent(getRecordCount());
											// Commit in batches of 100 records and continue on a fresh session
											if (getRecordCount() % 100 == 0) {
												getSession().getTransaction().commit();
												getSession().close();
												// getNewSession is required here: getSession would
												// return the session just closed, because
												// currentSession is still non-null.
												getNewSession().beginTransaction();
											}
										}
								});
							
								// Commits the records after the last multiple of 100; with 250
								// records, batches commit at 100 and 200 and the final 50 commit
								// here.
								getSession().getTransaction().commit();
								getSession().close();
							}
						}
						worker.setProcessEnded();
					
					} catch (DataSetException e) {
						if (currentSession != null) {
							if (currentSession.getTransaction().isActive())
								currentSession.getTransaction().rollback();
							currentSession.close();
						}
						worker.setProcessFailed();
						e.printStackTrace();
					}
				}
				
				// Opens a session from the documents session factory and records it as the current
				// one.
				public StatelessSession getNewSession() {
					currentSession = HibernateUtil.getSessionFactory(DocumentsFactory.SESSION_FACTORY_NAME).openStatelessSession();
					return currentSession;
				}
				
				// Reuses the current session and opens one only on first use.
				public StatelessSession getSession() {
					if (currentSession == null)
						return getNewSession();
					else
						return currentSession;
				}
					
			}, context.getSession(), APPLY_CATEGORY_DATES + categoryID, null, true);
		  
		 // Returns the worker's current result to the AJAX caller.
		 return worker.getResultAndCleanupAfterFinish();
	}
	
	@Execute
	public void execute() throws ConfigurationException {
		// Copies each configuration value into its form field; maxDocumentSize is converted to a
		// long.
		mode							  = DocumentRepositoryConfiguration.getInstance().getMode();
		defaultCategory					  = DocumentRepositoryConfiguration.getInstance().getDefaultCategory();
		maxDocumentSize					  = DocumentRepositoryConfiguration.getInstance().getMaxDocumentSize().longValue();
		fileSystemLocalRepositoryPath     = DocumentRepositoryConfiguration.getInstance().getFileSystemLocalRepositoryPath();
		fileSystemLocalRepositoryArchivePath = DocumentRepositoryConfiguration.getInstance().getFileSystemLocalRepositoryArchivePath();
		fileSystemLocalRepositoryExpirePath = DocumentRepositoryConfiguration.getInstance().getFileSystemLocalRepositoryExpiredPath();
	}
	
	@OnAJAX("categories")
	public IJSONResponse getCategories() {
		// Category grid: all category fields, plus the parent category's ID through a left outer
		// join so categories with no parent still appear, the parent's name, and calculated
		// autoMap and actions columns.
		JSONResponseDataSetGrid<DocumentCategory> response = new JSONResponseDataSetGrid<DocumentCategory>(DocumentCategory.getDataSetInstance());
		response.addFields(DocumentCategory.Fields.values());
		response.addField(DocumentCategory.FK().documentCategory().ID(), JoinType.LEFT_OUTER_JOIN);
		response.addField(DocumentCategory.FK().documentCategory().NAME());
		response.addCalculatedField("autoMap", new DEMEntityCalcField("autoMapEntityType", "autoMapEntityId"));
		response.addCalculatedField("actions", new CategoryActionsCalcField(messages));
		response.setHandleRESTActions(true, true, true, true);

		return response;
	}
	
	@OnAJAX("documents")
	public IJSONResponse getDocuments() throws DocumentRepositoryException, DataSetException {
		JSONResponseDataSetGrid<Documents> response = new JSONResponseDataSetGrid<Documents>(Documents.getDataSetInstance());
		Query<Documents> query = response.getDataSet().query();
		// Only fields added to the response are selected; the "document" field is removed from the
		// list before it is added.
		query.setReturnOnlySelectedFields(true);
		response.setQuery(query);
		
		List<String> fields = Documents.Fields.values();
		fields.remove("document");
		response.addFields(fields);
		response.addFields(Documents.FK().documentCategory(), DocumentCategory.Fields.values());
		// Calculated columns for the state (with its timeline link), repository info and row
		// actions; the state column uses the request language.
		response.addCalculatedField("stateDesc", new DocumentStateCalcField(context.getLanguage(), messages));
		response.addCalculatedField("repositoryInfo", new DocumentRepositoryInfoCalcField(messages));
		response.addCalculatedField("actions", new DocumentActionsCalcField(messages));
		response.setHandleRESTActions(true, false, true, false, 
									  new String[] {"expireOn", "archiveOn", "deleteOn",
									  "isViewable", "filename"});
		
		// A PUT carries actionToExecute and id. A missing or non-numeric id makes Long.parseLong
		// throw NumberFormatException. An unknown action calls nothing, and the response goes back
		// without an action response.
		if (context.getRequest().getRestAction() == RESTAction.PUT) {
			String action = StringUtils.toStringOrNull(context.getRequest().getParameter("actionToExecute"));
			Long id = Long.parseLong(StringUtils.toStringOrNull(context.getRequest().getParameter("id")));
			if ("expire".equals(action)) {
				documentRepositoryManager.expireFile(id, context);
				// After the manager acts, the row is fetched again by id through the RESTful
				// executor so the grid shows its new state.
				response.setActionResponse(response.getRESTfulExecutor().get(id.toString()));
			}
			else if ("archive".equals(action)) {
				documentRepositoryManager.archiveFile(id, context);
				response.setActionResponse(response.getRESTfulExecutor().get(id.toString()));
			} else if ("reactivate".equals(action)) {
				documentRepositoryManager.reactivateFile(id, context);
				response.setActionResponse(response.getRESTfulExecutor().get(id.toString()));
			} else if ("delete".equals(action)) {
				documentRepositoryManager.deleteFile(id, context);
				response.setActionResponse(response.getRESTfulExecutor().get(id.toString()));
			}
		}
		
		return response;
	}
	
	private TimelineEvent getEventForDocument(Date creationDate, Date date, String title, String bodyMessage, String userID) {
		// The date is formatted and split on the space: the first part becomes the event date, and
		// the time part becomes a comment unless it is midnight (00:00:00).
		String[] dateParts = DateUtils.simpleDateTimeToString(date).split(" ");
		TimelineEvent event = new TimelineEvent(dateParts[0], title, null);
		if (dateParts.length > 1 && !"00:00:00".equals(dateParts[1]))
			event.setEventDateComment(dateParts[1]);

		StringBuilder b = new StringBuilder();
		// Fills the days placeholder with the day count from creation to the event date, so an
		// archive 30 days after creation gives 30 and the created event gives 0.
		b.append(TemplateUtils.parseTemplateLine(bodyMessage, CollectionUtils.toMap(new String[] {"days", DateUtils.getDateDiffInDays(creationDate, date).toString()})));
		// Adds the acting user through the documentBy template, or the documentAutomatically
		// message when no user is recorded.
		if (StringUtils.isNotBlank(userID)) {
			b.append(" " + TemplateUtils.parseTemplateLine(messages.get("documentBy"), CollectionUtils.toMap(new String[] {"userID", userID})));
		} else {
			b.append(" " + messages.get("documentAutomatically"));
		}
		
		event.setDescription(b.toString());
		return event;
	}
	
	/**
	 * Offers the three mode values db, mixed and fs, the same values the mode rules test, each
	 * with a label, a description and an image.
	 */
	public List<Option<String>> getModes() {
		List<Option<String>> options = new ArrayList<Option<String>>();
		options.add(new Option<String>("db", messages.get("mode.db")).setDescription(messages.get("mode.db.desc")).setImagePath("img/database.png"));
		options.add(new Option<String>("mixed", messages.get("mode.mixed")).setDescription(messages.get("mode.mixed.desc")).setImagePath("img/mixed.png"));
		options.add(new Option<String>("fs", messages.get("mode.fs")).setDescription(messages.get("mode.fs.desc")).setImagePath("img/folderLarge.png"));
		return options;
	}
	
	@OnAJAX ("timeline")
	public IJSONResponse getTimeline() throws DocumentRepositoryException {
		JSONResponseTimeline response = new JSONResponseTimeline();
		
		// A null documentId or an unknown document yields an empty timeline. Otherwise the created
		// event comes first, followed by the expired, archived, reactivated and deleted events,
		// each only when its date is set.
		if (documentId != null) {
			Documents document = Documents.getInstance(documentId);
			if (document != null) {
				response.addEvent(getEventForDocument(document.getCreationDate(), document.getCreationDate(), messages.get("stateCreated"), messages.get("stateCreatedBody"), document.getCreator()));
				if (document.getExpiredDate() != null) {
					response.addEvent(getEventForDocument(document.getCreationDate(), document.getExpiredDate(), messages.get("stateExpired"), messages.get("stateExpiredBody"), document.getExpiredUser()));
				}
				if (document.getArchivedDate() != null) {
					response.addEvent(getEventForDocument(document.getCreationDate(), document.getArchivedDate(), messages.get("stateArchived"), messages.get("stateArchivedBody"), document.getArchivedUser()));
				}
				if (document.getReactivationDate() != null) {
					response.addEvent(getEventForDocument(document.getCreationDate(), document.getReactivationDate(), messages.get("stateReactivated"), messages.get("stateReactivatedBody"), document.getReactivationUser()));
				}
				if (document.getDeletionDate() != null) {
					response.addEvent(getEventForDocument(document.getCreationDate(), document.getDeletionDate(), messages.get("stateDeleted"), messages.get("stateDeletedBody"), document.getDeletionUser()));
				}
			}
		}
		
		return response;
	}
	
	@Init
	public void init() throws DocumentRepositoryException {
		// The page needs the database-backed repository; any other implementation stops the stage
		// with a DocumentRepositoryException naming its class.
		if (!(documentRepositoryManager instanceof DocumentRepositoryDBImpl)) {
			throw new DocumentRepositoryException("The current implementation of the Document Repository is unsuported: " + documentRepositoryManager.getClass().getCanonicalName());
		}
	}
	
	@OnAJAXSubmit ("configs")
	public boolean saveConfiguration() throws ConfigurationException, IoCException {
		// The registered IConfigurations implementation is cast to AbstractConfigurationsImpl so
		// it can write the configuration object.
		AbstractConfigurationsImpl  configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);

		// Each form value is set on the shared configuration instance, then the whole instance is
		// written in one call; maxDocumentSize is stored as a string.
		DocumentRepositoryConfiguration.getInstance().setMode(mode);
		DocumentRepositoryConfiguration.getInstance().setDefaultCategory(defaultCategory);
		DocumentRepositoryConfiguration.getInstance().setMaxDocumentSize(maxDocumentSize.toString());
		DocumentRepositoryConfiguration.getInstance().setFileSystemLocalRepositoryPath(fileSystemLocalRepositoryPath);
		DocumentRepositoryConfiguration.getInstance().setFileSystemLocalRepositoryArchivePath(fileSystemLocalRepositoryArchivePath);
		DocumentRepositoryConfiguration.getInstance().setFileSystemLocalRepositoryExpiredPath(fileSystemLocalRepositoryExpirePath);
		configs.writeConfiguration(DocumentRepositoryConfiguration.getInstance());
		return true;
	}
}
