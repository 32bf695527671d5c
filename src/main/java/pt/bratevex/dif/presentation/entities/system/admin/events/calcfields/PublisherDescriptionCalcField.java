/*
 * Shows a publisher's description in a grid cell. Each row supplies the publisher ID through the
 * configured attribute path, and the EventsManager singleton resolves it. Sorting uses the ID
 * path.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public class PublisherDescriptionCalcField extends AbstractCalcField {
	private String publisherIDPath;
	
	public PublisherDescriptionCalcField(String publisherIDPath) {
		super();
		this.publisherIDPath = publisherIDPath;
	}
	
	@Override
	public String getOrderByField() {
		// Sorting is by publisher ID, not by the description shown.
		return publisherIDPath;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		IBeanAttributes bean = (IBeanAttributes) record;
		String publisherID = bean.getAttributeAsString(publisherIDPath);
		// The lookup runs once per rendered row; nothing is cached here.
		IEventPublisher publisher = EventsManager.getInstance().getPublisherByID(publisherID);
		// An unknown ID renders a red "Missing" marker with the ID HTML-escaped, so x&y shows as
		// x&amp;y.
		if (publisher == null) {
			return "<span class=\"redtext\"><b>Missing:</b> " + escapeHtml(publisherID) + "</span>";
		}
		// Returned without escaping, unlike the Missing branch.
		return publisher.getDescription();
	}

	private static String escapeHtml(String value) {
		// A null ID becomes the text null.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Five characters are mapped to entities; all others, including non-ASCII, are copied
			// unchanged.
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
