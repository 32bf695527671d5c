/*
 * Renders, for each event publisher row, a link to that publisher's active subscriptions with
 * their figure, or the noSubscriptions text. prepareDataObject must first be given the page's
 * IEventPublisher rows. It collects their IDs, calls EventRules once and fills a map from
 * publisher ID to figure, which getValue then reads.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.model.rules.EventRules;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

public class DIFEventsSubscriptionsByPublishersCalcField  extends AbstractCalcField {
	
	private Map<String,String> messages;
	/**
	 * Null until prepareDataObject runs, and emptied by each call. IDs absent from the map render
	 * noSubscriptions.
	 */
	private Map<String,String> subscriptions;
	
	public DIFEventsSubscriptionsByPublishersCalcField(Map<String,String> messages){				
		this.messages=messages;
	}

	@Override
	public String getOrderByField() {
		return null;
	}
	
	/**
	 * Each element is cast to IEventPublisher, so a different type throws ClassCastException.
	 */
	private List<String> getPublishersIds(List<?> results) {
		List<String> publishersIds = new ArrayList<String>();
		for (int i=0; i<results.size(); i++) {
			IEventPublisher publisher = (IEventPublisher)results.get(i);
			publishersIds.add(publisher.getID());
		}
		return publishersIds;
	}
	
	
	@Override
	public String getValue(Object record, String calcFieldID) {
		IEventPublisher publisher = (IEventPublisher)record;

		// A failed or skipped query shows the same noSubscriptions text as a publisher without
		// subscriptions.
		if(subscriptions!=null && subscriptions.containsKey(publisher.getID())) {
			return "<a href=\"javascript:changeTabSubscriptionsByPublisher('"+
										toJavaScriptLiteral(publisher.getID()) +"');\">"+
										subscriptions.get(publisher.getID()) +" "+messages.get("subscriptions")+"</a>";
		}
		
		else {
				// Returns whatever the messages map holds for the key, which is null if the key is
				// absent.
				return messages.get("noSubscriptions");
		} 	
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
		// Cleared first, so an empty result list or a failed query drops entries from an earlier
		// call.
		subscriptions = new HashMap<String,String>();
		
		if(!results.isEmpty()) {				
			try {				
				// Rows come back as [publisherID, figure], and later duplicates overwrite earlier
				// ones.
				List<Object[]> activeSubscriptions = EventRules.getInstance().getActiveSubscriptionsByPublishersIds(getPublishersIds(results), true);
				for (Object[] subscription : activeSubscriptions) {
					subscriptions.put(subscription[0].toString(),subscription[1].toString());
				}
								
			} catch (DataSetException e) {
				e.printStackTrace();
			} catch (MissingContextException e) {
				e.printStackTrace();
			} catch (RuleGroupException e) {
				e.printStackTrace();
			}
		}
	}

}
