/*
 * Grid file-upload column that shows the upload control only for rows already bound to a document.
 * getValue reads the row's "documentId" attribute and delegates to FileUpload's rendering when it
 * is set, and returns null otherwise so the cell stays empty. The constructor forwards the form
 * settings to FileUpload and keeps the context, back-office flag and messages.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.calcfields;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.FileUpload;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentFileUploadCalcField extends FileUpload {

	private Boolean               	backofficeAccess;
	private IDIFContext           	context;
	private IBeanAttributes       	currentBean;
	private Map<String, String> 	stageMessages;
	
	public DocumentFileUploadCalcField(IDIFContext context, String attribute, String businessIdValue,
			String formName, String formAction, String formDocumentId, String formBusinessId, String formFileId,
			Boolean backofficeAccess, Map<String, String> stageMessages) {
		
		super(context, attribute, businessIdValue, formName, formAction, formDocumentId, formBusinessId, formFileId, null, null, true, null);
		
		this.stageMessages = stageMessages;
		this.backofficeAccess = backofficeAccess;
		this.context = context;
	}
	
	@Override
	public String getValue(Object obj, String calcFieldID) throws ConfigurationException {
		
		// Rows must implement IBeanAttributes; the cast also keeps the row being rendered in
		// currentBean.
		currentBean = (IBeanAttributes)obj;
		if (currentBean.getAttribute("documentId") != null) {
			return super.getValue(obj, calcFieldID);
		} 
		else {
			return null;
		}
	}

	
}
