/*
 * Renders the administration grid's extra columns for digital signature configuration records: an
 * action link that switches a configuration between using the general signature and its own
 * customization, links that open a test PDF in portrait or landscape, a scope label, and a state
 * label with a status icon. Each record is cast to DigitalSignatureConfigurations, and every
 * displayed text is looked up in the stage messages supplied at construction. Calculated field IDs
 * not handled here are delegated to the parent class.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.PDFDigitalSignatureConf;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Grid calculated field for digital signatures administration UI.
 */
public class DigitalSignatureCalcField extends AbstractActionCalcField {
	
	/**
	 * Labels keyed by message ID, shared by all columns; a key absent from the map comes back as
	 * null and is concatenated into the output as such.
	 */
	private final Map<String, String>	stageMessages;
	
	/**
	 * @param stageMessages 
	 */
	public DigitalSignatureCalcField(Map<String, String> stageMessages) {

		super();
		
		this.stageMessages = stageMessages;
	}
	
	/**
	 * The record with ID "general" gets an empty action list; any other record gets exactly one
	 * link, which passes 'false' to signatureCustomization when the record currently uses the
	 * default configuration and 'true' when it is customized.
	 */
	@Override
	protected List<String> getActions(Object record) throws ConfigurationException {

		List<String>	result = new ArrayList<String>();
		
		DigitalSignatureConfigurations conf = (DigitalSignatureConfigurations) record;
		
		if (!"general".equals(conf.getId())) {
			
			if (conf.getUseDefaultConfiguration()) {

				result.add(TagLibUtils.getLink("javascript:signatureCustomization('false');", null,  stageMessages.get("actionCustomizeSignature"), stageMessages.get("actionCustomizeSignature"), null, null));
			}
			else {
				
				result.add(TagLibUtils.getLink("javascript:signatureCustomization('true');", null,  stageMessages.get("actionResetSignature"), stageMessages.get("actionResetSignature"), null, null));
			}
		}
		
		return result;

	}
	
