/*
 * Backs an administrative editor for one file bundle instance, whose request values arrive in the
 * @Parameter fields. It offers an init check, AJAX handlers that toggle the instance open or
 * closed, describe it, render its status fragment and page a file's version history, and a
 * REST-style grid endpoint for the instance's files. Instances are either persistent or held in
 * RAM, told apart by FileBundleManager's RAM-identifier test, and many branches differ on that
 * flag. The files handler switches on the request's REST action: any action lists rows, PUT edits
 * a row or swaps its document, POST adds a custom file and DELETE removes one.
 */
package pt.bratevex.dif.presentation.entities.system.admin.filebundles;

import com.google.inject.Inject;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundle;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleFile;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleHistory;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.filebundle.FileBundleManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleInstanceEditor;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleInstanceEditorCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleInstanceEditorConfiguration;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleInstanceFileCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TitleDescriptionCalcField;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition(id = "FileBundleInstanceEditorStage", name = "File Bundle Instance Editor", service = "FileBundlesService")
@View(target="internal/admin/FileBundleInstanceEditorStage.jsp")
@DispatcherMode(authenticate=false, authorize=false)
public class FileBundleInstanceEditorStage extends AbstractDIFAdminStage {

	/**
	 * Unboxed by getAllowClose; the default of true gives it a value when the request omits it.
	 */
	@Parameter(defaultValue="true")
	protected Boolean				allowClose;

	@Parameter(defaultValue="true")
	protected Boolean				canInvalidate;

	@Parameter(defaultValue="true")
	protected Boolean				canUpload;

	@Parameter(defaultValue="true")
	protected Boolean				canValidate;

	@Context
	protected IDIFContext			context;
	
	/**
	 * Used as the description of a custom file created by a POST to the files handler.
	 */
	@Parameter(linkToForm = "gridFilesDetailform")
	protected String 				description;
	
	@Inject
	protected IDocumentRepositoryManager	documentRepository;

	/**
	 * Read only by fileHistory, which requires it to name a file of fileBundleInstanceID.
	 */
	@Parameter
	protected String				fileBundleInstanceFileID;

	@Parameter
	protected String				fileBundleInstanceID;

	/**
	 * Free text matched with like, ORed across five title, description and file type columns in
	 * the files handler.
	 */
	@Parameter(linkToForm = "fileFilterForm")
	protected String				fileFilterFormText;

	/**
	 * Encrypted JSON text; FileBundleInstanceStatus decrypts it and reads the instance ID and the
	 * permission flags from it.
	 */
	@Parameter(trusted = true)
	protected String				fileUploadInstanceContext;
	
	@Parameter(linkToForm = "gridFilesDetailform", constraints="required")
	protected String 				gridFilesDetailformTitle;
	
	/**
	 * Key under which the editor configuration is restored from session storage at the start of
	 * the files handler.
	 */
	@Parameter
	protected String 				parentAjaxEvent; 
	
	@Parameter
	protected Boolean				readonly;

	/**
	 * When null, getRefreshFunction falls back to "openFileEditor".
	 */
	@Parameter
	protected String				refreshFunction;

	@Parameter(defaultValue = "true")
	protected Boolean				showStatus;
	
