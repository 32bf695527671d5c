/*
 * Renders the actions cell of the cache grid. For each cache record it builds an HTML link that
 * calls the page's clearCache JavaScript function with the URL-encoded cache id, labelled with the
 * message under the clear key.
 */
package pt.bratevex.dif.presentation.entities.system.admin.cache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.cache.AbstractBusinessCache;

public class DIFCacheActionsCalcField extends AbstractCalcField {
	
	
	private Map<String, String> messages;

	public DIFCacheActionsCalcField(Map<String,String> messages) {
		this.messages = messages;
	}

	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldID) {
		
		AbstractBusinessCache cache    = (AbstractBusinessCache) record;
		StringBuffer actions 			= new StringBuffer();
		
		try {
			
			// URL encoding turns an id such as "my cache" into "my+cache" inside the JavaScript
			// call.
			actions.append("<a href=\"javascript:clearCache('" + URLEncoder.encode(cache.getId(), "utf8") + "');\">" + messages.get(CacheExplorer.CLEAR) + "</a>");
		
		} catch (UnsupportedEncodingException e) {

			// On an encoding failure the trace is printed and an empty string is returned.
			e.printStackTrace();

		}
		
		return actions.toString();
	}

}
