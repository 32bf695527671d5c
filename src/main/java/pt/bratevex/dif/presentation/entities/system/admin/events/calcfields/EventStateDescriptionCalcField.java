/*
 * Shows an event state's description in a fixed language. Each row supplies the state's repository
 * representation through the configured attribute path, and EventState.byRepositoryRepresentation
 * resolves it. When that returns null, the cell shows a red Missing marker with the raw value
 * HTML-escaped. Sorting uses the stored state value.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import pt.bratevex.dif.events.model.EventState;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public class EventStateDescriptionCalcField extends AbstractCalcField {
	private String eventStateIDPath;
	/**
	 * Passed to getDescription for every row.
	 */
	private String language;
	
	public EventStateDescriptionCalcField(String eventStateIDPath, String language) {
		super();
		this.eventStateIDPath = eventStateIDPath;
		this.language = language;
	}
	
	@Override
	public String getOrderByField() {
		// Sorting by the stored state code can differ from the alphabetical order of the
		// descriptions shown.
		return eventStateIDPath;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		IBeanAttributes bean = (IBeanAttributes) record;
		String stateID = bean.getAttributeAsString(eventStateIDPath);
		EventState state = EventState.byRepositoryRepresentation(stateID);
		if (state == null) {
			// Example: a stored value <x> is emitted as Missing: &lt;x&gt;, so the browser shows
			// it as text.
			return "<span class=\"redtext\"><b>Missing:</b> " + escapeHtml(stateID) + "</span>";
		}
		return state.getDescription(language);
	}

	private static String escapeHtml(String value) {
		// A null value becomes the text null, so a row without a state shows Missing: null.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