	/**
	 * Returning null gives these calculated columns no field to sort on.
	 */
	@Override
	public String getOrderByField() {

		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		
		// Field IDs are compared ignoring case, so "STATECALC" is handled the same as "stateCalc".
		if ("testSignatureCalc".equalsIgnoreCase(calcFieldID)) {
			
			DigitalSignatureConfigurations	conf = (DigitalSignatureConfigurations)record;

			String					urlPotrait;
			String					urlLandscape;
			
			// Both links point to the same pdfTest document, differing only in testOrientation (P
			// or L), and carry the record ID so the test runs against this configuration.
			urlPotrait = TagLibUtils.getDocLink(PDFDigitalSignatureConf.class.getSimpleName(), "pdfTest", "digitalSignatureImplToTest="+conf.getId()+"&testOrientation=P");
			urlLandscape = TagLibUtils.getDocLink(PDFDigitalSignatureConf.class.getSimpleName(), "pdfTest", "digitalSignatureImplToTest="+conf.getId()+"&testOrientation=L");
			
			return TagLibUtils.getLink("window.location='"+ urlPotrait+"'", "digitalSignatureImplToTest", stageMessages.get("testSignaturePortrait"), stageMessages.get("testSignaturePortrait"),  "class=\"mimepdf\"", "", true) + " | " +
					TagLibUtils.getLink("window.location='"+ urlLandscape+"'", "digitalSignatureImplToTest", stageMessages.get("testSignatureLandscape"), stageMessages.get("testSignatureLandscape"), "class=\"mimepdf\"", "", true);
								
			
		} else if ("digitalSignatureScopeCalc".equalsIgnoreCase(calcFieldID)) {
			
			DigitalSignatureConfigurations	conf = (DigitalSignatureConfigurations)record;
			
			// An empty or null scope short-circuits to the label for the NONE scope, without
			// looking up the signature instance.
			if (StringUtils.isEmpty(conf.getDigitalSignatureScope())) {
				
				return stageMessages.get(DigitalSignatureConfigurations.DIGITAL_SIGNATURE_SCOPE.NONE.getId());
			}
			
			// The business instance is found by the configuration ID in the manager's instance map
			// and supplies the institution qualifier shown next to the scope.
			IBusinessDigitalSignature instance = (IBusinessDigitalSignature) DigitalSignatureManager.getInstance().getDigitalSignatureInstances().get(conf.getId());	
			String tipoInstituicao = "";
							
			if (pt.bratevex.utils.common.StringUtils.isNotBlank(instance.getInstanceKey()) && instance.getInstanceID() != null) {
				// The message key is derived from the instance key by replacing each colon, so a
				// key "a:b" is looked up as "a_columnValueb".
				tipoInstituicao = stageMessages.get(instance.getInstanceKey().replace(":", "_columnValue"));
				
			} else {
				tipoInstituicao = stageMessages.get("general");
			}
				
			// A scope label "X" with qualifier "Y" renders as "X (Y)"; a blank or missing
			// qualifier leaves just "X".
			return stageMessages.get(conf.getDigitalSignatureScope())+(pt.bratevex.utils.common.StringUtils.isNotBlank(tipoInstituicao) ? " ("+tipoInstituicao+")" : "");	
			
		} else if ("stateCalc".equalsIgnoreCase(calcFieldID)) {
			
			// "-" is only a placeholder: every path below assigns a message to result.
			String	result = "-";
			
			DigitalSignatureConfigurations conf = (DigitalSignatureConfigurations)record;
			
			boolean readyToUse = conf.getReadyToUse();
			
			String cssClass = "";
			
			// A non-general record using the default configuration is labelled and given the
			// "inlineInfo" class, which skips the readiness check; the general record and
			// customized ones keep an empty class and fall through to it.
			if (!"general".equals(conf.getId())) {
				
				if (conf.getUseDefaultConfiguration()) {
					
					result = stageMessages.get("generalSignature");
					cssClass = "inlineInfo";
				}
				else {

					result = stageMessages.get("customized");
				}
			}
			
			if (pt.bratevex.utils.common.StringUtils.isBlank(cssClass)) {
			 
				if (readyToUse) {
					
					cssClass = "inlineInfoOK";
					String environment = stageMessages.get("production");
					
					// Only two signature types can be in test mode, and only when their production
					// flag is explicitly false; a null flag still counts as production. For
					// example, a ready "MultiCertSIGNSTASH" record with productionMode false shows
					// "configured (testing)" with the "warnIcon" class.
					if ((pt.bratevex.utils.common.StringUtils.equals(conf.getDigitalSignatureType(), "MultiCertSIGNSTASH") && conf.getProductionMode()!=null && !conf.getProductionMode()) || (pt.bratevex.utils.common.StringUtils.equals(conf.getDigitalSignatureType(), "DigitalSignESeal") && conf.getDigitalSignESealProductionMode()!=null && !conf.getDigitalSignESealProductionMode())) {
						
						environment = stageMessages.get("testing");
						cssClass = "warnIcon";
					}
					
					result = stageMessages.get("configured")+" ("+environment+")";
					
				}
				else { 
					
					cssClass = "inlineInfoNotOK";
					// A missing signature type means nothing was configured yet; otherwise the
					// configuration exists but is not ready.
					if (conf.getDigitalSignatureType() == null) {
						
						result = stageMessages.get("notConfigured");
					}
					else {

						result = stageMessages.get("checkConfiguration");
					}
				}
			}
			
			// The chosen CSS class is applied to a spacer image so the grid shows a status icon
			// before the text.
			result =  "<img alt=\"\" title=\"\" src=\"img/spacer.gif\" class=\"iconImageInlineGridLeft "+cssClass+"\">&nbsp;"+result;
			
			return result;
			
		}
	
		// Any other field ID falls back to the parent's value handling.
		return super.getValue(record, calcFieldID);

	}
	
}
