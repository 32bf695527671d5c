/*
 * Backs the administration screen for PDF signature configurations: form-bound fields receive the
 * submitted values, option getters and AJAX handlers feed the screen's lists and grid, and
 * document handlers return test PDFs and certification ZIP packages. The grid handler either saves
 * one configuration on a PUT request or lists the "general" configuration plus the other
 * registered implementations that pass the four filter fields. The certification flow relies on
 * call order: initiateCertificationDocumentProcess stores a repository document id in the session,
 * and the two certification document handlers read session attributes keyed by that id, package
 * them and then clear them. Three static maps act as lazily filled caches shared by every instance
 * of the stage.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.calcfields.DigitalSignatureCalcField;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.DigitalSignPositionType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.IDigitalSignatureType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.digitalsign.DigitalSignESealDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.CMDSignatureConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.SCAPSignatureConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.objects.AttributeSignatureDuringTest;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.SystemUtils;
import pt.bratevex.utils.common.ZipPackagerUtil;
import pt.bratevex.utils.reporting.ReportExportFormat;

/**
 * Stage to manage the system PDF signature configurations.
 * 
 *
 */
@StageDefinition(name="PDF Digital Signature Configuration", 
service="DigitalSignatureService")
@View(target="internal/digitalsignature/PDFDigitalSignatureConf.jsp")
public class PDFDigitalSignatureConf {
	
	/**
	 * Name under which GenericServerProcessWorker tracks the access token renewal process in the
	 * session.
	 */
	private static final String DIGISIGN_ESEAL_OAUTH2_TOKEN_VERIFICATION_WORKER = "DIGISIGN_ESEAL_OAUTH2_TOKEN_VERIFICATION_WORKER";
	
	/**
	 * The four state keys serve as option keys for stateFilter; the grid handler matches them as
	 * substrings of the calculated state value.
	 */
	private static final String STATE_ASSINATURA_GERAL = "icongeral_info";

	private static final String STATE_CONFIGURED_PRODUCTION = "icongeral_okinfo";

	private static final String STATE_CONFIGURED_TESTING = "icongeral_warning";

	private static final String STATE_VERIFICAR_CONFIGURACAO = "icongeral_notokinfo";
	
	/**
	 * createDummyPDF compares against TEST_ORIENTATION_PORTRAIT only, so this value and any other
	 * non-null code produce a rotated A4 page.
	 */
	private static final String TEST_ORIENTATION_LANDSCAPE = "L";

	private static final String TEST_ORIENTATION_PORTRAIT 	= "P";
	
	/**
	 * Shared by all stage instances; getApplications fills it once under its own lock and never
	 * refreshes it, so implementations registered later are not listed.
	 */
	protected static Map<String, String> applications = new HashMap<String, String>();	
	
	/**
	 * Filled once by getInstanceTypes with instance keys as both key and value, "general" removed.
	 */
	protected static Map<String, String> instanceType = new HashMap<String, String>();
	
	/**
	 * Maps an instance key to its multiplier choices; insertion order is kept so the "-1" entry
	 * added first stays at the top of each combo box.
	 */
	protected static Map<String, Map<String, String>> instanceTypeMultiplier = new LinkedHashMap<String, Map<String, String>>();
	
	/**
	 * Builds four fixed options in a set order; each label is the stage message whose key equals
	 * the option id.
	 */
	public static List<Option<String>> getDigitalSignaturePersonalType(String language) {
		
		// Looks the stage up in the registry by its simple class name so that this static method
		// can translate labels without an injected message map.
		IStage pDFDigitalSignatureConfStage = DEMRegistryImpl.getRegistry().getStage(PDFDigitalSignatureConf.class.getSimpleName());
		
		List<Option<String>> result = 	new ArrayList<Option<String>>();
		result.add(new Option<String>(DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.LOCAL.getId(), pDFDigitalSignatureConfStage.getMessageForLanguage(language, DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.LOCAL.getId())));
		result.add(new Option<String>(DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.DIGITAL_MOBILE_KEY.getId(), pDFDigitalSignatureConfStage.getMessageForLanguage(language, DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.DIGITAL_MOBILE_KEY.getId())));
		result.add(new Option<String>(DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.SCAP.getId(), pDFDigitalSignatureConfStage.getMessageForLanguage(language, DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.SCAP.getId())));
		result.add(new Option<String>(DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.EXTERNAL_SYSTEM.getId(), pDFDigitalSignatureConfStage.getMessageForLanguage(language, DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.EXTERNAL_SYSTEM.getId())));
		return result;
	}
	
	
	
	/**
	 * Options come from the comma-separated scope string of one implementation: "general" by
	 * default, or the given id when it is non-empty, which then must name a registered instance.
	 */
	public static List<Option<String>> getDigitalSignatureScope(String language, String businessImplementantionId) {
		
		IStage pDFDigitalSignatureConfStage = DEMRegistryImpl.getRegistry().getStage(PDFDigitalSignatureConf.class.getSimpleName());
		
		IBusinessDigitalSignature digitalSignature  = DigitalSignatureManager.getInstance().getDigitalSignatureInstances().get("general");

		if ( StringUtils.isNotEmpty(businessImplementantionId) ){ 
		
			digitalSignature  = DigitalSignatureManager.getInstance().getDigitalSignatureInstances().get(businessImplementantionId);
	
		}
		
		
		String scopes = digitalSignature.getDigitalSignatureScopes();
		
		// No trimming is done, so a string such as "A, B" produces the keys "A" and " B", and each
		// key is also the message key for its label.
		String[] scopesArray = scopes.split(",");
		List<Option<String>> result = 	new ArrayList<Option<String>>();
		
		for (String scope : scopesArray){
			
			result.add(new Option<String>(scope, pDFDigitalSignatureConfStage.getMessageForLanguage(language, scope)));			
		}

		return result;
	}
	
	/**
	 * The four filter fields are bound to the filter form and read only when the grid lists
	 * configurations.
	 */
	@Parameter(linkToForm="filterDigitalSignaturesConfigurations")
	protected String applicationFilter;
	
	@Parameter(linkToForm="signatureform")
	protected String cerfificationMode;
	
	/**
	 * Required only when the dependent rule on digitalSignatureType selects it through the value
	 * CertificateFile.
	 */
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String certificateFilePassword;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String certificateFilePath;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String clientId;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String clientSecret;
	
	/**
	 * This field and the other digitalSignESeal and digitalSignEseal fields are tied by a
	 * dependent rule to the DigitalSignESeal value of digitalSignatureType.
	 */
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealClientId;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealClientSecret;
	
