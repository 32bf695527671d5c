/*
 * Backs the signature-configuration editor page: it supplies option lists to the view, creates and
 * updates ConfigSignature records, and serves the grid of ConfigSignStep rows that make up a
 * configuration's signing steps. In single-configuration mode customizeParameters clones every
 * "step" parameter under a name carrying the configuration id, giving that configuration its own
 * step parameters and form. The signer profile comes from getProfile, which both execute and the
 * "signer" grid column call. AJAX handlers return null when signatureConfigurationID is absent,
 * and the configuration form is saved only when parameter validation reported no errors.
 */
package pt.bratevex.dif.presentation.entities.document.sign.signatureconfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSignStep;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSignature;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.objects.InstitucionalSignTimmingType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.objects.PersonalSignatureType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.objects.SignatureActionType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.ExternalSystemSignatureConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.IExternalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.IExternalSignatureBusiness;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects.AbstractSignerProfile;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects.DataSetSignerProfile;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition(name="Signature configuration editor", id="SignatureConfigurationEditorStage", service="SignatureConfigurationService")
@View(target="internal/digitalsignature/signatureconfiguration/SignatureConfigurationEditorStage.jsp")
public class SignatureConfigurationEditorStage {

	/**
	 * Prefixes for option labels and message keys; each is joined with an enum constant's
	 * toString() or name() in the builders below.
	 */
	public  static final String                     INSTITUTIONAL_SIGNATURE									= "institutionalSignature";
	public  static final String                     INSTITUTIONAL_SIGN_TIMMING								= "institutionalSignTimming";				
	public  static final String                     PERSONAL_SIGNATURE										= "personalSignature";
	public	static final String						SIGNATURE_ACTION										= "signatureAction";
	
	/**
	 * action, signatureOrder, signaturePage and signaturetypes are required fields of
	 * signatureStepForm, while name and the three signature settings are required on
	 * configSignatureForm; submitConfigSignatureForm checks errors before saving.
	 */
	@Parameter(linkToForm="signatureStepForm", constraints="required")
	protected String      										action;
	@Parameter(linkToForm = "configSignatureForm")
	protected Long											configurationID;
	@Context
	protected IDIFContext 										context;
	@InjectParameterErrors
	protected ParameterErrors									errors;
	@Parameter(linkToForm = "fileFilterForm")
	protected String                                            fileFilterFormText;
	@Parameter(linkToForm = "configSignatureForm", constraints="required")
	protected String											institucionalSignTimming;
	@Parameter(linkToForm = "configSignatureForm", constraints="required")
	protected String											institucionalSignature;
	@InjectMessages
	protected Map<String, String> 								messages;
	@Parameter(linkToForm = "configSignatureForm", constraints="required")
	protected String											name;
	@Parameter
	protected String											newSignatureConfigurationName;
	@Parameter(linkToForm = "configSignatureForm", constraints="required")
	protected String											personalSignature;
	/**
	 * Global-request scope; getProfile uses this value as the key that selects the
	 * IExternalSignatureBusiness implementation.
	 */
	@Parameter(scope=ParameterScope.GLOBAL_REQUEST)
	protected String											signatureConfigurationBusinessID;
	/**
	 * Selected configuration; getSteps, getSignatureConfiguration and getFieldSuffix depend on it,
	 * and getIsSingleConfigurationEditor tests it rather than singleConfigurationEditor.
	 */
	@Parameter
	protected Long												signatureConfigurationID;
	@Parameter
	protected Long												signatureConfigurationIDByAjax;
	@Parameter(linkToForm = "signatureStepForm", constraints="required")
	protected String											signatureOrder;
	@Parameter(linkToForm = "signatureStepForm", constraints="required")
	protected String											signaturePage;
	@Parameter(linkToForm = "signatureStepForm", constraints="required")
	protected String											signaturetypes;
	@Parameter(defaultValue = "false")
	protected Boolean											singleConfigurationEditor;
	
