/*
 * Renders, for each business category row, the active-subscription figure as a link, or the
 * noSubscriptions text, followed by a subscribe link for that category. prepareDataObject must
 * first be called with the page's BusinessCategory rows. It fetches active subscriptions for the
 * fixed publisher and those category IDs in one EventRules call and keeps them in a map by
 * category ID. getValue builds both links from that map, each category's publisher ID and the
 * messages labels.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.dif.events.model.rules.EventRules;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

public class DIFEventsSubscriptionsByCategoryCalcField extends AbstractCalcField {
	
	/**
	 * Labels, read by the keys subscriptions, noSubscriptions and subscribe.
	 */
	private Map<String,String> messages;
	/**
	 * Maps category ID to subscription figure; it is null before prepareDataObject runs.
	 */
	private Map<String,String> subscriptions;
	/**
	 * Used only for the query; the links take the publisher ID from each category instead.
	 */
	private String publisherID;
	
	public DIFEventsSubscriptionsByCategoryCalcField(String publisherID, Map<String,String> messages){		
		this.publisherID=publisherID;
		this.messages=messages;		
		}
	
	/**
	 * Every element must be a BusinessCategory. The list is local and is not kept in a field.
	 */
	private List<String> getCategoryIds(List<?> results) {
		List<String> categoryIds = new ArrayList<String>();
		for (int i=0; i<results.size(); i++) {
			BusinessCategory category = (BusinessCategory)results.get(i);
			categoryIds.add(category.getId());
		}
		return categoryIds;
	}
	

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		BusinessCategory category = (BusinessCategory)record;
		
		StringBuilder buffer = new StringBuilder();		
				
		// A missing entry, an unprepared map and a failed query all fall back to the
		// noSubscriptions text.
		if(subscriptions!=null && subscriptions.containsKey(category.getId())) {
			buffer.append("<a href=\"javascript:changeTabSubscriptionsByCategory('"+
										toJavaScriptLiteral(category.getPublisher().getID()) +"','"
											+toJavaScriptLiteral(category.getId()) +"');\">"+
											subscriptions.get(category.getId()) +" "+messages.get("subscriptions")+"</a>");
		}
		
		else {
				buffer.append(messages.get("noSubscriptions"));
		}
		
		// The subscribe link follows either branch after a separator, so every row offers one.
		buffer.append(" | <a href=\"javascript:newSubscription('");
		buffer.append(toJavaScriptLiteral(category.getPublisher().getID()));
		buffer.append("','");
		buffer.append(toJavaScriptLiteral(category.getId()));
		buffer.append("');\">"+messages.get("subscribe")+"</a>&nbsp;");
				
		return buffer.toString();	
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
	
	@Override
	public void prepareDataObject(List<?> results)
	{			
		// Reset before the query, so entries from an earlier call cannot show.
		subscriptions = new HashMap<String,String>();
		
		if(!results.isEmpty()) {				
			try {				
				// The boolean argument is passed as true. Rows are read as [categoryID, figure],
				// and a repeated ID keeps the last figure.
				List<Object[]> activeSubscriptions = EventRules.getInstance().getActiveSubscriptionsByCategoryIds(publisherID,getCategoryIds(results), true);
				for (Object[] subscription : activeSubscriptions) {
					subscriptions.put(subscription[0].toString(),subscription[1].toString());
				}
								
			} catch (DataSetException e) {
				// Failures are only printed, which leaves the map empty so every row shows
				// noSubscriptions.
				e.printStackTrace();
			} catch (MissingContextException e) {
				e.printStackTrace();
			} catch (RuleGroupException e) {
				e.printStackTrace();
			}
		}
	}

}