	@Parameter(constraints="email", linkToForm="signatureform")
	protected String digitalSignESealEmailForAccessTokenExpirationAlert;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealHomologationAccessTokenUri;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealHomologationUserAuthorizationUri;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealHomologationUserInfoUri;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealProductionAccessTokenUri;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealProductionMode;

	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealProductionUserAuthorizationUri;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealProductionUserInfoUri;

	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealRedirectUri;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignESealScope;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignEsealAuthorizerId;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignEsealAuthorizerSecret;
	
	/**
	 * Id of the implementation used by getPDFTest and getSignatureData; it is not bound to a form.
	 */
	@Parameter
	protected String digitalSignatureImplToTest;

	@Parameter(constraints="required", linkToForm="signatureform")
	protected String digitalSignaturePersonalType;

	/**
	 * The two dependent rules make digitalSignaturePersonalType, and the type and appearance
	 * fields, depend on the listed values of this scope.
	 */
	@Parameter(constraints="required", linkToForm="signatureform")
	@Rules({ 
		@Rule(ruleId="dependent", parameters="digitalSignaturePersonalType", value="C,D"),
		@Rule(ruleId="dependent", parameters="digitalSignatureType,signatureAppearanceShowSignature,signatureAppearanceContact,signatureAppearanceReason,signatureAppearanceLocation", value="D,I"),
	})
	protected String digitalSignatureScope;
	
	/**
	 * Each of the three rules ties its own group of credential fields to one value of this type,
	 * so only the group for the chosen type is subject to its constraints.
	 */
	@Parameter(constraints="required", linkToForm="signatureform")
	@Rules({ 
		@Rule(ruleId="dependent", parameters="certificateFilePassword,certificateFilePath", value="CertificateFile"),
		@Rule(ruleId="dependent", parameters="digitalSignESealClientId,digitalSignESealClientSecret,digitalSignESealRedirectUri,digitalSignESealProductionMode,digitalsignesealhomologationaccesstokenuri,digitalsignesealhomologationuserauthorizationuri,Digitalsignesealhomologationuserinfouri,digitalsignesealproductionaccesstokenuri,digitalsignesealproductionuserauthorizationuri,digitalsignesealproductionuserinfouri,digitalsignesealscope,digitalSignEsealAuthorizerId,digitalSignEsealAuthorizerSecret", value="DigitalSignESeal"),
		@Rule(ruleId="dependent", parameters="clientId,clientSecret,productionMode", value="MultiCertSIGNSTASH"),
	})
	protected String digitalSignatureType;
	
	/**
	 * Receives the validation errors from the parameter constraints and rules declared above.
	 */
	@InjectParameterErrors
	protected ParameterErrors errors;

	@Parameter(linkToForm="filterDigitalSignaturesConfigurations")
	protected String instanceTypeFilter;
	
	@Parameter(linkToForm="filterDigitalSignaturesConfigurations")
	protected String instanceTypeMultiplierFilter;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String productionMode;
	
	
	/**
	 * With sigPositionVertical, required only when signatureAppearanceCoordinatePosition has the
	 * rule value P.
	 */
	@Parameter(constraints="required", linkToForm="signatureform")
	protected Long sigPositionHorizontal;

	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected Long sigPositionVertical;
	
	@Parameter(linkToForm="signatureform")
	protected String signatureAppearanceContact;
	

	/**
	 * Value P brings in the two position fields, value C the four corner coordinate fields.
	 */
	@Parameter(linkToForm="signatureform", constraints = "required")
	@Rules({ 
		@Rule(ruleId="dependent", parameters="sigPositionHorizontal,sigPositionVertical", value="P"),
		@Rule(ruleId="dependent", parameters="signatureAppearanceLowerLeftX,signatureAppearanceLowerLeftY,signatureAppearanceUpperRightY,signatureAppearanceUpperRightX", value="C"),
	})
	protected String signatureAppearanceCoordinatePosition;
	
	@Parameter(linkToForm="signatureform")
	protected String signatureAppearanceLocation;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String signatureAppearanceLowerLeftX;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String signatureAppearanceLowerLeftY;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String signatureAppearancePage;
	
	@Parameter(linkToForm="signatureform")
	protected String signatureAppearanceReason;
	
	/**
	 * When true, the coordinate position, appearance type and page fields become dependent fields.
	 */
	@Parameter(linkToForm="signatureform")
	@Rule(ruleId="dependent", parameters="signatureAppearanceCoordinatePosition,signatureAppearanceType,signatureAppearancePage", value="true")
	protected Boolean signatureAppearanceShowSignature;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String signatureAppearanceType;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String signatureAppearanceUpperRightX;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String signatureAppearanceUpperRightY;
	
	@Parameter(linkToForm="filterDigitalSignaturesConfigurations")
	protected String stateFilter;
	
	/**
	 * Source of every label in this class; a missing key gives a null label rather than an error.
	 */
	@InjectMessages
	Map<String, String> stageMessages;
	
	
	/**
	 * Read by getPDFTest and passed to createDummyPDF, which calls equals on it, so it must not be
	 * null.
	 */
	@Parameter
	protected String testOrientation;
	
	@Parameter(linkToForm="signatureform")
	protected Boolean useDefaultConfiguration;
	
	/**
	 * Gives access to the request, the session, the language and redirects.
	 */
	@Context
	IDIFContext context;
	