	@CustomParameters
	protected void customizeParameters(IParameters parameters) throws ParameterException, ConfigurationException {
		
		// The cast requires the running stage object to implement IStageInstance; the request
		// parameters below are read raw through its context.
		IStageInstance stage = (IStageInstance)this;
		
		String signatureConfigurationParamIDValue = StringUtils.toStringOrNull(stage.getContext().getRequest().getParameter("signatureconfigurationid"));
		String signatureConfigurationEditorValue = StringUtils.toStringOrNull(stage.getContext().getRequest().getParameter("singleConfigurationEditor"));
		// Cloning happens only when singleConfigurationEditor parses as true (Boolean.parseBoolean
		// ignores case) and a signatureconfigurationid is given; otherwise the parameter set is
		// left unchanged.
		if (StringUtils.isNotBlank(signatureConfigurationEditorValue) && Boolean.parseBoolean(signatureConfigurationEditorValue) && StringUtils.isNotBlank(signatureConfigurationParamIDValue)) {
			// Iterates a copy of the current parameters, so clones added inside the loop are not
			// visited and cloned again.
			List<IParameter> parameterList = new ArrayList<>(parameters.getStageParameters().getParameters().values());
			for (IParameter param : parameterList) {
				// Duplicate each "step" parameter with the configuration id as part of its name and form
				if (param.getId().startsWith("step")) {
					// Example: with signatureconfigurationid=7, parameter "stepName" linked to
					// form "stepForm" gets a request-scoped twin "step7Name" linked to "stepForm7"
					// with the same required flag; substring(4) strips the leading "step".
					IParameter newParam = parameters.addStageParameter(param.getClass(), "step" + 
							signatureConfigurationParamIDValue + param.getId().substring(4), ParameterScope.REQUEST, null, null);
					newParam.setFormLinked(param.getFormLinked() + signatureConfigurationParamIDValue);
					((IEditableParameter)newParam).setRequired(param.isRequired());
				}
			}
		}
	}
	
	@Execute
	public void execute() throws UnsupportedEncodingException, CryptoException{

		// getProfile returns null unless the business implementation offers a "funcionarios"
		// profile that is a DataSetSignerProfile.
		DataSetSignerProfile profile = getProfile();
		if (profile != null) {
			DataSetSignerProfile<?> dataSetProfile = (DataSetSignerProfile)profile;
			// Publishes the profile's picker AJAX event and its description column as stage
			// results for the view.
			context.addStageResult("profileAjaxEvent", dataSetProfile.getPickerAjaxEvent(context));
			context.addStageResult("profileAjaxEventDescriptionColumn", dataSetProfile.getPickerAjaxEventDescriptionColumn());
		}
	}

	@OnAJAX("availableConfigSignature")
	public IJSONResponse getAvailableConfigSignature() {

		// Grid over ConfigSignature records, with no filter or sort set here.
		JSONResponseDataSetGrid<ConfigSignature> response = new JSONResponseDataSetGrid<ConfigSignature>(
				ConfigSignature.getDataSetInstance());
		return response;
	}

	/**
	 * Returns the configuration id as text, for example 7 gives "7", or "" when no configuration
	 * is selected.
	 */
	public String getFieldSuffix() {
		return StringUtils.nvl(signatureConfigurationID, "");
	}
	
	/**
	 * Two options, BEGIN then END, each valued by its enum id and labelled with
	 * INSTITUTIONAL_SIGN_TIMMING followed by the constant's toString().
	 */
	public List<Option<String>> getInstitutionalSignatureTimmingTypes(){
		
		List<Option<String>>	result = new ArrayList<Option<String>>();
		
		result.add(new Option(InstitucionalSignTimmingType.BEGIN.getId(), INSTITUTIONAL_SIGN_TIMMING + InstitucionalSignTimmingType.BEGIN.toString()));
		result.add(new Option(InstitucionalSignTimmingType.END.getId(),   INSTITUTIONAL_SIGN_TIMMING + InstitucionalSignTimmingType.END.toString()));
		
		return result;		
	}
	
	/**
	 * Option values come from the NONE, INTERNAL and EXTERNAL ids of PersonalSignatureType, with
	 * labels carrying the INSTITUTIONAL_SIGNATURE prefix.
	 */
	public List<Option<String>> getInstitutionalSignatureTypes(){
		
		List<Option<String>>	result = new ArrayList<Option<String>>();
		
		result.add(new Option(PersonalSignatureType.NONE.getId(), 		INSTITUTIONAL_SIGNATURE + PersonalSignatureType.NONE.toString()));
		result.add(new Option(PersonalSignatureType.INTERNAL.getId(), 	INSTITUTIONAL_SIGNATURE + PersonalSignatureType.INTERNAL.toString()));
		result.add(new Option(PersonalSignatureType.EXTERNAL.getId(), 	INSTITUTIONAL_SIGNATURE + PersonalSignatureType.EXTERNAL.toString()));
		
		return result;		
	}
	
	/**
	 * True whenever a configuration id was passed, whatever the singleConfigurationEditor
	 * parameter holds.
	 */
	public boolean getIsSingleConfigurationEditor() {
			
		return signatureConfigurationID != null;
	}
	
