/*
 * Test stage that is the default view for TestPage.jsp and exercises parameter binding, validation
 * rules, AJAX responses, document export and submit handlers. Most fields are bound to the form
 * "test", and confirm and text are bound to "footnotesTestForm". The injected provider list is
 * walked from provider to application to service, and for the combo box on to stage, by
 * getProviders, getServices, getServicesExcel, getServicesJAX and testAJAXList. The execute and
 * submit handlers only add an "Executed" stage result that names the handler that ran.
 */
package pt.bratevex.dif.presentation.testentities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.ProviderList;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitSaveAction;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseEXCELImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Mockup's Test Stage", service = "mockupTestService")
@View(target="TestPage.jsp", defaultView=true)
@Callback
public class MockupTestStage {
	
	@Parameter(linkToForm="test")
	Boolean 	checkBoxField;
	@Parameter(linkToForm="test")
	String 		comboBoxField;
	/**
	 * Marked required, so a submission of form "test" without it produces a parameter error.
	 */
	@Parameter(linkToForm="test",constraints = "required")
	Long 		confidentialNumberField;
	/**
	 * The constraint string sets a minimum size of 2 and a maximum size of 4.
	 */
	@Parameter(linkToForm="test", constraints="minsize=2,maxsize=4")
	String 		confidentialTextField;
	@Parameter(linkToForm = "footnotesTestForm")
	Boolean 	confirm;
	@Parameter(linkToForm="test")
	Date 		dateField;
	/**
	 * Receives the validation errors for the stage's parameters.
	 */
	@InjectParameterErrors
	ParameterErrors errors;
	/**
	 * First of ten required Long fields on form "test"; they are declared in the order 1, 10, 2
	 * ... 9.
	 */
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso1;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso10;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso2;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso3;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso4;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso5;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso6;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso7;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso8;
	@Parameter (constraints = "required", linkToForm="test")
	Long 		factescolhacurso9;
	@Parameter(linkToForm="test")
	String 		memoField;
	@Parameter(constraints = "required", linkToForm="test")
	Long 		numberField;
	/**
	 * Carries two rules: a "dependent" rule naming confidentialTextField with value "teste", and
	 * an "exclusive" rule naming numberField.
	 */
	@Parameter(linkToForm="test")
	@Rules( {@Rule(ruleId="dependent",parameters="confidentialTextField", value="teste"), @Rule(ruleId="exclusive", parameters="numberField")})
	String 		textField;
	@ProviderList
	List<IProvider> providers;
	/**
	 * Required field on footnotesTestForm, submitted together with confirm.
	 */
	@Parameter(constraints="required", linkToForm = "footnotesTestForm")
	String text;

	@Execute
	public void execute(IDIFContext context) {
		
		context.addStageResult("Executed", "execute of MockupStage");
		
	}
	
	/**
	 * Builds a fixed list of four options with keys "1" to "4" on each call.
	 */
	public List<Option<String>> getClassificacoes() {
		
		List<Option<String>> list = new ArrayList<Option<String>>();
		
		list.add(new Option<String>("1", "Sem importância"));
		list.add(new Option<String>("2", "Pouco importante"));
		list.add(new Option<String>("3", "Importante"));
		list.add(new Option<String>("4", "Muito importante"));
		
		return list;
		
	}
	
	/**
	 * One option per injected provider, with the provider ID as the key and its name as the label.
	 */
	public List<Option<String>> getProviders() {
		
		List<Option<String>> readableProviders = new ArrayList<Option<String>>();
		
		for (IProvider provider : providers) {

			readableProviders.add(new Option<String>(provider.getID(), provider.getName()));
			
		}
		
		return readableProviders;
		
	}
	
	/**
	 * Flattens every service of every application of every provider into one record each; for
	 * example, 2 providers with one application of 3 services each give 6 records.
	 */
	public List<ServiceRecord> getServices() {

		List<ServiceRecord> services = new ArrayList<ServiceRecord>();
		
		for (IProvider provider : providers) {
			for (IApplication application : provider.getApplications().values()) {
				for (IService service : application.getServices().values()) {

					services.add(new ServiceRecord(service));
					
				}
			}
		}

		return services;

	}
	
	/**
	 * Served as the "servicesExcel" document.
	 */
	@OnDocument (value="servicesExcel")
	public IDocumentResponse getServicesExcel() {

		DocumentResponseEXCELImpl resp = new DocumentResponseEXCELImpl("servicesDoc");
		List<ServiceRecord> services = new ArrayList<ServiceRecord>();
		
		// The whole traversal repeats 50 times, so 6 services yield 300 duplicated rows in the
		// sheet.
		for (int i = 0; i < 50; i++) {
			for (IProvider provider : providers) {
				for (IApplication application : provider.getApplications().values()) {
					for (IService service : application.getServices().values()) {

						services.add(new ServiceRecord(service));
						
					}
				}
			}
		}
		
		resp.getDocument().addData(services);
		
		return resp;

	}
	
	@OnAJAX (value="services")
	public IJSONResponse getServicesJAX(IDIFContext context) throws ConfigurationException {

		JSONResponseGrid response = new JSONResponseGrid("servicesGridData", context);
		
		// The grid data is built only when the response reports that it is not yet initialized;
		// otherwise the response is returned as is.
		if (!response.isDataInitialized()) {
			
			List<IService> services = new ArrayList<IService>();
			
			// As in the Excel export, each service is added 50 times.
			for (int i = 0; i < 50; i++) {
				for (IProvider provider : providers) {
					for (IApplication application : provider.getApplications().values()) {
						for (IService service : application.getServices().values()) {
	
							services.add(service);
							
						}
					}
				}
			}
			
			// Property paths read from each IService; for example, "application.provider.name"
			// follows service, then application, then provider, then name.
			String[] fields = new String[5];
			
			fields[0] = "application.provider.name";
			fields[1] = "application.name";
			fields[2] = "name";
			fields[3] = "ID";
			fields[4] = "registered";

			// "id" is passed with the records alongside the five column paths.
			response.setRecords(services, "id", fields);
		}

		return response;
		
	}

	@OnAJAX(value = "stages")
	public IJSONResponse testAJAXList(IDIFContext context) {

		JSONResponseComboBox response = new JSONResponseComboBox("stages", context);
		
		if (!response.isDataInitialized()) {
			
			// Keyed by stage ID, so two stages with the same ID keep only the last name put.
			Map<String, String> list = new HashMap<String, String>();
			
			for (IProvider prov: providers)
				for (IApplication app : prov.getApplications().values())
					for (IService srv: app.getServices().values())
						for (IStage stage : srv.getStages().values())
							list.put(stage.getID(), stage.getName());

			response.setRecords(list);
		}			
		
		return response;
	}
	
	/**
	 * Save handler for form "test"; it only records which handler ran.
	 */
	@OnSubmitSaveAction(value = "test")
	public void testSave(IDIFContext context) {
		
		context.addStageResult("Executed", "testSubmitSaveAction of MockupStage");
		
	}

	/**
	 * Submit handler for form "test".
	 */
	@OnSubmit(value = "test")
	public void testSubmit(IDIFContext context) {
		
		context.addStageResult("Executed", "testSubmit of MockupStage");

	}
	
	/**
	 * Submit handler for form "test2".
	 */
	@OnSubmit(value = "test2")
	public void testSubmit2(IDIFContext context) {
		
		context.addStageResult("Executed", "testSubmit2 of MockupStage");
		
	}

}