	/**
	 * Builds a one-page PDF in memory with a title, a fixed line, the current date and a status
	 * block: red failure text plus the error when errorMessage is non-empty, green success text
	 * otherwise.
	 */
	private static ByteArrayOutputStream createDummyPDF(String title, String errorMessage, String testOrientation) throws DocumentException, IOException {

		ByteArrayOutputStream result = new ByteArrayOutputStream();

		Document document = null;
		
		// Any value other than "P" selects landscape; a null value throws before any document is
		// created.
		if ( testOrientation.equals(TEST_ORIENTATION_PORTRAIT)) {
		 document = new Document();		
		} else {
          document = new Document(PageSize.A4.rotate());
	   }
		
		// The writer has to be attached before open, otherwise the added paragraphs would not be
		// written into result.
		PdfWriter.getInstance(document, result);
		document.open();
		Font fontTitle = new Font();    
	    fontTitle.setSize(18);
	    
		document.add(new Paragraph(title,fontTitle)); 
		document.add(new Paragraph("Create by Sample Development Team (For Tests Purpose)")); 
		document.add(new Paragraph(new Date().toString()));
		
		// Empty paragraphs serve only as vertical spacing between the status line and the error
		// text.
		if(StringUtils.isNotEmpty(errorMessage)){
			fontTitle.setSize(14);
			fontTitle.setColor(Color.RED);
			 
			document.add(new Paragraph(""));
			document.add(new Paragraph(""));
			document.add(new Paragraph("Sign process status: failure", fontTitle));
			document.add(new Paragraph("Error signing the document: "));
			document.add(new Paragraph(""));
			document.add(new Paragraph(""));
			document.add(new Paragraph(errorMessage));
			
		} else {
			fontTitle.setSize(14);
			fontTitle.setColor(new Color(44, 158, 46));
			document.add(new Paragraph(""));
			document.add(new Paragraph(""));
			document.add(new Paragraph("Sign process status: success", fontTitle));
		}
		
		// Closing writes the end of the PDF into the stream; bytes read before this point would
		// not form a complete document.
		document.close();

		return result;
	}

	
	/**
	 * Publishes the callback stage name as a stage result, then checks that a base URL can be
	 * resolved, since the access token renewal later builds its redirect address from it.
	 */
	@Execute
	public void execute() {
		
		context.addStageResult("DigitalSignCallbackStage", DigitalSignCallbackStage.class.getSimpleName());
		
		try {
			// The returned value is not used; the call is made only for its exception, which sends
			// the user to the admin home stage with a warning.
			HttpUtils.getBaseURL();
		} catch (InternalFrameworkException e) {
			context.redirectTo("difadminhomestage");
			context.addResultMessage("warn", "Warning", e.getMessage(), true, true);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns "general" first and then every other application from the cache, with keys equal to
	 * values.
	 */
	public List<Option<String>> getApplications() throws Exception {
		
	synchronized(applications){
	// The cache is filled only while empty, so concurrent first calls fill it once.
	if(applications.isEmpty()){
		
		for(IBusinessDigitalSignature impl : DigitalSignatureManager.getInstance().getDigitalSignatureInstances().values()){
			applications.put(impl.getApplication(), impl.getApplication());
		}
		
		// Removed from the cache because the "general" option is always added explicitly at the
		// head of the result.
		applications.remove("general");
	}
	}
	
	List<Option<String>> result = new ArrayList<Option<String>>();
	
	
	IBusinessDigitalSignature general = DigitalSignatureManager.getInstance().getDigitalSignatureInstances().get("general");
		
		result.add(new Option<String>(general.getApplication(), general.getApplication()));
		
		// The cache is a HashMap, so the entries after "general" come in no fixed order.
		for(Map.Entry<String, String> entry : applications.entrySet()){
			result.add(new Option<String>(entry.getKey(), entry.getValue()));
		}
		
		return result;
	}
	
	
	/**
	 * PUT requests save one configuration from the JSON body and return just that record; every
	 * other request returns the filtered list.
	 */
	@OnAJAX("businessBratevexSignaturesList")
	public IJSONResponse getBusinessBratevexSignaturesList() throws Exception {	
		
		// Bean properties written for each record; the calculated columns registered below are
		// added to these.
		String[] fields = {"id", "name", "application", "certificateFileAlias", "certificateFileInitialized", 
				"certificateFileIsCertificateValid", "certificateFilePassword", "certificateFilePath", "certificateFileType", 
				"certificationMode","digitalSignatureType","clientId","clientSecret",
				"digitalSignESealProductionMode",
				"digitalSignESealHomologationAccessTokenUri",
				"digitalSignESealClientId",
				"digitalSignESealClientSecret",			
				"digitalSignEsealAuthorizerId", 
				"digitalSignEsealAuthorizerSecret",
				"digitalSignESealHomologationUserAuthorizationUri",
				"digitalSignESealHomologationUserInfoUri",
				"digitalSignESealAccessToken",
                "digitalSignESealAccessTokenExpiration",
                "digitalSignESealHomologationAccessToken",
				"digitalSignESealProductionAccessTokenUri",
				"productionMode",
				"digitalSignESealProductionUserAuthorizationUri",
			    "digitalSignESealProductionUserInfoUri",
				"digitalSignESealRedirectUri",
				"digitalSignESealScope", 
				"signatureAppearanceContact",
				"signatureAppearanceLocation",
				"signatureAppearanceLowerLeftX",
				"signatureAppearanceLowerLeftY",
				"signatureAppearancePage",
				"signatureAppearanceReason",
				"signatureAppearanceShowSignature",
				"signatureAppearanceType",
				"signatureAppearanceUpperRightX",
				"signatureAppearanceUpperRightY",
				"useDefaultConfiguration",
				"digitalSignatureType",
				"digitalSignatureScope",
				"digitalSignaturePersonalType",
				"digitalSignESealEmailForAccessTokenExpirationAlert",
				"signaturePositionHorizontal",
				"signaturePositionVertical",
				"signatureAppearanceCoordinatePosition",
				};
		

		JSONResponseGrid response = new JSONResponseGrid();
		
		// A single calculated field object serves all four calculated columns and also computes
		// the state used by the state filter.
		DigitalSignatureCalcField digitalSignatureCalcField = new DigitalSignatureCalcField(this.stageMessages);
		
		
		
		response.addCalculatedField("stateCalc", digitalSignatureCalcField);
		response.addCalculatedField("testSignatureCalc", digitalSignatureCalcField);
		response.addCalculatedField("actionCalc", digitalSignatureCalcField);
		response.addCalculatedField("digitalSignatureScopeCalc", digitalSignatureCalcField);

		

		List<DigitalSignatureConfigurations> result = new ArrayList<DigitalSignatureConfigurations>();
				
		if (context.getRequest().getRestAction()==RESTAction.PUT) {

			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
			
			String id = params.get("id");
			
			// The password arrives with JavaScript escapes; it is unescaped only when non-empty,
			// so an empty value is saved as sent.
			if ( pt.bratevex.utils.common.StringUtils.isNotEmpty(params.get("certificateFilePassword"))) {

				String certificatePassword = params.get("certificateFilePassword");
				
				certificatePassword = StringEscapeUtils.unescapeJavaScript(certificatePassword);
				
				params.put("certificateFilePassword", certificatePassword);

			}
			
			String signatureScope = params.get("digitalSignatureScope");
			
			// An unchecked show-signature box is absent from the body, so the missing key is
			// stored as "false".
			if ( params.get("signatureAppearanceShowSignature")==null ){
				params.put("signatureAppearanceShowSignature", "false");
			}


			// A blank scope is handled as NONE for the check below; only the type is rewritten,
			// the scope value itself stays in params.
			if ( StringUtils.isBlank(signatureScope)){
				signatureScope = DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.NONE.getId();
			}
			

			// Personal and none scopes have no institutional signature, so their type is forced to
			// "NONE"; other scopes keep the submitted type.
			if(DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.PERSONAL.getId().equals(signatureScope) || 
					DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.NONE.getId().equals(signatureScope) ){
				params.put("digitalSignatureType", "NONE");
			}
			
		    // The id from the request body must name a registered implementation.
		    IBusinessDigitalSignature impl = DigitalSignatureManager.getInstance().getDigitalSignatureInstances().get(id);
			
			impl.saveConfigurations(params);
			
			result.add(impl.getConfigurations());
		
		} else {
			
			IBusinessDigitalSignature general = DigitalSignatureManager.getInstance().getDigitalSignatureInstances().get("general");
			
			
			// The "general" configuration always starts the list and is never filtered.
			result.add(DigitalSignatureManager.getInstance().getDigitalSignatureInstances().get("general").getConfigurations());
			
			for(IBusinessDigitalSignature impl : DigitalSignatureManager.getInstance().getDigitalSignatureInstances().values()){
							
				// Skips "general", already added above.
				if(!pt.bratevex.utils.common.StringUtils.equals(impl.getId(), "general")){
				
					Boolean instanceTypeFilter = true;
					Boolean instanceTypeMultiplierFilter = true;
					Boolean applicationFilter = true;
					Boolean stateFilter = true;
									
					// A blank filter or "-1" lets every instance type through.
					if(StringUtils.isNotBlank(this.instanceTypeFilter) ){
						if(!StringUtils.equals(this.instanceTypeFilter, impl.getInstanceKey()) && !StringUtils.equals(this.instanceTypeFilter, "-1") ){
							instanceTypeFilter = false;
						}
					}
					
					if(StringUtils.isNotBlank(this.instanceTypeMultiplierFilter) ){
						// Matches only when the type filter followed by the multiplier filter
						// equals the instance ID; for example type "T" with multiplier "7" matches
						// the instance ID "T7".
						if(!StringUtils.equals(this.instanceTypeFilter+""+this.instanceTypeMultiplierFilter, impl.getInstanceID())){
							instanceTypeMultiplierFilter = false;
						}
					}
					
					if(StringUtils.isNotBlank(this.instanceTypeMultiplierFilter) ){
						// Overrides the result above so that "-1" selects instances without an
						// instance ID.
						if(StringUtils.equals(this.instanceTypeMultiplierFilter, "-1") && impl.getInstanceID() == null ){
							instanceTypeMultiplierFilter = true;
						}
					}
					
					if(StringUtils.isNotBlank(this.applicationFilter) ){
						if(!StringUtils.equals(this.applicationFilter, impl.getApplication()) && !StringUtils.equals(this.applicationFilter, "-1")  ){
							applicationFilter = false;
						}
					}
					
					// The state is recomputed for each instance with the same calculated field
					// shown in the grid.
					String stateValueCalc = digitalSignatureCalcField.getValue(impl.getConfigurations(), "stateCalc");
					// Filtering applies only when a real state was chosen and a state could be
					// computed; a null state lets the row through.
					if ( !StringUtils.equals("-1", this.stateFilter) && StringUtils.isNotBlank(this.stateFilter) && stateValueCalc != null ){
						
						// Substring match, so the calculated value only has to contain the chosen
						// state key.
						if( !stateValueCalc.contains(this.stateFilter) ){
							stateFilter = false;
						}						
					}		
									
					// A row is kept only when all four filters pass.
					if ( instanceTypeFilter && instanceTypeMultiplierFilter && applicationFilter  && stateFilter ){
									
						if(impl.getInstanceID() == null ){						
							// Rows without an instance ID are inserted at the front, so the last
							// one matched comes first and "general" is pushed below all of them.
							result.add(0, impl.getConfigurations());
						} else {
							result.add(impl.getConfigurations());
						}
					}
				}
			}

		}
		
		// "id" is the record key the grid uses, and also the id a PUT request sends back.
		response.setRecords(result, "id", fields);
		
		
		
		return response;
	}
	
	/**
	 * 
	 * Method used to obtain information of the certificate
	 * 
	 * @param conf
	 * @return the certificate details
	 * @throws Exception
	 */
	private Map<String, String> getCertificateData(DigitalSignatureConfigurations conf) throws Exception{

		Map<String, String> result = new LinkedHashMap<String, String>();
		try{	
			KeyStore keystore = conf.getCertificateFileKeystore();
			String alias = conf.getCertificateFileAlias();
			
			X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
			for (String value : cert.getSubjectX500Principal().getName("RFC1779").split(",")){
				String[] values = value.split("=");
				if (values.length == 2) result.put("Issue To \"" + values[0] + "\"", values[1]);
			}
			result.put("Issuer", cert.getIssuerX500Principal().getName());
			if (cert.getNotBefore() != null) result.put("Validity From", cert.getNotBefore().toString());
			if (cert.getNotAfter() != null) result.put("Validity To", cert.getNotAfter().toString());
			result.put("SerialNumber", cert.getSerialNumber().toString());
			result.put("Type", cert.getType());
		}catch(Exception e){
			
		}
		
		return result;
	}
	
	
	/**
	 * True only when the CMD or the SCAP configuration is active and the application
	 * "AutoGovISApplication" is registered.
	 */
	public Boolean getCertificationAMASignatureActive() throws Exception{
		 
		Boolean AMASignatureActive = 
				(CMDSignatureConfiguration.getInstance().getActive() || SCAPSignatureConfiguration.getInstance().getActive()) 
				&& DEMRegistryImpl.getRegistry().getApplication("AutoGovISApplication").isRegistered();
		
		return AMASignatureActive;
	}

	/**
	 * Does nothing and returns null unless the session holds a certification document id;
	 * otherwise it returns a ZIP with the original PDF, the signed PDF, both hashes and the
	 * process id, then deletes the repository document and clears the related session state.
	 */
	@OnDocument("certificationDocumentCMD")
	public IDocumentResponse getCertificationDocumentCMD() throws Exception {

		DocumentResponseGenericImpl result = null;
		
		String tmpdir = System.getProperty("java.io.tmpdir");
		
		Object signPdfDoingCertificationDocument = context.getSession().getAttribute("SIGN_PDF_DOING_CERTIFICATION_DOCUMENT_ID");
		
		if ( signPdfDoingCertificationDocument != null ) {
			
			Long signPdfDoingCertificationDocumentId = (Long)context.getSession().getAttribute("SIGN_PDF_DOING_CERTIFICATION_DOCUMENT_ID");
			
			// The process id attribute for this document must already be in the session; toString
			// is called on it directly.
			String processId = context.getSession().getAttribute("SIGNED_PDF_PROCESS_ID_IN_SESSION"+ signPdfDoingCertificationDocumentId).toString();

			DocumentRepositoryEntry originalDocument  = (DocumentRepositoryEntry)context.getSession().getAttribute("ORIGINAL_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			byte[] originalHashInSession =  (byte[])context.getSession().getAttribute("ORIGINAL_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			byte[] signedPDFHashInSession =  (byte[])context.getSession().getAttribute("SIGNED_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			DocumentRepositoryEntry signedDocument  = (DocumentRepositoryEntry)context.getSession().getAttribute("SIGNED_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			
			// Computed from the system temp directory before tmpdir is replaced, so it serves only
			// as the file name of the response, while the ZIP itself is written in the new
			// directory.
			String outFilename = tmpdir + "/documento_certificacao.zip";
			// A fresh temporary directory for each call keeps concurrent downloads from
			// overwriting each other's files.
			tmpdir = Files.createTempDirectory("certificacao").toString();
			
			ZipPackagerUtil zipPackagerUtil = new ZipPackagerUtil(tmpdir + "/documento_certificacao.zip");
			
			zipPackagerUtil.addEntryFromBuffer(originalDocument.getBytes() ,"original.pdf");
			zipPackagerUtil.addEntryFromBuffer(signedDocument.getBytes() , "assinado.pdf");
			zipPackagerUtil.addEntryFromBuffer(originalHashInSession, "hash");
			zipPackagerUtil.addEntryFromBuffer(signedPDFHashInSession, "signed_hash");
			
			
			File file = new File(tmpdir + "/processid.txt");
			FileUtils.writeStringToFile(file, processId);
			zipPackagerUtil.addFileToZip(file);

			zipPackagerUtil.closeZipFile();
			
			// The ZIP is read fully into memory first because the next line deletes the directory
			// that holds it.
			InputStream targetStream = new ByteArrayInputStream(FileUtils.readFileToByteArray(new File(tmpdir, "documento_certificacao.zip")));
			FileUtils.deleteQuietly(new File(tmpdir));
			
			result = new DocumentResponseGenericImpl(outFilename, "application/zip");
			
			result.setData(targetStream);
			
			IDocumentRepositoryManager repositoryManager = (IDocumentRepositoryManager) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
			
			// A failed delete is ignored so the package built above is still returned.
			try {
				repositoryManager.deleteDocument(signPdfDoingCertificationDocumentId);
			} catch ( Exception ex ){
				// do nothing 
			}

			// Setting each attribute to null ends the process, so a second download returns null
			// until initiateCertificationDocumentProcess runs again.
			context.getSession().addAttribute("ORIGINAL_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("ORIGINAL_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGNED_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGNED_PDF_PROCESS_ID_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGNED_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGN_PDF_DOING_CERTIFICATION_DOCUMENT_ID", null);
		}

		return result;
	}

	
	
	/**
	 * Same flow as the CMD handler, but the package also holds the CMD-signed PDF and, for each
	 * entry of the attribute signature list in the session, the hashes and documents from before
	 * and after that attribute's signature.
	 */
	@OnDocument("certificationDocumentSCAP")
	public IDocumentResponse getCertificationDocumentSCAP() throws Exception {

		DocumentResponseGenericImpl result = null;

		Object signPdfDoingCertificationDocument = context.getSession().getAttribute("SIGN_PDF_DOING_CERTIFICATION_DOCUMENT_ID");
		
		if ( signPdfDoingCertificationDocument != null ) {
			
			Long signPdfDoingCertificationDocumentId = (Long)context.getSession().getAttribute("SIGN_PDF_DOING_CERTIFICATION_DOCUMENT_ID");
			
			String processId = context.getSession().getAttribute("SIGNED_PDF_PROCESS_ID_IN_SESSION"+ signPdfDoingCertificationDocumentId).toString();

			DocumentRepositoryEntry originalDocument  = (DocumentRepositoryEntry)context.getSession().getAttribute("ORIGINAL_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			byte[] originalHashInSession =  (byte[])context.getSession().getAttribute("ORIGINAL_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			byte[] signedPDFHashInSession =  (byte[])context.getSession().getAttribute("SIGNED_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			byte[] signedPDFWithCMD =  (byte[])context.getSession().getAttribute("SIGNED_PDF_WITH_CMD"+ signPdfDoingCertificationDocumentId);
			DocumentRepositoryEntry signedDocument  = (DocumentRepositoryEntry)context.getSession().getAttribute("SIGNED_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId);
			
			String tmpdir = Files.createTempDirectory("certificacao").toString();
			// Unlike the CMD handler, the path used to write the ZIP lies inside the temporary
			// directory, and the response uses the bare file name.
			String outFilename = tmpdir + "/documento_certificacao.zip";
			
			ZipPackagerUtil zipPackagerUtil = new ZipPackagerUtil(outFilename);
			
			zipPackagerUtil.addEntryFromBuffer(originalDocument.getBytes() , "original.pdf");
			zipPackagerUtil.addEntryFromBuffer(originalHashInSession, "hash_before_signed_cmd");
			zipPackagerUtil.addEntryFromBuffer(signedPDFHashInSession, "signed_hash_with_cmd");
			zipPackagerUtil.addEntryFromBuffer(signedPDFWithCMD, "document_signed_with_cmd.pdf");
			zipPackagerUtil.addEntryFromBuffer(signedDocument.getBytes() , "document_signed_com_scap.pdf");

			File file = new  File(tmpdir, "processid_cmd_signature.txt");  
			FileUtils.writeStringToFile(file, processId);
			zipPackagerUtil.addFileToZip(file);

			
			// The list has to be stored in the session for this document id; isEmpty is called on
			// it without a null check.
			List<AttributeSignatureDuringTest> signatureAttributeDuringTestsList =  (List<AttributeSignatureDuringTest>)context.getSession().getAttribute("AttributeSignatureDuringTest"+ signPdfDoingCertificationDocumentId);
			

			// Only the first entry's process id is written as the SCAP process id file.
			if ( !signatureAttributeDuringTestsList.isEmpty() ){
				file = new File(tmpdir, "scap_signature_processid.txt");  
				FileUtils.writeStringToFile(file, signatureAttributeDuringTestsList.get(0).getProcessId());
				zipPackagerUtil.addFileToZip(file);
			}
			
			// Each attribute adds four entries whose names end with the attribute name.
			for(AttributeSignatureDuringTest attributeSignatureDuringTest: signatureAttributeDuringTestsList){
				zipPackagerUtil.addEntryFromBuffer(attributeSignatureDuringTest.getHashBeforeAttributeSignature(), "hash_before_signed_by_"+attributeSignatureDuringTest.getAttributeName());
				zipPackagerUtil.addEntryFromBuffer(attributeSignatureDuringTest.getHashAfterAttributeSignature(), "hash_after_signed_by_"+attributeSignatureDuringTest.getAttributeName());
				
				zipPackagerUtil.addEntryFromBuffer(attributeSignatureDuringTest.getDocumentBeforeAttributeSignature(), "document_before_signed_by_"+attributeSignatureDuringTest.getAttributeName());
				zipPackagerUtil.addEntryFromBuffer(attributeSignatureDuringTest.getDocumentAfterAttributeSignature(), "document_after_signed_by_"+attributeSignatureDuringTest.getAttributeName());
			}	
			
			zipPackagerUtil.closeZipFile();
			 
			// Read into memory before the temporary directory is deleted on the next line.
			InputStream targetStream = new ByteArrayInputStream(FileUtils.readFileToByteArray(new File(outFilename)));
			FileUtils.deleteQuietly(new File(tmpdir));
			result = new DocumentResponseGenericImpl("documento_certificacao.zip", "application/zip");
			result.setData(targetStream);
			
			IDocumentRepositoryManager repositoryManager = (IDocumentRepositoryManager) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
			
			try {
				repositoryManager.deleteDocument(signPdfDoingCertificationDocumentId);
			} catch ( Exception ex ){
				// do nothing 
			}
			
			context.getSession().addAttribute("ORIGINAL_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("ORIGINAL_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGNED_PDF_HASH_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGNED_PDF_PROCESS_ID_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGNED_PDF_IN_SESSION"+ signPdfDoingCertificationDocumentId, null);
			// The CMD-signed PDF is cleared here in addition to the keys the CMD handler clears.
			context.getSession().addAttribute("SIGNED_PDF_WITH_CMD"+ signPdfDoingCertificationDocumentId, null);
			context.getSession().addAttribute("SIGN_PDF_DOING_CERTIFICATION_DOCUMENT_ID", null);
		}

		return result;
	}

	
	
	
	/**
	 * Method that obtains values for the configured filter
	 * 
	 * @return list of options for filter
	 */
	public List<Option<String>> getConfiguredFilterOptions()
	{
		// Three fixed keys, "all", "yes" and "no", with translated labels.
		List<Option<String>> list = new ArrayList<Option<String>>();
		list.add(new Option<String>("all", stageMessages.get("all")));
		list.add(new Option<String>("yes", stageMessages.get("yes")));
		list.add(new Option<String>("no", stageMessages.get("no")));
		return list;

	}
	
	
	public List<Option<String>> getCoordinatePositionOptions() throws DataSetException {

		// Builds a "key=label,key=label" string for the coordinate and position types and turns it
		// into options.
		return Option.mapToOptions(CollectionUtils
				.keyValueStringToMap(DigitalSignPositionType.COORDINATE.getId() + "="
						+  stageMessages.get("coordinate") + "," + DigitalSignPositionType.POSITION.getId() + "="
						+ stageMessages.get("position")));

	}
	
	
	/**
	 * Instance form of the static builder, using the language of the current request.
	 */
	public List<Option<String>> getDigitalSignaturePersonalType(){
		
		return getDigitalSignaturePersonalType(context.getLanguage());
	}

	
	/**
	 * Returns the scope options as a combo box map; the LinkedHashMap keeps the order of the scope
	 * string.
	 */
	@OnAJAX("digitalSignatureScopes")
	public IJSONResponse getDigitalSignatureScope(){
		
		JSONResponseComboBox result = new JSONResponseComboBox();
		
		
		Map<String, String> map = new LinkedHashMap<String, String>();

		// A missing parameter leaves the id null, and the static builder then falls back to the
		// "general" implementation.
		Object businessImplementantionId = context.getRequest().getParameterRawValue("businessimplementantionid");
		
		
		String businessImplementantionIdAsStr = null;
		
		if (businessImplementantionId != null) { 
						
			businessImplementantionIdAsStr = businessImplementantionId.toString();
			
		}
		
		
	
		List<Option<String>> scopes = getDigitalSignatureScope(context.getLanguage(), businessImplementantionIdAsStr); 
	
		for(Option option : scopes){
			map.put(option.getKey(), (String)option.getValue());
		}

		result.setRecords(map);
		
		return result;
	}
	
	
	/**
	 * Like getApplications, but the whole method runs under the cache lock; "general" comes first
	 * with its translated label.
	 */
	public List<Option<String>> getInstanceTypes(){
	    
	synchronized(instanceType){
	if(instanceType.isEmpty()){
	
		for(IBusinessDigitalSignature impl : DigitalSignatureManager.getInstance().getDigitalSignatureInstances().values()){
			instanceType.put(impl.getInstanceKey(), impl.getInstanceKey());
		}
		
		
		instanceType.remove("general");
	}
		
	
		
		List<Option<String>> result = 	new ArrayList<Option<String>>();
		
		result.add(new Option<String>("general", stageMessages.get("general")));
		
		for(Map.Entry<String, String> entry : instanceType.entrySet()){
			// The label key is the instance key with every colon removed, so "a:b:" looks up the
			// message "ab".
			result.add(new Option<String>(entry.getKey(), stageMessages.get(entry.getKey().replace(":", ""))));
		}
		
		return result;
	}
	}
	
	/**
	 * Lists only the signature types registered in the IoC registry that report themselves active,
	 * in registry order.
	 */
	public List<Option<String>> getInstitutionalDigitalSignatureTypes() {
		
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		List<IDigitalSignatureType> impls = DIFIoCRegistry.getRegistry().getImplementations(IDigitalSignatureType.class);
		
		for ( IDigitalSignatureType impl: impls ) {
			if ( impl.isActive() ) {
				result.add(new Option<String>(impl.getId(), impl.getName() ));
			}			
		}
				
		return result;
	}

	
	/**
	 * Always returns a PDF: the signed test document when the implementation is ready and signing
	 * succeeds, otherwise a test document that carries the error text.
	 */
	@OnDocument("pdfTest")
	public IDocumentResponse getPDFTest() throws Exception {

		DocumentResponseGenericImpl result = null;
		
		IBusinessDigitalSignature digitalSignature = DigitalSignatureManager.getInstance().getSignature( this.digitalSignatureImplToTest );
		String errorMessage = null;		
		
		try {
			
			// The test document is titled with the implementation's name and uses the requested
			// orientation.
			byte[] fileByteArray = createDummyPDF(digitalSignature.getName(), null, testOrientation).toByteArray();

			PdfReader pdfReader = new PdfReader(fileByteArray);
			
		    pdfReader.getPageSizeWithRotation(1);	
		
			// True for the PERSONAL and INSTITUTIONAL_PERSONAL scopes; passed to signPDF as its
			// third argument.
			Boolean temAssinaturaPessoalAtivada = 
					DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.PERSONAL.getId()
					.equals(digitalSignature.getConfigurations().getDigitalSignatureScope())
				|| DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.INSTITUTIONAL_PERSONAL.getId()
					.equals(digitalSignature.getConfigurations().getDigitalSignatureScope());

			// An implementation that is not ready leaves result null with a fixed message, which
			// leads to the error PDF below.
			if ( digitalSignature.getReadyToUse() ){
			
				ByteArrayOutputStream outStream = digitalSignature.signPDF(fileByteArray, "Dummy", temAssinaturaPessoalAtivada, true);

				ByteArrayInputStream inputStream = new ByteArrayInputStream(outStream.toByteArray());
				
				result = new DocumentResponseGenericImpl("", "application/pdf");
						
				result.setData(inputStream);
			} else {					
				errorMessage = "The digital signature is not configured, please check the configurations!";			
			}

			
		
		} catch ( Exception e ){
			e.printStackTrace();
			// Tags are removed with a non-greedy pattern, so "<b>Err</b>" becomes "Err" and the
			// stack trace can be printed as plain paragraph text.
			errorMessage = SystemUtils.getStackTraceHTML(e).replaceAll("\\<.*?\\>", "");
		}
		
		
		/**
		 * In case the document could not be signed, return a pdf with information about the error.
		 */
		if ( result == null ){
			byte[] fileByteArray = createDummyPDF(digitalSignature.getName(), errorMessage, testOrientation).toByteArray();
			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(fileByteArray);
			result = new DocumentResponseGenericImpl("", "application/pdf");
			result.setData(inputStream);
		}

		return result;
	}

	/**
	 * Two choices, "F" and "L", labelled with the first and last page messages.
	 */
	public List<Option<String>> getPageOptions() throws DataSetException {

		return Option.mapToOptions(CollectionUtils.keyValueStringToMap("F=" + stageMessages.get("first") + ",L="  + stageMessages.get("last") ));

	}
	
	/**
	 * Formats the implementation's signature details as an HTML list of "key :value" items, or
	 * returns the no-details message when the map is empty.
	 */
	@OnAJAX("signatureData")
	public String getSignatureData() throws Exception{

		IBusinessDigitalSignature digitalSignature = DigitalSignatureManager.getInstance().getSignature( this.digitalSignatureImplToTest );
		
		Map<String, String> signatureDetails = digitalSignature.getSignatureData();
		
		StringBuffer result = new StringBuffer(); 

		if(signatureDetails.size() > 0){
			
			result.append("<ul>");
				
			for(Map.Entry<String, String> entry : signatureDetails.entrySet()){
				result.append("<li>");
				result.append(entry.getKey() + " :" + entry.getValue());
				result.append("</li>");
			}
			
			result.append("</ul>");
		} else {
			result.append(stageMessages.get("noSignatureDetailsFound"));
		}
		
		return result.toString();
	}
		
	public List<Option<String>> getSignaturePositions() {
		
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		// Produces 15 options, "1" to "15", with each number as both key and label.
		for(Integer i = 1; i < 16; i++){
			result.add(new Option(i.toString(), i.toString()));
		}
		
		return result;
	}
	
	/**
	 * Each state option carries a plain label and an HTML label with an icon class; the keys are
	 * the state constants the grid filter matches.
	 */
	public List<Option<String>> getStateFilterOptions()
	{
		List<Option<String>> list = new ArrayList<Option<String>>();
		list.add(new Option<String>(STATE_CONFIGURED_PRODUCTION, stageMessages.get("configured") + " (" + stageMessages.get("production") +  ")",
						"<img alt=\"\" title=\"\" src=\"img/spacer.gif\" class=\"inlineInfoOK iconImageInlineGridLeft\"> " + stageMessages.get("configured") + " (" + stageMessages.get("production") +  ")"));
		list.add(new Option<String>(STATE_CONFIGURED_TESTING, stageMessages.get("configured") + " (" + stageMessages.get("testing") +  ")",
						"<img alt=\"\" title=\"\" src=\"img/spacer.gif\" class=\"warnIcon iconImageInlineGridLeft\"> " + stageMessages.get("configured") + " (" + stageMessages.get("testing") +  ")" ));
		list.add(new Option<String>(STATE_ASSINATURA_GERAL, stageMessages.get("generalSignature"), 
						"<img alt=\"\" title=\"\" src=\"img/spacer.gif\" class=\"inlineInfo iconImageInlineGridLeft\"> " + stageMessages.get("generalSignature") ));
		list.add(new Option<String>(STATE_VERIFICAR_CONFIGURACAO, stageMessages.get("checkConfiguration"),  "<img alt=\"\" title=\"\" src=\"img/spacer.gif\" class=\"inlineInfoNotOK iconImageInlineGridLeft\"> " + stageMessages.get("checkConfiguration") ));
		return list;

	}

	/**
	 * Keys are the strings "true" and "false", matching a Boolean field bound from the form.
	 */
	public List<Option<String>> getTestingProduction()
	{
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		result.add(new Option<String>(Boolean.TRUE.toString(), stageMessages.get("production")));
		result.add(new Option<String>(Boolean.FALSE.toString(), stageMessages.get("testing")));

		return result;
	}

	
	/**
	 * Returns the multiplier choices of the selected instance type; a blank filter or "-1" leaves
	 * the response without records.
	 */
	@OnAJAX("valuesForInstanceType")
	public IJSONResponseComboBox getValuesForInstanceType() {
		
		JSONResponseComboBox result = new JSONResponseComboBox();	
		
		Map<String, String> instanceBusinessMultiplier = new LinkedHashMap<String, String>();
		
		
		Object instanceTypeFilter = context.getRequest().getParameters().get("instancetypefilter");
		
		String instanceTypeFilterAsStr = null;
		
		if (instanceTypeFilter != null ){
			instanceTypeFilterAsStr =  instanceTypeFilter.toString();
		}
		
		if (StringUtils.isNotBlank(instanceTypeFilterAsStr) && !StringUtils.equals(instanceTypeFilterAsStr, "-1")) {
			
			// The cache is built once, on the first call with a real type, and never rebuilt
			// afterwards.
			if(instanceTypeMultiplier.isEmpty()){
				
				for(IBusinessDigitalSignature impl : DigitalSignatureManager.getInstance().getDigitalSignatureInstances().values()){
					
					// Only the first implementation found for each instance key provides that
					// key's choices.
					if(instanceTypeMultiplier.get(impl.getInstanceKey()) == null){
						instanceBusinessMultiplier = new LinkedHashMap<String, String>();
						instanceBusinessMultiplier.put("-1", stageMessages.get("general"));
						instanceBusinessMultiplier.putAll(impl.getInstanceBusinessMultiplier());
						instanceTypeMultiplier.put(impl.getInstanceKey(), instanceBusinessMultiplier);
					}
				}

			}

			
			// A type absent from the cache gives a null record map.
			result.setRecords(instanceTypeMultiplier.get(instanceTypeFilterAsStr));
		}
		
		return result;
			
	}
	
	
	public List<Option<String>> getYesNo()
	{
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		// Same "true"/"false" keys as getTestingProduction, labelled yes and no.
		result.add(new Option<String>(Boolean.TRUE.toString(), stageMessages.get("yes")));
		result.add(new Option<String>(Boolean.FALSE.toString(), stageMessages.get("no")));

		return result;
	}
	
	/**
	 * Starts a certification run by storing a portrait test PDF in the repository, authorizing it
	 * for the session and returning its id; the certification document handlers use the id later
	 * to find their session data.
	 */
	@OnAJAX("initiateCertificationDocumentProcess")
	public String initiateCertificationDocumentProcess() throws DocumentException, IOException, DocumentRepositoryException {				
		
		byte[] fileByteArray = createDummyPDF(stageMessages.get("certificationDocument"), null, TEST_ORIENTATION_PORTRAIT).toByteArray();
		
		DocumentRepositoryEntry document = new DocumentRepositoryEntry();
		
		document.setBytes(fileByteArray);									
		document.setMimeType(ReportExportFormat.PDF.toString());
		document.setCreationDate(Calendar.getInstance().getTime());
		document.setCreatorID(PDFDigitalSignatureConf.class.getSimpleName());
		document.setFileName("original.pdf");
		document.setName("original.pdf");
			
		IDocumentRepositoryManager repositoryManager = (IDocumentRepositoryManager) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
		
		// The returned entry replaces the local one because its id is read right after.
		document = repositoryManager.addDocument(document, Entity.APPLICATION, "difadmin");
								
		// Lets the current session fetch the stored document by its id.
		repositoryManager.authorizeDocumentForCurrentSession(context.getSession(), document.getId());			
		
		// This is the key both certification document handlers check before doing anything.
		context.getSession().addAttribute("SIGN_PDF_DOING_CERTIFICATION_DOCUMENT_ID", document.getId());
				
		return document.getId().toString();		
	}

	
	/**
	 * Runs the access token renewal in a session-bound background worker; the executor waits for
	 * an access code in the session and exchanges it for a token.
	 */
	@OnAJAX("performDigitalSignESealAccessTokenRenew")
	public ServerProcessResult performSCAPAuthentication()
	{	
		return GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {
			
			@Override
			public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {
				
				try {
					
					// Poll until the callback stage stores the access code in the session
					do {

						// The id and productionmode parameters are read on every pass and must
						// both be present.
						String id = context.getRequest().getParameters().get("id").toString();
						
						Boolean productionMode = new Boolean(context.getRequest().getParameters().get("productionmode").toString());
					
						
						// The loop ends only once the attribute is set, and it rechecks without
						// pausing.
						if( context.getSession().getAttribute("DIGISIGN_ESEAL_ACCESS_CODE") != null ){
						
							
							// The marker "CODE_ERROR" stands for a failed authorization and fails
							// the process without a token exchange.
							if ( context.getSession().getAttribute("DIGISIGN_ESEAL_ACCESS_CODE").equals("CODE_ERROR")) {
								
								worker.setActionDescription( stageMessages.get("authenticationProcessFailed")); 
								worker.setProcessFailed();								
							} else {
								
								
								IBusinessDigitalSignature digitalSignature = DigitalSignatureManager.getInstance().getSignature(id);								
								DigitalSignatureConfigurations impl = digitalSignature.getConfigurations();
								
								String code = context.getSession().getAttribute("DIGISIGN_ESEAL_ACCESS_CODE").toString();

								// The redirect address is the base URL plus the link to the
								// callback stage, the same stage execute publishes.
								String redirectUrl = HttpUtils.getBaseURL()+ HttpUtils.getStageLink(DigitalSignCallbackStage.class.getSimpleName());
									
								Map<String, Object> resultMap = DigitalSignESealDigitalSignature.updateAuthorization(id, code, productionMode,  redirectUrl);								
								// The result map must contain both access_token and expires_in;
								// they are passed to the client through the worker's properties.
								worker.getProps().put("access_token", resultMap.get("access_token").toString());
								worker.getProps().put("expires_in", resultMap.get("expires_in").toString());
								
								worker.setProcessEnded();			
							}
							
							break;
						}
						
					} while (true);
			
					// The code is cleared so the next renewal waits for a new one instead of
					// reusing this one.
					context.getSession().addAttribute("DIGISIGN_ESEAL_ACCESS_CODE", null);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Cleared on failure too, so a later renewal does not pick up a stale code.
					context.getSession().addAttribute("DIGISIGN_ESEAL_ACCESS_CODE", null);
					worker.setActionDescription( stageMessages.get("systemErrorDuringAuthentication")+": "+e.getMessage()); 
					worker.setProcessFailed();
				}				
			}
		}, context.getSession(), DIGISIGN_ESEAL_OAUTH2_TOKEN_VERIFICATION_WORKER, null, true).getResultAndCleanupAfterFinish();	
	}
}