	/**
	 * Used as the title of a custom file created by a POST to the files handler.
	 */
	@Parameter(constraints="required", linkToForm = "gridFilesDetailform")
	protected String 				title;
	
	
	/**
	 * @throws BusinessException
	 * @throws WorkflowException 
	 * @throws DataSetException 
	 */
	@OnAJAX("changeBundleInstanceState")
	public Map<String,String> changeBundleInstanceState() throws DataSetException, BusinessException, WorkflowException {
		Map<String,String>  result = new HashMap<String,String>();
		
		// A missing ID is a business error here, unlike the other handlers, which return an empty
		// or null result.
		if (this.fileBundleInstanceID == null)
			throw new BusinessException("Must pass the fileBundleInstance to change state");
		
		// Computed once; its negation is the second argument to close and reopen, so that argument
		// is true only for persistent instances.
		boolean isRAMInstance = FileBundleManager.getInstance().isFileBundleInstanceRAMIdentifier(fileBundleInstanceID);
		FileBundleInstance fileBundleInstance = FileBundleManager.getInstance().getFileBundleInstance(context.getSession(), fileBundleInstanceID);
		// Toggles the state: an open instance is closed and a closed one is reopened.
		if (fileBundleInstance.isIsOpen()) {
			fileBundleInstance = FileBundleManager.getInstance().close(fileBundleInstance, !isRAMInstance);
		}
		else {
			fileBundleInstance = FileBundleManager.getInstance().reopen(fileBundleInstance, !isRAMInstance);
		}
		
		// The ID is echoed as received and isOpen is the text "true" or "false" read from the
		// instance returned by close or reopen.
		result.put("id", fileBundleInstanceID);
		result.put("isOpen", Boolean.toString(fileBundleInstance.isIsOpen()));
		
		return result;
	}
	
	/**
	 * Unboxes the field, so the result depends on it holding a value.
	 */
	public boolean getAllowClose() {
		return allowClose;
	}

	/**
	 * Looks the instance up again on each call rather than caching it.
	 */
	public boolean getBundleOpen() throws DataSetException, WorkflowException {
		return FileBundleManager.getInstance().getFileBundleInstance(context.getSession(), fileBundleInstanceID).isIsOpen();
	}
	
	/**
	 * @throws WorkflowException 
	 * @throws DataSetException 
	 */
	@OnAJAX("getFileBundle")
	public Map<String,Object> getFileBundle() throws DataSetException, WorkflowException {
		Map<String,Object>  resultMap = new HashMap<String,Object>();
		
		// With no ID, or no instance found for it, the handler returns an empty map.
		if (fileBundleInstanceID != null) {
			FileBundleInstance fileBundleInstance = FileBundleManager.getInstance().getFileBundleInstance(context.getSession(), fileBundleInstanceID);
			if (fileBundleInstance != null) {
				// The untranslated name is used when the language is "pt" or the translation is
				// blank; e.g. language "en" with a translation present gives the translation.
				String fileBundleName = "pt".equals(context.getLanguage()) || StringUtils.isBlank(fileBundleInstance.getFileBundle().getNameTranslation()) ? fileBundleInstance.getFileBundle().getName() : fileBundleInstance.getFileBundle().getNameTranslation();
				
				resultMap.put("id", StringUtils.toStringOrNull(fileBundleInstance.getFileBundleId()));
				resultMap.put("name", fileBundleName);
				resultMap.put("allowOtherFiles", fileBundleInstance.getFileBundle().isAllowOtherFiles());
				resultMap.put("isOpen", fileBundleInstance.isIsOpen());
			}
		}
		
		return resultMap;
	}

	@OnAJAX("FileBundleInstanceStatus")
	public String getFileBundleInstanceStatus() throws ConfigurationException, CryptoException, DataSetException, WorkflowException {
		// Without the encrypted context the handler renders nothing and returns an empty string.
		if (StringUtils.isNotBlank(fileUploadInstanceContext)) {
			// JSONObject.getString and getBoolean throw when a key is missing, so all seven keys
			// read below must be present in the decrypted text.
			JSONObject json = new JSONObject(DIFEncryptator.getEncryptator().decrypt(fileUploadInstanceContext));

			String instanceID = json.getString("instanceID");
			boolean readonly = json.getBoolean("readonly");
			boolean allowUpload = json.getBoolean("allowUpload");
			boolean allowValidate = json.getBoolean("allowValidate");
			boolean allowInvalidate = json.getBoolean("allowInvalidate");
			boolean allowClose = json.getBoolean("allowClose");
			boolean showFiles = json.getBoolean("showFiles");
			// The showstatus request value overrides the default of true; Boolean.parseBoolean
			// turns anything but "true" in any letter case into false.
			boolean showStatus = context.getRequest().getParameters().containsKey("showstatus") ? Boolean.parseBoolean(context.getRequest().getParameters().get("showstatus").toString()) : true;

			FileBundleInstanceEditorCalcField fileInstanceEditorCalcField = new FileBundleInstanceEditorCalcField(context.getSession(), "id", null, getRefreshFunction(), context.getLanguage(), false, readonly, allowUpload, allowValidate, allowInvalidate, showStatus, true, "updateCode");
			fileInstanceEditorCalcField.setAllowClose(allowClose);
			fileInstanceEditorCalcField.setShowFiles(showFiles);
			// RAM instances render from the session's RAM copy; any other ID is converted to a
			// Long and loaded as a persistent instance.
			if (FileBundleManager.getInstance().isFileBundleInstanceRAMIdentifier(instanceID)) {
				return fileInstanceEditorCalcField.renderFileBundleRAMInstance(FileBundleManager.getInstance().getRAMInstance(context.getSession(), instanceID), null);
			}
			else
				return fileInstanceEditorCalcField.getValue(FileBundleInstance.getInstance(NumericUtils.toLong(instanceID)), null);
		}

		return "";
	}

