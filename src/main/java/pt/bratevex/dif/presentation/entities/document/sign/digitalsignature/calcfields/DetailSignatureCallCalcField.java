/*
 * Renders a grid cell holding an icon link that opens the DetailSignatureCall stage for one
 * external-system signature record. getValue casts each row to ExternalSystemSignature and puts
 * its id into the link's query string as externalSystemId. The "detail" entry of the supplied
 * messages serves both as the image alt text and as the link title.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.calcfields;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.impl.model.data.ExternalSystemSignature;
import pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.DetailSignatureCall;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class DetailSignatureCallCalcField extends AbstractCalcField {
	
	private final IDIFSession session;
	Map<String, String>       stageMessages;

	public DetailSignatureCallCalcField(Map<String, String> stageMessages, IDIFSession session) {
		this.stageMessages = stageMessages;
		this.session = session;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		
		// The grid must feed ExternalSystemSignature rows; any other record type fails this cast
		// with a ClassCastException.
		ExternalSystemSignature         externalSystemSignature = (ExternalSystemSignature)record;
		
		String	result = TagLibUtils.getLink(
				TagLibUtils.getStageLink(DetailSignatureCall.class.getSimpleName(), "", "externalSystemId="+externalSystemSignature.getId()),
				null,
				"<img src=\"img/icon_editdata_s.png\" alt=\""+ stageMessages.get("detail") +"\">", 
				stageMessages.get("detail"), 
				null, 
				"class=\"borderNone\"");
			
		return result;
	}	

}