	/**
	 * The same three PersonalSignatureType options, with labels prefixed by PERSONAL_SIGNATURE.
	 */
	public List<Option<String>> getPersonalSignatureTypes(){
		
		List<Option<String>>	result = new ArrayList<Option<String>>();
		
		result.add(new Option(PersonalSignatureType.NONE.getId(), 		PERSONAL_SIGNATURE + PersonalSignatureType.NONE.toString()));
		result.add(new Option(PersonalSignatureType.INTERNAL.getId(), 	PERSONAL_SIGNATURE + PersonalSignatureType.INTERNAL.toString()));
		result.add(new Option(PersonalSignatureType.EXTERNAL.getId(), 	PERSONAL_SIGNATURE + PersonalSignatureType.EXTERNAL.toString()));
		
		return result;		
	}

	/**
	 * Resolves the signer profile in three guarded steps: the business implementation registered
	 * under signatureConfigurationBusinessID, its available profiles (requested with a null
	 * argument), then the entry keyed "funcionarios". A blank id, missing implementation, null
	 * map, missing entry or entry of another class each yields null.
	 */
	private DataSetSignerProfile<?> getProfile() {
		
		if (StringUtils.isNotBlank(signatureConfigurationBusinessID)) {	
			IExternalSignatureBusiness businessContextImpl = DIFIoCRegistry.getRegistry().getImplementation(IExternalSignatureBusiness.class, signatureConfigurationBusinessID);		
			if (businessContextImpl != null) {
				Map<String, AbstractSignerProfile> profiles = businessContextImpl.getAvailableProfiles(null);
				if (profiles != null) {
					AbstractSignerProfile profile = profiles.get("funcionarios");	
					if ((profile != null) && ((Object) profile instanceof DataSetSignerProfile)) {
						return (DataSetSignerProfile<?>)(Object)profile;
					}
				}	
			}
		}
		return null;
	}
	
	/**
	 * Unlike the other option lists, labels here are resolved through the injected messages, using
	 * keys made of SIGNATURE_ACTION plus the constant's toString(); a missing key gives a null
	 * label.
	 */
	public List<Option<String>> getSignatureActionTypes(){
		
		List<Option<String>>	result = new ArrayList<Option<String>>();
		
		result.add(new Option(SignatureActionType.SIGNER.getId(), 		messages.get(SIGNATURE_ACTION + SignatureActionType.SIGNER.toString())));
		result.add(new Option(SignatureActionType.VALIDATOR.getId(), 	messages.get(SIGNATURE_ACTION + SignatureActionType.VALIDATOR.toString())));
		
		return result;		
	}
	
	@OnAJAX("getSignatureConfiguration")
	public Map<String, String> getSignatureConfiguration() {

		// Returns null with no configuration selected; an id that matches no record gives an empty
		// map instead.
		if (signatureConfigurationID == null) {
			return null;
		}

		Map<String, String> resultMap = new HashMap<String, String>();
		ConfigSignature configSignature = ConfigSignature.getInstance(signatureConfigurationID);

		if (configSignature != null) {
			resultMap.put("id", StringUtils.toStringOrNull(configSignature.getId()));
			resultMap.put("name", configSignature.getName());
		}

		return resultMap;
	}
	
	/**
	 * Fifteen options, "1" through "15", each with the same value and label; the vertical list is
	 * built the same way.
	 */
	public List<Option<String>> getSignaturePositionsHorizontal() {
		List<Option<String>>	result = new ArrayList<Option<String>>();
		
		
		for (Integer i = 1 ; i < 16 ; i++) {
			result.add(new Option(i.toString(), i.toString()));
		}
		
		return result;		
	}
	
	public List<Option<String>> getSignaturePositionsVertical() {
		List<Option<String>>	result = new ArrayList<Option<String>>();
		
		for (Integer i = 1 ; i < 16 ; i++) {
			result.add(new Option(i.toString(), i.toString()));
		}
		
		return result;		
	}
	
	public List<Option<String>> getSignatureTypes() throws ConfigurationException {
		
		return getSignatureTypes(this.context.getLanguage());
	}
	
	/**
	 * Asks the external-signature implementation named in ExternalSystemSignatureConfiguration for
	 * its signature types and uses each one as both value and label; with no implementation or no
	 * types the list is empty.
	 */
	public List<Option<String>> getSignatureTypes(String language) throws ConfigurationException {
		
		List<Option<String>>	result = new ArrayList<Option<String>>();
		
		IExternalSignature	externalSignature = DIFIoCRegistry.getRegistry().getImplementation(IExternalSignature.class, ExternalSystemSignatureConfiguration.getInstance().getImplementation());
		if (externalSignature != null ) {
			if (externalSignature.getSignatureTypes() != null) {
				for (String signatureType : externalSignature.getSignatureTypes()) {
					result.add(new Option(signatureType, signatureType));
				}
			}
		}
		
		return result;		
	}