	@OnAJAX("fileHistory")
	public IJSONRawResponse getFileHistory() throws DataSetException, DocumentRepositoryException {
		// Both the file ID and the instance ID are needed; otherwise no grid is returned.
		if (fileBundleInstanceFileID == null || fileBundleInstanceID == null)
			return null;

		// RAM instances have no history, and the file must belong to the given instance, so a file
		// ID taken from another instance yields null.
		if (FileBundleManager.getInstance().isFileBundleInstanceRAMIdentifier(fileBundleInstanceID)
				|| FileBundleInstanceFile.getDataSetInstance().query().equals("id", fileBundleInstanceFileID).equals(FileBundleInstanceFile.FK().fileBundleInstance().ID(), fileBundleInstanceID).singleValue() == null)
			return null;

		JSONResponseDataSetGrid<FileBundleHistory> response = new JSONResponseDataSetGrid<FileBundleHistory>(FileBundleHistory.getDataSetInstance());

		response.addFilter(new Filter(FileBundleHistory.FK().fileBundleInstanceFile().ID(), FilterType.EQUALS, fileBundleInstanceFileID.toString()));
		// Newest version first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "version"));

		return response;
	}

	/**
	 * @throws WorkflowException 
	 * @throws DataSetException 
	 */
	@OnAJAX("files")
	public IJSONResponse getFiles() throws DataSetException, DocumentRepositoryException, WorkflowException {
		//Restoring values from context
		FileBundleInstanceEditorConfiguration conf = (FileBundleInstanceEditorConfiguration) FileBundleInstanceEditorConfiguration.getFromSessionPersistentStageStorageArea(context, parentAjaxEvent);
		// Restored settings replace the upload, validate and invalidate flags bound from the
		// request, and those flags feed the per-row calculated field below.
		if (conf != null) {
			canUpload = conf.getCanUpload();
			canValidate = conf.getCanValidate();
			canInvalidate = conf.getCanInvalidate();
		}
			
		if (fileBundleInstanceID == null)
			return null;
		
		FileBundleInstance fileBundleInstance = FileBundleManager.getInstance().getFileBundleInstance(context.getSession(), fileBundleInstanceID);
		if (fileBundleInstance == null) {
			return null;
		}
		
		Long fileBundleID = (fileBundleInstance == null ? null : fileBundleInstance.getFileBundleId());
		
		boolean isRAMInstance = FileBundleManager.getInstance().isFileBundleInstanceRAMIdentifier(fileBundleInstanceID);
		IDataSet<FileBundleInstanceFile> filesDataSet;
		
		boolean reportUpload = false;
		// For a RAM instance the rows come from the session copy, whose file list is refreshed
		// before use.
		if (isRAMInstance) {
			filesDataSet = FileBundleManager.getInstance().getRAMInstance(context.getSession(), fileBundleInstanceID).getFiles();
			FileBundleManager.getInstance().updateFileBundleInstanceFiles(context.getSession(), fileBundleInstanceID);
		
			// Each attached document is authorized for the current session through the repository
			// manager.
			for(FileBundleInstanceFile file : filesDataSet.query().asList()) {
				if (file != null && file.getDocumentId() != null)
					DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class).authorizeDocumentForCurrentSession(context.getSession(), Long.parseLong(file.getDocumentId().toString()));
			}
		}
		else {
			filesDataSet = FileBundleInstanceFile.getDataSetInstance();

			// A persistent instance refreshes its file list only on a GET while uploads are
			// allowed, so PUT, POST and DELETE work on the rows as they stand.
			if (context.getRequest().getRestAction() == RESTAction.GET && canUpload)
				FileBundleManager.getInstance().updateFileBundleInstanceFiles(fileBundleInstance);
		
			// Only documents of rows belonging to this instance are authorized.
			for(FileBundleInstanceFile file : filesDataSet.query().equals(FileBundleInstanceFile.FK().fileBundleInstance().ID(), fileBundleInstanceID).asList()) {
				if (file != null && file.getDocumentId() != null)
					DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class).authorizeDocumentForCurrentSession(context.getSession(), Long.parseLong(file.getDocumentId().toString()));
			}
		}

		JSONResponseDataSetGrid<FileBundleInstanceFile> response = new JSONResponseDataSetGrid<FileBundleInstanceFile>(filesDataSet);

		// Joins to the template file and its type are added only for the persistent dataset.
		if (!isRAMInstance) {
			response.addJoin(FileBundleInstanceFile.FK().fileBundleFile(), JoinType.LEFT_OUTER_JOIN);
			response.addJoin(FileBundleInstanceFile.FK().fileBundleFile().fileType(), JoinType.LEFT_OUTER_JOIN);
		}
		response.setFields(FileBundleInstanceFile.Fields.values());
		response.addFields(FileBundleInstanceFile.FK().fileBundleFile().path(),FileBundleFile.Fields.values());
		response.addField(FileBundleInstanceFile.FK().fileBundleFile().fileType().ID(), JoinType.LEFT_OUTER_JOIN);
		// "desc" combines the template file's title and description, naming the row's own title
		// and description as alternative fields.
		response.addCalculatedField("desc", new TitleDescriptionCalcField(FileBundleInstanceFile.FK().fileBundleFile().TITLE(), FileBundleInstanceFile.FK().fileBundleFile().DESCRIPTION(), true).alternativeFields("title", "description"));
		
		// One calculated field object serves five output columns, so all of them share the same
		// instance ID and permission flags.
		FileBundleInstanceFileCalcField fileInstanceCalcField = new FileBundleInstanceFileCalcField(context.getSession(), fileBundleInstanceID, FileBundleInstanceFile.FK().fileBundleFile().ID(), canUpload, canValidate, canInvalidate);
		response.addCalculatedField("documentID", fileInstanceCalcField);
		response.addCalculatedField("documentExtensions", fileInstanceCalcField);
		response.addCalculatedField("documentMaxSize", fileInstanceCalcField);
		response.addCalculatedField("status", fileInstanceCalcField);
		response.addCalculatedField("readonly", fileInstanceCalcField);

		// The persistent dataset spans all instances and is narrowed here; the RAM dataset already
		// holds only this instance's rows.
		if (!isRAMInstance)
			response.addFilter(new Filter(FileBundleInstanceFile.FK().fileBundleInstance().ID(), FilterType.EQUALS, fileBundleInstanceID.toString()));

		if (StringUtils.isNotBlank(fileFilterFormText)) {
			response.addFilterSet(ConditionOperator.OR)
				.like("title", fileFilterFormText)
				.like("description", fileFilterFormText)
				.like(FileBundleInstanceFile.FK().fileBundleFile().TITLE(), fileFilterFormText)
				.like(FileBundleInstanceFile.FK().fileBundleFile().DESCRIPTION(), fileFilterFormText)
				.like(FileBundleInstanceFile.FK().fileBundleFile().fileType().NAME(), fileFilterFormText);
		}

		// PUT edits one row named by "id": custom title/description, document replacement or
		// removal, then an optional validate or invalidate action.
		if (context.getRequest().getRestAction() == RESTAction.PUT) {
			Map<String, String> values = response.getBeanAttributesFromJSONRequestBody(context);

			String id = values.get("id");
			String documentID = values.get("documentID");
			String newTitle = values.get("title");
			String newDescription = values.get("description");

			FileBundleInstanceFile fileInstance = null;
			Long documentIDToDelete = null;

			if (isRAMInstance) {
				// Persistent lookups are also restricted to this instance, so a row ID from
				// another instance is not found and fileInstance stays null.
				fileInstance = filesDataSet.get(id);
			}
			else {
				fileInstance = filesDataSet.query().addJoin(FileBundleInstanceFile.FK().fileBundleFile(), JoinType.LEFT_OUTER_JOIN).equals("id", id).equals(FileBundleInstanceFile.FK().fileBundleInstance().ID(), fileBundleInstanceID).singleValue();
			}
			// Title and description may change only on a custom row (no template file) with at
			// least one non-blank value, and only if the bundle allows other files; a key absent
			// from the body leaves that field unchanged.
			if (fileInstance != null && fileInstance.getFileBundleFile() == null && (StringUtils.isNotBlank(newTitle) || StringUtils.isNotBlank(newDescription))) {
				FileBundle fileBundle = HibernateUtil.getOrLazyLoad(fileBundleInstance.getFileBundle());

				if (fileBundle.isAllowOtherFiles()) {
					if (values.containsKey("title"))
						fileInstance.setTitle(newTitle);
					if (values.containsKey("description"))
						fileInstance.setDescription(newDescription);
					fileInstance = filesDataSet.update(fileInstance);
				}
			}

			// A removal is a body whose documentID key is present with a null value while the row
			// holds a document, e.g. {"id":"5","documentID":null}.
			boolean requestedDocumentDelete = (documentID == null) && values.containsKey("documentID") && (fileInstance != null) && (fileInstance.getDocumentId() != null);
			// A new document is a non-blank documentID that differs from the current one; with
			// document 10 stored, "10" gives false and "11" gives true.
			boolean newDocumentToSave = (StringUtils.isNotBlank(documentID)) && ((fileInstance == null) || (fileInstance.getDocumentId() == null) || (!documentID.equals(StringUtils.toStringOrNull(fileInstance.getDocumentId()))));

			// A different document is attached only if the session user created it; otherwise the
			// handler stops with a failed action response.
			if (newDocumentToSave && !isUploadedByCurrentUser(documentID)) {
				response.setActionResponse(new RESTfullResponse(messages.get("cannotAttachThisDocument"), false, null));
				return response;
			}

			// The outgoing document of a persistent versioned template row is archived as a
			// history entry (a null version is stored as 0) with the current time as deprecation
			// date; otherwise its ID is kept for deletion after the row update.
			if ((requestedDocumentDelete || newDocumentToSave) && (fileInstance != null) && (fileInstance.getDocumentId() != null)) {
				if ((!isRAMInstance) && (fileInstance.getFileBundleFile() != null) && (fileInstance.getFileBundleFile().isIsVersioned())) {
					FileBundleHistory historyEntry = new FileBundleHistory();
					historyEntry.setFileBundleInstanceFile(fileInstance);
					historyEntry.setDocumentId(fileInstance.getDocumentId());
					historyEntry.setVersion(fileInstance.getVersion() == null ? 0 : fileInstance.getVersion());
					historyEntry.setUploadDate(fileInstance.getUploadDate());
					historyEntry.setUploadUserId(fileInstance.getUploadUserId());
					historyEntry.setDeprecationDate(new Timestamp(new Date().getTime()));

					FileBundleHistory.getDataSetInstance().insert(historyEntry);
				}
				else {
					documentIDToDelete = fileInstance.getDocumentId();
				}
			}

			// Removal clears the upload and validation data as well as the document, returning the
			// row to an unvalidated state.
			if (requestedDocumentDelete) {
				fileInstance.setDocumentId(null);
				fileInstance.setUploadDate(null);
				fileInstance.setUploadUserId(null);
				fileInstance.setUploadUserBusinessId(null);
				fileInstance.setIsValid(false);
				fileInstance.setIsInvalid(false);
				fileInstance.setValidateDate(null);
				fileInstance.setValidateUserId(null);
				fileInstance.setValidateUserBusinessId(null);
				filesDataSet.update(fileInstance);
			}
			else
				if (newDocumentToSave) {
					// With no row found, "id" is read as a template file ID and a new row is
					// created for it in this instance.
					if (fileInstance == null) {
						FileBundleFile file = FileBundleFile.getDataSetInstance().get(id);
						fileInstance = new FileBundleInstanceFile();
						fileInstance.setFileBundleInstance(fileBundleInstance);
						fileInstance.setFileBundleFile(file);
						fileInstance.setUploadUserId(context.getSession().getUser().getID());
						fileInstance.setDocumentId(Long.parseLong(documentID));
						fileInstance.setUploadDate(new Timestamp(new Date().getTime()));
						fileInstance.setIsValid(false);
						fileInstance.setIsInvalid(false);
						fileInstance.setValidateDate(null);
						fileInstance.setValidateUserId(null);
						fileInstance.setValidateUserBusinessId(null);
						// Versioning starts at 0 only for persistent rows whose template file is
						// versioned; otherwise the version stays null.
						fileInstance.setVersion(!isRAMInstance && file.isIsVersioned() ? 0l : null);
						filesDataSet.insert(fileInstance);

					}
					else {
						fileInstance.setUploadUserId(context.getSession().getUser().getID());
						fileInstance.setDocumentId(Long.parseLong(documentID));
						fileInstance.setUploadDate(new Timestamp(new Date().getTime()));
						fileInstance.setIsValid(false);
						fileInstance.setIsInvalid(false);
						fileInstance.setValidateDate(null);
						fileInstance.setValidateUserId(null);
						fileInstance.setValidateUserBusinessId(null);
						// A replaced document bumps the version of a persistent versioned row by
						// one, a null version counting as 0; e.g. version 2 becomes 3 and null
						// becomes 1.
						fileInstance.setVersion(isRAMInstance || (fileInstance.getFileBundleFile() == null) || !fileInstance.getFileBundleFile().isIsVersioned() ? null : NumericUtils.nvl(fileInstance.getVersion(),0l) + 1);
						filesDataSet.update(fileInstance);

					}

					// Uploads are reported only for persistent rows that now hold a document.
					reportUpload = !isRAMInstance && (fileInstance.getDocumentId() != null);

					if (reportUpload)
						FileBundleManager.getInstance().reportUpload(context, fileInstance);
				}

			// The old document is deleted only after the row stops referring to it, and never for
			// RAM instances.
			if ((!isRAMInstance) && (documentIDToDelete != null))
				documentRepository.deleteDocument(documentIDToDelete);
			
			// The action applies to the row as updated above; with the flag, the persistence
			// argument is true only for persistent instances.
			if (values.containsKey("action")) {
				String actionRequested = values.get("action");
				if ("validate".equals(actionRequested))
					FileBundleManager.getInstance().validate(fileInstance, context.getSession().getUser().getID(), null, !isRAMInstance);
				else if ("invalidate".equals(actionRequested))
					FileBundleManager.getInstance().invalidate(fileInstance, context.getSession().getUser().getID(), null, !isRAMInstance);
			}
			
			// The result is the row re-read by the request's "id" through the grid's REST
			// executor.
			response.setActionResponse(response.getRESTfulExecutor().get(id));
		} else if (context.getRequest().getRestAction() == RESTAction.POST) {
			// POST adds a custom file, allowed only when the bundle accepts files other than its
			// templates.
			FileBundle fileBundle = HibernateUtil.getOrLazyLoad(fileBundleInstance.getFileBundle());

			//Do not allow uploading other documents
			if (!fileBundle.isAllowOtherFiles()) {
				response.setActionResponse(new RESTfullResponse(messages.get("cannotAddCustomFilesToBundle"), false, null));
			} else {
				Map<String, String> values = response.getBeanAttributesFromJSONRequestBody(context);
			
				String documentID = values.get("documentID");
				
				// The document ID is optional, but when given the session user must be its
				// creator.
				if (documentID != null && !isUploadedByCurrentUser(documentID)) {
					response.setActionResponse(new RESTfullResponse(messages.get("cannotAttachThisDocument"), false, null));
					return response;
				}
				
				// The new row has no template file; its title and description come from the
				// form-bound fields, and it starts neither valid nor invalid.
				FileBundleInstanceFile fileInstance = new FileBundleInstanceFile();
				fileInstance.setFileBundleInstance(fileBundleInstance);
				fileInstance.setUploadUserId(context.getSession().getUser().getID());
				fileInstance.setUploadDate(new Timestamp(new Date().getTime()));
				fileInstance.setTitle(title);
				fileInstance.setDescription(description);
				fileInstance.setIsValid(false);
				fileInstance.setIsInvalid(false);
				fileInstance.setDocumentId(documentID == null ? null : Long.parseLong(documentID));
				
				fileInstance = filesDataSet.insert(fileInstance);
				
				reportUpload = !isRAMInstance && fileInstance.getDocumentId() != null;
				
				if (reportUpload)
					FileBundleManager.getInstance().reportUpload(context, fileInstance);
				
				// Responds with the inserted row, fetched by its generated ID.
				response.setActionResponse(response.getRESTfulExecutor().get(fileInstance.getId().toString()));
			}
		} else if (context.getRequest().getRestAction() == RESTAction.DELETE) {
			// DELETE removes a custom row; when the bundle does not accept other files, no action
			// response is set.
			FileBundle fileBundle = HibernateUtil.getOrLazyLoad(fileBundleInstance.getFileBundle());

			//Files can only be removed when the bundle allows other files
			if (fileBundle.isAllowOtherFiles()) {
				Map<String, String> values = response.getBeanAttributesFromJSONRequestBody(context);
				
				String id = values.get("id");
				
				// As in PUT, persistent lookups must match both the row ID and this instance.
				FileBundleInstanceFile fileInstance = isRAMInstance ? filesDataSet.get(id) : filesDataSet.query().equals("id", id).equals(FileBundleInstanceFile.FK().fileBundleInstance().ID(), fileBundleInstanceID).singleValue();
				
				if (fileInstance != null) {
					Long documentIDToDelete = fileInstance.getDocumentId();
					
					// The row is deleted first, then its document is removed from the repository
					// for persistent instances.
					filesDataSet.delete(id);
					
					if ((!isRAMInstance) && (documentIDToDelete != null)) {
						DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class).deleteDocument(documentIDToDelete);
					}
					response.setActionResponse(new RESTfullResponse(true, null));
				}
			}
		}
		return response;
	}

	/** Whether the session's user uploaded the document: no other stored document may be attached. */
	private boolean isUploadedByCurrentUser(String documentID) throws DocumentRepositoryException {
		// The ID must be numeric for Long.parseLong; the document's creator ID is compared with
		// the session user's ID, and a missing document gives false.
		DocumentRepositoryEntry document = documentRepository.getDocument(Long.parseLong(documentID), true);
		return document != null && context.getSession().getUser().getID().equals(document.getCreatorID());
	}

	public Boolean getReadonly() {
		return readonly;
	}

	public String getRefreshFunction() {
		// Falls back to "openFileEditor" when no refresh function was supplied; the status
		// fragment passes this name to its calculated field.
		return StringUtils.nvl(refreshFunction, "openFileEditor");
	}

	public void setRefreshFunction(String refreshFunction) {
		this.refreshFunction = refreshFunction;
	}

	public boolean getShowStatus() {
		// Unboxes the field, which defaults to true.
		return showStatus;
	}

	@Init
	public void init() throws BusinessException {
		// With no instance ID nothing is checked; otherwise the ID must be in the session's list
		// of instances allowed for editing, or a business error is thrown.
		if (fileBundleInstanceID != null) {
			boolean isAllowed = FileBundleInstanceEditor.getAllowedEditFileBundleInstanceIDList(context.getSession()).contains(fileBundleInstanceID);

			if (!isAllowed)
				throw new BusinessException(messages.get("cannotAccessThisBundle"));
		}
	}

}
