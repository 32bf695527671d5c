/*
 * Admin stage for a JSP view that lists file bundles and file types in two AJAX grids. Each
 * handler builds a JSONResponseDataSetGrid over the matching data set. When the linked filter
 * form's text is not blank, the handler narrows the grid by like matches on several columns. The
 * annotated fields are bound to the forms they name, and the injected context supplies the session
 * for the insert trigger.
 */
package pt.bratevex.dif.presentation.entities.system.admin.filebundles;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundle;
import pt.bratevex.dif.dem.managers.impl.model.data.FileType;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseAfterRecordChangeTrigger;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleEditor;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TitleDescriptionCalcField;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(
		name = "File Bundles Explorer",
		service = "FileBundlesService"
)
@View(
		target = "internal/admin/FileBundlesExplorer.jsp"
)
@Callback
public class FileBundlesExplorer extends AbstractDIFAdminStage {
	
	/**
	 * Filter text for the bundle grid; blank or null means no filter.
	 */
	@Parameter(
			linkToForm="fileBundleFilterForm"
	)
	protected String fileBundleFilterFormText;
	
	/**
	 * Bound to the bundle details form, which requires it.
	 */
	@Parameter(
			constraints="required",
			linkToForm="fileBundleDetailsForm"
	)
	protected String fileBundleName;
	
	@Parameter(
			constraints="required",
			linkToForm="fileTypeDetailsForm"
	)
	protected String fileTypeName;
	
	@Parameter(
			linkToForm="fileTypeDetailsForm"
	)
	protected String fileTypeDescription;
	
	
	@Parameter(
			linkToForm="fileTypeFilterForm"
	)
	protected String fileTypeFilterFormText;
	
	@Context
	protected IDIFContext context;
	
	@OnAJAX(
			"fileBundles"
	)
	public IJSONRawResponse getFileBundles() throws DataSetException {
		JSONResponseDataSetGrid<FileBundle> response = new JSONResponseDataSetGrid<FileBundle>(FileBundle.getDataSetInstance());
		response.setHandleRESTActions(true, true, true, true, null);
		
		if (StringUtils.isNotBlank(this.fileBundleFilterFormText)) {
			// The OR set keeps a bundle when either its name or its business process type ID
			// matches the text.
			response.addFilterSet(ConditionOperator.OR).like("name", this.fileBundleFilterFormText).like("businessProcessTypeId", this.fileBundleFilterFormText);
		}
		
		// After a bundle is inserted, its ID is registered in the session so that FileBundleEditor
		// allows this user to edit the new bundle.
		response.setAfterInsertTrigger(new IJSONResponseAfterRecordChangeTrigger<FileBundle>() {

				@Override
				public void doAfterAction(FileBundle record) {
					FileBundleEditor.allowEditFileBundleID(context.getSession(), record.getId());
				}
			});
		
		return response;
	}
	
	@OnAJAX(
			"fileTypes"
	)
	public IJSONRawResponse getFileTypes() throws DataSetException {
		JSONResponseDataSetGrid<FileType> response = new JSONResponseDataSetGrid<FileType>(FileType.getDataSetInstance());
		response.setHandleRESTActions(true, true, true, true, null);
		// Adds a desc column built from the name and description of each type.
		response.addCalculatedField("desc", new TitleDescriptionCalcField("name", "description"));
		
		if (StringUtils.isNotBlank(this.fileTypeFilterFormText)) {
			// Applies the same OR filter as for bundles, over name, description and business
			// process type ID.
			response.addFilterSet(ConditionOperator.OR).like("name", this.fileTypeFilterFormText).like("description", this.fileTypeFilterFormText).like("businessProcessTypeId", this.fileTypeFilterFormText);
		}
		
		return response;
	}
}
