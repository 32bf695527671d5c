/*
 * Builds a grid's calculated state column for documents: a link that calls showTimeline() with a
 * clock icon, followed by the state name from DocumentStates in the language given at
 * construction. Sorting on this column uses the stored state field.
 */
package pt.bratevex.dif.presentation.entities.system.admin.documents;

import java.util.Map;

import pt.bratevex.dif.documents.model.data.Documents;
import pt.bratevex.dif.documents.repository.DocumentStates;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentStateCalcField extends AbstractCalcField {

	private final String language;
	private final Map<String, String> messages;
	
	public DocumentStateCalcField (String language, Map<String, String> messages) {
		this.language = language;
		this.messages = messages;
	}
	
	@Override
	public String getOrderByField() {
		return "state";
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		Documents document = (Documents) record;
		// The record must be a Documents instance, or the cast throws ClassCastException; the alt
		// text comes from the showTimeline message.
		return "<a href=\"javascript:showTimeline();\" alt=\"" + messages.get("showTimeline") + "\"><img class=\"iconImageSmall clockIcon\" src=\"img/spacer.gif\"/></a> " + DocumentStates.get(document).getName(language);
	}

}