	@OnAJAX("steps")
	public IJSONRawResponse getSteps() throws DataSetException, ParameterException {

		// Without a configuration id no grid is built and the AJAX call returns null.
		if (signatureConfigurationID == null) {
			return null;
		}

		JSONResponseDataSetGrid<ConfigSignStep> response = new JSONResponseDataSetGrid<ConfigSignStep>(
				ConfigSignStep.getDataSetInstance());

		// The response also handles the grid's REST actions for step rows, not only reads.
		response.setHandleRESTActions(true, true, true, true, null);
		response.setFields(ConfigSignStep.Fields.values());
		
		// Shows each step's action as text: the stored code is mapped by
		// SignatureActionType.fromDB, and the constant's name appended to SIGNATURE_ACTION forms
		// the message key; sorting uses the raw "action" column.
		response.addCalculatedField("actionCalc", new AbstractCalcField() {

			public String getOrderByField() {
				return "action";
			}

			public String getValue(Object record, String calcFieldID) throws ConfigurationException {

				ConfigSignStep step = (ConfigSignStep) record;
				return messages.get(SIGNATURE_ACTION + SignatureActionType.fromDB(step.getAction()).name());										
			}

		});

		response.addCalculatedField("signer", new AbstractCalcField() {
			// Resolved once, when this calculated field is built, and reused for every row.
			private DataSetSignerProfile<?> profile = getProfile();
			

			public String getOrderByField() {
				return "userBusinessId";
			}

			public String getValue(Object record, String calcFieldID) throws ConfigurationException {

				try {
					ConfigSignStep step = (ConfigSignStep) record;

					// A step with a user business id shows that user's instance name; a step
					// without one shows the profile's own name; with no profile the cell is null.
					if ((profile != null) && (StringUtils.isNotBlank(step.getUserBusinessId()))) {
						return profile.getInstanceName(step.getUserBusinessId());
					} else if (profile == null) {
						return null;
					} else {
						return profile.getName();
					}
				} catch (DataSetException e) {
					// getValue may only throw ConfigurationException, so the data-set failure is
					// rethrown unchecked.
					throw new RuntimeException(e);
				}
			}

		});

		// New rows created through the grid are attached to this configuration and default to the
		// "funcionarios" profile, the same key getProfile looks up.
		response.addDefaultValueForNewRecords(ConfigSignStep.FK().configSignature().ID(), signatureConfigurationID);
		response.addDefaultValueForNewRecords("profileId", "funcionarios");

		// Restricts the grid to steps of this configuration, listed by ascending signatureOrder.
		response.addFilter(new Filter(ConfigSignStep.FK().configSignature().ID(), FilterType.EQUALS,
				signatureConfigurationID.toString()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "signatureOrder"));

		return response;
	}

	@Init
	public void init() throws BusinessException {

	}

	/**
	 * Creates a configuration with the given name and the fixed codes "E", "D" and "B" for
	 * personal signature, institutional signature and its timing, and returns the generated id; a
	 * null name returns null, while an empty name is still inserted.
	 */
	@OnAJAX("newSignatureConfiguration")
	public Long newSignatureConfiguration() throws DataSetException {

		if (newSignatureConfigurationName == null) {
			return null;
		}

		ConfigSignature configSignature = new ConfigSignature();
		configSignature.setName(newSignatureConfigurationName);
		configSignature.setPersonalSignature("E");
		configSignature.setInstitucionalSignature("D");
		configSignature.setInstitucionalSignTimming("B");

		// Reassigned to the instance returned by insert, which carries the generated id read
		// below.
		configSignature = ConfigSignature.getDataSetInstance().insert(configSignature);

		return configSignature.getId();
	}

	@OnAJAXSubmit("configSignatureForm")
	public void submitConfigSignatureForm() throws DataSetException {

		// Saves nothing if any form parameter failed validation; otherwise loads the record by
		// configurationID, overwrites its name and three signature settings, and updates it.
		if (!errors.hasErrors()) {
			ConfigSignature configSignature = ConfigSignature.getInstance(configurationID);
			configSignature.setName(name);
			configSignature.setPersonalSignature(personalSignature);
			configSignature.setInstitucionalSignature(institucionalSignature);
			configSignature.setInstitucionalSignTimming(institucionalSignTimming);
			ConfigSignature.getDataSetInstance().update(configSignature);
		}
	}
}
