/*
 * Backs an admin editor for file bundles: AJAX handlers list the bundles, the file types and the
 * files of one bundle, create a bundle and save a bundle's attributes. In single-bundle mode,
 * customizeParameters, execute and getFiles work together by inserting the bundle ID after the
 * "file" prefix of parameter IDs and message keys, so several editors can share one page. For
 * example, with bundle 42, "fileTitle" becomes "file42Title". The init check runs whenever
 * fileBundleID is set and rejects bundle IDs not listed as editable in the session.
 */
package pt.bratevex.dif.presentation.entities.system.admin.filebundles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundle;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleFile;
import pt.bratevex.dif.dem.managers.impl.model.data.FileType;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleEditor;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TitleDescriptionCalcField;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Stage that contains the logic to allow a user to add/remove/edit a file bundle.
 * 
 */
@StageDefinition(id = "FileBundleEditorStage", name = "File Bundle Editor", service = "FileBundlesService")
@View(target = "internal/admin/FileBundleEditorStage.jsp")
@DispatcherMode(authenticate = false, authorize = false)
public class FileBundleEditorStage extends AbstractDIFAdminStage {

	/**
	 * Restricts the bundle grid and the file type combo, and is stored on bundles created by
	 * newFileBundle.
	 */
	@Parameter
	protected String											businessProcessTypeID;

	@Context
	protected IDIFContext                                       context;

	/**
	 * Value from the fileBundleAttribs form, written to the bundle's allowOtherFiles flag on
	 * submit.
	 */
	@Parameter(linkToForm = "fileBundleAttribs")
	protected Boolean                                           fileBundleAttribsallowOtherFiles;

	/**
	 * Bundle being edited; when null, getFiles returns null and init does no access check.
	 */
	@Parameter
	protected Long                                              fileBundleID;

	/**
	 * In single-bundle mode, getFiles replaces this with the value of the renamed
	 * "file<ID>FilterFormText" parameter.
	 */
	@Parameter(linkToForm = "fileFilterForm")
	protected String                                            fileFilterFormText;

	@Parameter(constraints = "required", linkToForm = "fileDetailsForm")
	protected String                                            fileTitle;

	@Parameter(constraints = "required", linkToForm = "fileDetailsForm")
	protected Long                                              filefileType_id;

	@InjectMessages
	protected Map<String, String>                               messages;

	@Parameter
	protected String                                            newFileBundleName;

	@Parameter
	protected String											refreshFunction;

	/**
	 * Unboxed directly in execute and getFiles, so the false default keeps those checks working
	 * when the request omits it.
	 */
	@Parameter(defaultValue = "false")
	protected Boolean                                           singleBundleEditor;

	@CustomParameters
	@SuppressWarnings("rawtypes")
	protected void customizeParameters(IParameters parameters) throws ParameterException, ConfigurationException {

		// Raw request values are read here, with the bundle ID taken from the lowercase
		// "filebundleid" request name rather than the field name.
		IStageInstance stage = (IStageInstance) this;
		String fileBundleParamIDValue = StringUtils.toStringOrNull(stage.getContext().getRequest().getParameter("filebundleid"));
		String singleBundleEditorValue = StringUtils.toStringOrNull(stage.getContext().getRequest().getParameter("singleBundleEditor"));
		/*
		 *  There is a FileBundleEditor for multiple bundles passing the fileBundleID value and a single file bundle editor.
		 *  When the editor is used to edit a single bundle, the approach for cloning the params to work as "single run" is followed.
		 */
		if (StringUtils.isNotBlank(singleBundleEditorValue) && Boolean.parseBoolean(singleBundleEditorValue) && StringUtils.isNotBlank(fileBundleParamIDValue)) {

			// The values are copied into a new list, so the loop runs over a fixed snapshot even
			// though addStageParameter adds to the same stage parameters.
			List<IParameter> parameterList = new ArrayList<IParameter>(parameters.getStageParameters().getParameters().values());
			
			for(IParameter<?> param : parameterList) {
				// Every ID with the "file" prefix is cloned, including fileBundleID, which becomes
				// "file42BundleID" for bundle 42.
				if (param.getId().startsWith("file")) {					
					// substring(4) drops "file", so "fileFilterFormText" becomes
					// "file42FilterFormText", the ID that getFiles looks up.
					IParameter newParam = parameters.addStageParameter(param.getClass(), "file" + fileBundleParamIDValue + param.getId().substring(4), ParameterScope.REQUEST, null, null);
					// The form link gets the same suffix, so "fileDetailsForm" becomes
					// "fileDetailsForm42", and the clone keeps the original's required constraint.
					newParam.setFormLinked(param.getFormLinked() + fileBundleParamIDValue);
					((IEditableParameter)newParam).setRequired(param.isRequired());
				}
			}
		}
	}

	@Execute
	public void execute() {
		// Message keys are mirrored only when the parameters were also renamed, so the renamed
		// fields find their labels.
		if (this.singleBundleEditor && this.fileBundleID != null) {
			Map<String, String> customMessages = new HashMap<String, String>();
			for (String messageID : messages.keySet()) {
				if (messageID.startsWith("file")) {
					// For bundle 42, the text under "fileTitle" is also stored under
					// "file42Title".
					customMessages.put("file" + this.fileBundleID + messageID.substring(4), messages.get(messageID));					
				}
			}
			// New keys are added only after the loop, so the map is not changed while its key set
			// is being iterated.
			messages.putAll(customMessages);
		}
	}

	@OnAJAX("availableFileBundles")
	public IJSONResponse getAvailableFileBundles() {

		JSONResponseDataSetGrid<FileBundle> response = new JSONResponseDataSetGrid<FileBundle>(FileBundle.getDataSetInstance());

		// A blank process type leaves the grid unfiltered.
		if (StringUtils.isNotBlank(businessProcessTypeID)) {
			response.addFilter(new Filter("businessProcessTypeId", FilterType.EQUALS, businessProcessTypeID));
		}

		return response;
	}

