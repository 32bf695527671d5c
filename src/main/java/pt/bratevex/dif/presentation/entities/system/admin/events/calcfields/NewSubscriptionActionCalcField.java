/*
 * Renders a link for each IEventSubscriber row. The link calls the page's createSubscription
 * JavaScript function with the subscriber ID and is labelled with the subscribe message. No sort
 * field is offered.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import java.util.Map;

import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class NewSubscriptionActionCalcField extends AbstractCalcField {
	/**
	 * Only the subscribe key is read.
	 */
	private Map<String,String> messages;
	
	public NewSubscriptionActionCalcField(Map<String,String> messages) {
		this.messages=messages;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		IEventSubscriber subscriber = (IEventSubscriber)record;
		return "<a href=\"javascript:createSubscription('"+toJavaScriptLiteral(((IEventSubscriber)record).getID())+"');\">"+messages.get("subscribe")+"</a>";
	}

	private static String toJavaScriptLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				escaped.append(c);
			} else {
				escaped.append(String.format("\\u%04x", (int) c));
			}
		}
		return escaped.toString();
	}
	
   

}
