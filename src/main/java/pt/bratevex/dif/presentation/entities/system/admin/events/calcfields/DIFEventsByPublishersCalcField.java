/*
 * Renders, for each event publisher row, a link with the publisher's category count, then a link
 * with its valid-event figure or the noEvents text. prepareDataObject must run with the page's
 * IEventPublisher rows before getValue. It gathers their IDs, runs one EventRules query restricted
 * to the EXPIRED and SUCCESS states, and stores the results by publisher ID. getValue combines
 * each publisher's own category list with that map and the messages labels.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.dif.events.model.EventState;
import pt.bratevex.dif.events.model.rules.EventRules;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

public class DIFEventsByPublishersCalcField  extends AbstractCalcField {
	
	/**
	 * Labels, read by the keys categories, events and noEvents.
	 */
	private Map<String, String> messages;
	/**
	 * Maps publisher ID to the figure shown. It is null before prepareDataObject and empty after a
	 * failed query, and both cases show noEvents.
	 */
	private Map<String, String> events;
	/**
	 * Overwritten by each getPublishersList call.
	 */
	private List<String> publishersIds;
	
	public DIFEventsByPublishersCalcField(Map<String, String> messages) {			
		this.messages=messages;	
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}
	
	/**
	 * Every element must be an IEventPublisher, or the cast throws. Input order is kept.
	 */
	private List<String> getPublishersList(List<?> results) {
		publishersIds = new ArrayList<String>();
		for (int i=0; i<results.size(); i++) {
			IEventPublisher publisher = (IEventPublisher)results.get(i);
			publishersIds.add(publisher.getID());
		}
		return publishersIds;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		IEventPublisher publisher = (IEventPublisher)record;

		StringBuilder result = new StringBuilder("");

		result.append("<a href=\"javascript:showCategoriesByPublisher('");
		result.append(toJavaScriptLiteral(publisher.getID()));
		
		List<BusinessCategory> categories = publisher.getCategories();
		// A null category list counts as 0, so the first link then reads 0 followed by the
		// categories label.
		int totalCategories = (categories==null ? 0 : categories.size());

		result.append("');\">"+totalCategories+" "+messages.get("categories")+"</a>");
		result.append(" | ");
		
		// A failed query is not flagged here as it is in the category grid, so the row falls back
		// to the noEvents text after the separator.
		if(events!=null && events.containsKey(publisher.getID())) {
				
				result.append("<a href=\"javascript:changeTabEventsByPublisher('");
				result.append(toJavaScriptLiteral(publisher.getID()));
				result.append("');\">");
				result.append(events.get(publisher.getID())); 
				result.append(" "+messages.get("events")+"</a>"); 
		}
		
		else {
			result.append(messages.get("noEvents")); 
		}

		return result.toString();	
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

	private List<String> listStatesByFilter() {
		return Arrays.asList(new String[]{
				EventState.EXPIRED.getRepositoryRepresentation(), 
				EventState.SUCCESS.getRepositoryRepresentation()
		});
	}
	
	@Override
	public void prepareDataObject(List<?> results)
	{			
		// Reset first, so an empty result list or a failure leaves no entries from an earlier
		// call.
		events = new HashMap<String,String>();

		if(!results.isEmpty()) {				
			try {

				events = new HashMap<String,String>();
				// A single query covers every publisher on the page, with the state filter. Each
				// row is read as [publisherID, figure], and later duplicates overwrite earlier
				// ones.
				List<Object[]> validEvents = EventRules.getInstance().getValidEventsByPublisherId(getPublishersList(results), listStatesByFilter());

				for (Object[] event : validEvents) {
					events.put(event[0].toString(),event[1].toString());
				}

			} catch (DataSetException e) {
				// Errors are only printed; the map stays empty and rendering goes on.
				e.printStackTrace();
			} catch (MissingContextException e) {
				e.printStackTrace();
			} catch (RuleGroupException e) {
				e.printStackTrace();
			}
		}
	}

}
