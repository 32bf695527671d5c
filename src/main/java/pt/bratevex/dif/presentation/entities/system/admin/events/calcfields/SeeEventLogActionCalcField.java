/*
 * Renders a seeLog JavaScript link for each row. The link passes the instance's origin type,
 * SUBSCRIPTION or EVENT, and an ID read from the row through the configured attribute path. The
 * type is fixed at construction and written by its enum name.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public class SeeEventLogActionCalcField extends AbstractCalcField {
	
	/**
	 * Constant names are written literally into the link as its first argument.
	 */
	public static enum OrigynType {
		SUBSCRIPTION,EVENT;
	}
	private OrigynType origynType;
	private String subscriptionIDPath;
	private String valueIDPath;
	private Map<String,String> messages;
	
	public SeeEventLogActionCalcField(OrigynType type,String valueIDPath,Map<String,String> messages) {
		origynType=type;
		this.valueIDPath=valueIDPath;
		this.messages=messages;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		IBeanAttributes bean = (IBeanAttributes) record;
		// The record must implement IBeanAttributes, or the cast throws ClassCastException.
		String value = bean.getAttributeAsString(valueIDPath);
		
		return "<a href=\"javascript:seeLog('"+origynType+"','"+toJavaScriptLiteral(value)+"')\">"+messages.get("seeLog")+"</a>";	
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
