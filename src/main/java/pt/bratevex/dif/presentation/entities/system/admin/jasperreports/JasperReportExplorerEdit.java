/*
 * Backs an admin editor for one Jasper report template record, identified by the templateID
 * request parameter. execute loads the record; AJAX handlers list, upload, replace and delete the
 * template's files, list its parameters, choose the main jrxml file and rebuild parameters, and
 * save the edit form. Uploaded content lives in the document repository, and each template file
 * record points to it by document id. Uploads, upload deletes, grid PUTs and form submits raise
 * the template version (null becomes 1, otherwise +1); changing the main file and grid deletes
 * leave it as is.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.model.RuleForAttribute;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateFile;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.ajax.JSONFileUploadResponse;
import pt.bratevex.dif.presentation.ajax.JSONResponseDescriptor;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.form.Form;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.reporting.impl.jasperreports.DIFReportJasperImpl;
import pt.bratevex.dif.reporting.impl.jasperreports.JasperReportTemplateManager;
import pt.bratevex.dif.reporting.impl.jasperreports.JasperReportsManager;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(name="Jasper Report Template Editor", service="jasperreportexplorerservice")
@View(target="internal/admin/JasperReportExplorerEdit.jsp")
@Callback
public class JasperReportExplorerEdit extends AbstractDIFAdminStage {

	/**
	 * Request context; the handlers read the REST action and the JSON body from it, and the upload
	 * response is built from it.
	 */
	@Context
	protected IDIFContext						context;

	@Inject
	protected IDocumentRepositoryManager		documentRepositoryManager;

	
	/**
	 * Bound to the editTemplate form; the rule ties templatePath to type value "1", which
	 * getTemplateTypes offers as the template-path choice.
	 */
	@ParameterBean(linkToForm="editTemplate", rules=@RuleForAttribute(attributeID="type", ruleId="dependent", value="1", parameters="templatePath"))
	protected JasperReportTemplate 	jasperReportTemplate;

	/**
	 * Id of the file the client picks as main template; only changeMainTemplateFile reads it.
	 */
	@Parameter
	protected Long 								mainTemplateFileId;
	
	@InjectMessages
	protected Map<String, String>				messages;
	
	/**
	 * Required SQL for an SQL-backed value list, submitted through paramTypeChooserForm.
	 */
	@Parameter(constraints="required", linkToForm="paramTypeChooserForm")
	protected String							paramLOVSQL;
	
	/**
	 * The dependent rule links paramLOVSQL to value "2", the option getParamTypes labels as the
	 * SQL value list.
	 */
	@Parameter(constraints="required", linkToForm="paramTypeChooserForm")
	@Rule(ruleId="dependent", value="2", parameters="paramLOVSQL")
	protected Long								paramType;
	
	/**
	 * Id of the template being edited; most handlers return null or false without it.
	 */
	@Parameter
	protected Long 								templateID;
	
	/**
	 * Define o ficheiro jrxml indicado como template principal e recarrega os parâmetros do relatório.
	 */
	@OnAJAX("changemaintemplatefile")
	public Boolean changeMainTemplateFile() throws DataSetException, ReportingException, IOException, DocumentRepositoryException  {
		
		// Both ids are needed: one names the template, the other the file to make main.
		if(templateID == null ||  mainTemplateFileId == null)
			return false;
		
		JasperReportTemplateFile templateFile = JasperReportTemplateFile.getInstance(mainTemplateFileId);
		
		if(templateFile== null)
			return false;
		
		// Only a record whose stored file type equals "jrxml", ignoring case, can become the main
		// template; any other file returns false.
		if(!templateFile.getFileType().equalsIgnoreCase("jrxml"))
			return false;
			
		// The left outer join loads the template's file collection in the same query and still
		// returns a template that has no files.
		JasperReportTemplate jasperReportTemplate = JasperReportTemplate.getDataSetInstance()
																.query()
																.equals("id",templateID.toString())
																.addJoin(JasperReportTemplate.FK().jasperReportTemplateFiles(), JoinType.LEFT_OUTER_JOIN)
																.singleValue();
		
		if(jasperReportTemplate != null ){
			JasperReportsManager manager = JasperReportsManager.getInstance();
			// The path includes the template version, so each version gets its own directory.
			String templatePath = manager.getTemplatePathWithVersion(jasperReportTemplate);
				
			JasperReportsManager jasperReportsManager = JasperReportsManager.getInstance();
			boolean directoryCreationResult = jasperReportsManager.createDirectory(jasperReportTemplate);
			File createdDirectory = new File(templatePath);		
						
			// The report is built from files on disk, so both the manager's result and the path's
			// existence must hold before going on.
			if(!directoryCreationResult || !createdDirectory.exists()){
				return false;
			}
			
			// The report is built from the chosen file first, so the parameter reset reads that
			// file's parameters and not those of the previous main file.
			DIFReportJasperImpl  report = jasperReportsManager.createDifReportJasper(templatePath,templateFile);

			JasperReportTemplateManager.resetParametersForReport(report,jasperReportTemplate);
			// The new main file is linked and saved only after the parameters were reset without
			// an exception.
			jasperReportTemplate.setJasperReportTemplateFile(templateFile);
			JasperReportTemplate.getDataSetInstance().update(jasperReportTemplate);
			return true;
		}else{
			return false;
		}
	}
	
	@Execute
	public void execute() throws DataSetException {
		jasperReportTemplate = JasperReportTemplate.getInstance(templateID);
	}
	
	@OnAJAX("loventries")
	public IJSONResponse getLOVEntries() {
		return null;
	}
	
	/**
	 * Choices for a parameter's value-list type; the values "0", "1" and "2" are what paramType
	 * holds, and each option carries a description and an icon.
	 */
	public List<Option<String>> getParamTypes() {
		List<Option<String>>	list = new ArrayList<Option<String>>();
		
		list.add(new Option<String>("0", messages.get("paramTypeNoLOV"), messages.get("paramTypeNoLOVDesc")).setImagePath("img/fieldText.png"));
		list.add(new Option<String>("1", messages.get("paramTypeStaticLOV"), messages.get("paramTypeStaticLOVDesc")).setImagePath("img/fieldRadio.png"));
		list.add(new Option<String>("2", messages.get("paramTypeSQLLOV"), messages.get("paramTypeSQLLOVDesc")).setImagePath("img/icon_sql.png"));
		
		return list;
	}

	@OnAJAX("templatefiles")  
	public IJSONResponse getTemplateFiles() throws DataSetException {
		
		if(templateID == null)
			return null;
		
		// Grid limited by the filter to files of the current template and sorted by file name
		// unless the client asks for another sort.
		JSONResponseDataSetGrid<JasperReportTemplateFile> response = new JSONResponseDataSetGrid<JasperReportTemplateFile>(JasperReportTemplateFile.getDataSetInstance());
		response.addJoin(JasperReportTemplateFile.FK().jasperReportTemplate(), JoinType.NORMAL);
		response.addFilter(new Filter(JasperReportTemplateFile.FK().jasperReportTemplate().ID(), FilterType.EQUALS, templateID.toString()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "fileName"));
		response.setHandleRESTActions(true, false, true, true, null);
		response.addCalculatedField("fileTypeCalc",              new FileTypeCalcField());
		// The template is loaded once here and handed to the calculated field that marks which row
		// is the main file.
		response.addCalculatedField("mainReportTemplateCalc",    new MainReportTemplateCalcField(JasperReportTemplate.getInstance(templateID)));
		response.addCalculatedField("fileSizeCalc",	new AbstractCalcField() {
			
			@Override
			public String getOrderByField() {
				return "fileSize";
			}
			
			@Override
			public String getValue(Object record, String calcFieldID)
					throws ConfigurationException {
				JasperReportTemplateFile jasperReportTemplateFile = (JasperReportTemplateFile) record;
				String result = "";
				
				// Integer division by 1000 turns bytes into whole thousands, e.g. 2500 gives "2"
				// and 999 gives "0"; a null size shows as an empty string.
				result = jasperReportTemplateFile.getFileSize() != null ? String.valueOf(jasperReportTemplateFile.getFileSize() / 1000) : "";
				return result;
			}
		});
		
		// A PUT from the grid counts as an edit of the template's files, so the version goes up by
		// one.
		if(RESTAction.PUT.equals(context.getRequest().getRestAction())){
			JasperReportTemplate jasperReportTemplate = JasperReportTemplate.getInstance(templateID);
			jasperReportTemplate.setVersion(jasperReportTemplate.getVersion() == null ? 1 : (jasperReportTemplate.getVersion()+1));
			JasperReportTemplate.getDataSetInstance().update(jasperReportTemplate);
		}else if(RESTAction.DELETE.equals(context.getRequest().getRestAction())){
			// Se o ficheiro for o template principal, é desassociado antes de ser removido
			Long nrTemplate =  Long.parseLong((String)response.getBeanAttributesFromJSONRequestBody(context).get("id"));
			Session session = DIFRepositoryFactory.getSession();
			// Joins a transaction that is already open; this code begins and commits only when
			// none was active, so it never commits an outer transaction.
			boolean isActive = session.getTransaction().isActive();
			if (!isActive) {
				session.beginTransaction();
			}
			boolean result = false;
			String message = "";
			try {
				JasperReportTemplate jasperReportTemplate = JasperReportTemplate.getInstance(templateID);
				if(jasperReportTemplate != null){
					// The main-file link is cleared first so the template never points at a
					// deleted file row.
					if(jasperReportTemplate.getJasperReportTemplateFileId() != null && jasperReportTemplate.getJasperReportTemplateFileId().equals(nrTemplate)){
						jasperReportTemplate.setJasperReportTemplateFile(null);
						JasperReportTemplate.getDataSetInstance().update(jasperReportTemplate);
					}
					JasperReportTemplateFile jasperReportTemplateFile = JasperReportTemplateFile.getInstance(nrTemplate);
					if (jasperReportTemplateFile != null) {
						result = JasperReportTemplateFile.getDataSetInstance().delete(jasperReportTemplateFile);
					}
				}
				if (!isActive) {
					session.getTransaction().commit();
				}
			} catch (Exception e) {
				result = false;
				message = ExceptionUtils.getMessage(e);
				// Any failure rolls back the transaction and keeps the exception message for the
				// grid's response.
				session.getTransaction().rollback();
			}
			// result also stays false when the template or the file is not found; the message is
			// then empty.
			if(result){
				response.setActionResponse(new RESTfullResponse(true, null));
			}else{
				response.setActionResponse(new RESTfullResponse(message, false, null));
			}
		}

		return response;
	}
	
	/**
	 * Same three value-list types as getParamTypes, without descriptions or icons, for display in
	 * the parameters grid.
	 */
	public List<Option<String>> getTemplateParamTypes() {
		List<Option<String>>	list = new ArrayList<Option<String>>();
		
		list.add(new Option<String>("0", messages.get("paramTypeNoLOV")));
		list.add(new Option<String>("1", messages.get("paramTypeStaticLOV")));
		list.add(new Option<String>("2", messages.get("paramTypeSQLLOV")));
		
		return list;
	}

	@OnAJAX("templateparams")
	public IJSONResponse getTemplateParams() {
		if(templateID == null)
			return null;
		JSONResponseDataSetGrid<JasperReportTemplateParam> response = new JSONResponseDataSetGrid<JasperReportTemplateParam>(JasperReportTemplateParam.getDataSetInstance());
		response.addFilter(new Filter(JasperReportTemplateParam.FK().jasperReportTemplate().ID(), FilterType.EQUALS, templateID.toString()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "parameterName"));
		response.setHandleRESTActions(true, false, true, true, null);
		// The calculated field gets the stage messages, which it can use to show a label for each
		// parameter type.
		response.addCalculatedField("paramTypeCalc", new ParamTypeCalcField(this.messages));
		return response;
	}
	
	/**
	 * Template source kinds: "1" for a template path, "2" for a bundle of uploaded files; "1" is
	 * the value the form rule checks.
	 */
	public List<Option<String>> getTemplateTypes() {
		List<Option<String>>	list = new ArrayList<Option<String>>();
		
		list.add(new Option<String>("1", messages.get("typeTemplatePath"), messages.get("typeTemplatePathDesc")));
		list.add(new Option<String>("2", messages.get("typeTemplateFileBundle"), messages.get("typeTemplateFileBundleDesc")));
		
		return list;
	}
	
	@OnAJAX("uploadtemplatefile")
	public JSONFileUploadResponse handleTemplateFileUpload() throws DataSetException, DocumentRepositoryException, FileNotFoundException, IOException {
		
		JSONFileUploadResponse response = new JSONFileUploadResponse(context);
		
		if(templateID == null){
			response.setResponseDescriptor(new JSONResponseDescriptor(false));
		}else{
			
			// The uploaded file's name decides the case: a file of the same name under this
			// template is replaced or deleted, otherwise a new record is made.
			JasperReportTemplateFile templateFile = (JasperReportTemplateFile) JasperReportTemplateFile.getDataSetInstance()
					.query()
					.equals(JasperReportTemplateFile.FK().jasperReportTemplate().ID(), templateID.toString())
					.equals("fileName", response.getFile().getName())
					.singleValue();
			
			JasperReportTemplate template = JasperReportTemplate.getInstance(templateID);
			
			boolean fileAlreadyExists = templateFile != null;
			
			// The upload endpoint also takes DELETE; deleting a name with no record answers false
			// and changes nothing.
			if(context.getRequest().getRestAction() == RESTAction.DELETE){
				
				if(!fileAlreadyExists){
					
					response.setResponseDescriptor(new JSONResponseDescriptor(false));
					
				}else{
					
					// Unlinks the main file when it is the one being deleted, before the record is
					// removed.
					if(template.getJasperReportTemplateFile() != null && template.getJasperReportTemplateFile().getId().equals(templateFile.getId()))
						template.setJasperReportTemplateFile(null);
				
					// Deleting a file changes the template, so the version is raised before the
					// record goes.
					template.setVersion(template.getVersion() == null ? 1 : (template.getVersion()+1));
					JasperReportTemplate.getDataSetInstance().update(template);
					
					JasperReportTemplateFile.getDataSetInstance().delete(templateFile.getId().toString());
	
					response.setResponseDescriptor(new JSONResponseDescriptor(true));
				
				}
				
			}else{
				
				if(!fileAlreadyExists){
	
					// The upload is saved in the document repository first; the new record copies
					// its id, name, MIME type and byte length.
					DocumentRepositoryEntry newDocument = response.addToDocumentRepository();
					templateFile = new JasperReportTemplateFile();
					templateFile.setJasperReportTemplate(template);
					templateFile.setDocumentId(newDocument.getId());
					templateFile.setFileName(newDocument.getFileName());
					templateFile.setFileType(newDocument.getMimeType());
					templateFile.setFileSize(Long.valueOf(newDocument.getBytes().length));
					templateFile = (JasperReportTemplateFile) JasperReportTemplateFile.getDataSetInstance().insert(templateFile);
					
				}else{
					
					// On replace the new document is stored and the record repointed before the
					// old document is deleted, so the record never refers to a removed document.
					DocumentRepositoryEntry newDocument = response.addToDocumentRepository();
					Long previousDocID = templateFile.getDocumentId();
					templateFile.setDocumentId(newDocument.getId());
					templateFile.setFileName(newDocument.getFileName());
					templateFile.setFileType(newDocument.getMimeType());
					templateFile.setFileSize(Long.valueOf(newDocument.getBytes().length));
					templateFile = (JasperReportTemplateFile) JasperReportTemplateFile.getDataSetInstance().update(templateFile);
					documentRepositoryManager.deleteDocument(previousDocID);
				
				}
				
				// The first jrxml file uploaded becomes the main template only when none is set;
				// later uploads leave the existing choice alone.
				if(templateFile.getFileType().equalsIgnoreCase("jrxml")){
					if(template.getJasperReportTemplateFile() == null){
						template.setJasperReportTemplateFile(templateFile);
					}
				}
				
				// Any upload, new or replacement, raises the version, e.g. null becomes 1 and 4
				// becomes 5.
				template.setVersion(template.getVersion() == null ? 1 : (template.getVersion()+1));
				JasperReportTemplate.getDataSetInstance().update(template);
				
				
				response.setResponseDescriptor(new JSONResponseDescriptor(true));
				
			}
		}
		return response;
	}
		
	@OnAJAX("editTemplate")
	public JasperReportTemplate loadEditTemplate() throws IllegalAccessException,
															DataSetException,
															InstantiationException {
		// Fills the editTemplate form with the stored template record.
		return Form.loadBean(this.context, JasperReportTemplate.class);
	}
	
	@OnAJAX("refreshParams")
	public Boolean refreshParams() throws DataSetException, IOException, ReportingException, DocumentRepositoryException {
		if(templateID == null)
			return false;
		// Rebuilds the parameter records from the template as it is stored, without changing its
		// main file or version.
		JasperReportTemplateManager.resetParametersForReport(JasperReportTemplate.getInstance(templateID));
		return true;
	}
	
	@OnAJAXSubmit("editTemplate")
	public void submitTemplateForm() throws DataSetException,
											NoSuchFieldException,
											InstantiationException,
											ParameterException,
											IllegalAccessException {
		
		JasperReportTemplate templateInDB = JasperReportTemplate.getInstance(templateID);
		
		// Form values are merged onto the stored copy, so fields not on the form keep their
		// database values.
		this.jasperReportTemplate = Form.mergeBean(templateInDB, this.jasperReportTemplate, this.context, "editTemplate");
		this.jasperReportTemplate.setVersion(jasperReportTemplate.getVersion() == null ? 1 : (jasperReportTemplate.getVersion()+1));
		// The instance returned by update replaces the field, so later reads in this request see
		// the saved state.
		this.jasperReportTemplate = (JasperReportTemplate) JasperReportTemplate.getDataSetInstance().update(this.jasperReportTemplate);
		
	}
	
}