	public String getFieldSuffix() {
		// Gives the same suffix used in the renamed IDs, or an empty string when no bundle is
		// selected.
		return StringUtils.nvl(this.fileBundleID, "");
	}

	@OnAJAX("getFileBundle")
	public FileBundle getFileBundle() {

		if (fileBundleID != null) {
			FileBundle fileBundle = FileBundle.getInstance(fileBundleID);
			if (fileBundle != null) {
				return fileBundle;
			}
		}

		// Also reached when the bundle ID does not match any bundle.
		return null;
	}

	@OnAJAX("fileTypes")
	public IJSONRawResponse getFileTypes() throws DataSetException {
		JSONResponseDataSetComboBox<FileType> response = new JSONResponseDataSetComboBox<FileType>(FileType.getDataSetInstance(), 
																									"name", 
																									"description");

		// With a process type, types for that process or with no process are offered; without one,
		// only types with no process are offered.
		if (StringUtils.isNotBlank(businessProcessTypeID)) {
			response.addFilterSet(ConditionOperator.OR)
				.equals("businessProcessTypeId", businessProcessTypeID)
				.isNull("businessProcessTypeId");
		}
		else {
			response.addFilter(new Filter("businessProcessTypeId", FilterType.IS_NULL));
		}
		
		return response;
	}

	@OnAJAX("files")
	public IJSONRawResponse getFiles() throws DataSetException, ParameterException {

		// No bundle, no file list; this also makes the toString call further down safe.
		if (fileBundleID == null) {
			return null;
		}

		// If this is the single bundle editor, then filters are hard-linked to several fields
		if (singleBundleEditor) {
			@SuppressWarnings("rawtypes")
			IParameter<?> param = context.getStageInstance().getParameters().getStageParameters().getParameter("file" + fileBundleID + "FilterFormText");
			if (param != null) {
				fileFilterFormText = param.getValueAsString(context);
			}
		}

		JSONResponseDataSetGrid<FileBundleFile> response = new JSONResponseDataSetGrid<FileBundleFile>(FileBundleFile.getDataSetInstance());

		response.setHandleRESTActions(true, true, true, true, null);
		// A left outer join keeps files that have no file type in the grid.
		response.addJoin(FileBundleFile.FK().fileType(), JoinType.LEFT_OUTER_JOIN);
		response.setFields(FileBundleFile.Fields.values());
		// The file type ID is added next to the file's own fields, so the grid row carries the
		// selected type.
		response.addField(FileBundleFile.FK().fileType().ID());
		response.addCalculatedField("desc", new TitleDescriptionCalcField("title", "description"));

		// Rows created through the grid are attached to the current bundle.
		response.addDefaultValueForNewRecords(FileBundleFile.FK().fileBundle().ID(), fileBundleID);
		response.addFilter(new Filter(FileBundleFile.FK().fileBundle().ID(), FilterType.EQUALS, this.fileBundleID.toString()));

		// If a filter is present, search on title, description and file type's name
		if (StringUtils.isNotBlank(fileFilterFormText)) {
			// A row matches if any one of title, description or file type name is like the filter
			// text.
			response.addFilterSet(ConditionOperator.OR).like("title", this.fileFilterFormText)
					.like("description", this.fileFilterFormText).like(FileBundleFile.FK().fileType().NAME(), this.fileFilterFormText);
		}

		return response;
	}

	/**
	 * Requires a bundle ID as well, matching the condition under which parameters and messages
	 * were renamed.
	 */
	public boolean getIsSingleBundleEditor() {
		return this.singleBundleEditor && this.fileBundleID != null;
	}

	public String getRefreshFunction() {
		// Defaults to "openFileEditor" when no function name was supplied.
		return StringUtils.nvl(this.refreshFunction, "openFileEditor");
	}

	public void setRefreshFunction(String refreshFunction) {
		this.refreshFunction = refreshFunction;
	}

	@Init
	public void init() throws BusinessException {
		if (this.fileBundleID != null) {
			// Only bundle IDs stored as editable in the session may be opened.
			boolean isAllowed = FileBundleEditor.getAllowedEditFileBundleIDList(this.context.getSession()).contains(
					this.fileBundleID);

			if (!isAllowed) {
				// Fails the stage with the localized "cannotAccessThisBundle" message.
				throw new BusinessException(this.messages.get("cannotAccessThisBundle"));
			}
		}
	}

	@OnAJAX("newFileBundle")
	public Long newFileBundle() throws DataSetException {
		// Only a null name skips creation; any other string, empty included, creates a bundle.
		if (this.newFileBundleName == null) {
			return null;
		}

		FileBundle fileBundle = new FileBundle();

		fileBundle.setName(this.newFileBundleName);
		fileBundle.setBusinessProcessTypeId(this.businessProcessTypeID);

		// Returns the ID assigned by the insert, so the client can open the new bundle.
		return FileBundle.getDataSetInstance().insert(fileBundle).getId();
	}

	@OnAJAXSubmit("fileBundleAttribs")
	public void submitFileBundleAttribs() throws DataSetException {

		if (this.fileBundleID != null) {

			FileBundle fileBundle = FileBundle.getInstance(this.fileBundleID);

			// Does nothing when no bundle ID was given or no bundle has that ID.
			if (fileBundle != null) {
				fileBundle.setAllowOtherFiles(this.fileBundleAttribsallowOtherFiles);
				fileBundle = FileBundle.getDataSetInstance().update(fileBundle);
			}
		}
	}
}
