/*
 * Shows a subscriber's description in a grid cell. Each row supplies the subscriber ID through the
 * configured attribute path, and the EventsManager singleton resolves it. Unknown IDs produce a
 * red Missing marker, and sorting follows the ID path.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public class SubscriberDescriptionCalcField extends AbstractCalcField {
	private String subscriberIDPath;
	
	public SubscriberDescriptionCalcField(String subscriberIDPath) {
		super();
		this.subscriberIDPath = subscriberIDPath;
	}
	
	@Override
	public String getOrderByField() {
		// Sorting is by subscriber ID rather than by description.
		return subscriberIDPath;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		// The record must implement IBeanAttributes; any other row type throws ClassCastException.
		IBeanAttributes bean = (IBeanAttributes) record;
		String subscriberID = bean.getAttributeAsString(subscriberIDPath);
		IEventSubscriber subscriber = EventsManager.getInstance().getSubscriberByID(subscriberID);
		// An unknown ID renders a red "Missing" marker with the ID HTML-escaped; quotes become
		// &quot; and &#39;, so the value also stays intact inside attributes.
		if (subscriber == null) {
			return "<span class=\"redtext\"><b>Missing:</b> " + escapeHtml(subscriberID) + "</span>";
		}
		// Returned as is, without the escaping applied to the Missing marker.
		return subscriber.getDescription();
	}

	private static String escapeHtml(String value) {
		// A null ID is shown as the text null.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				// Example: a&b becomes a&amp;b. Non-ASCII characters pass through unchanged.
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
