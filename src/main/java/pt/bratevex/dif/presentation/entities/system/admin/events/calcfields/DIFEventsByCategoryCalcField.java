/*
 * Renders, for each business category row, a link with that category's valid-event figure, or the
 * noEvents text. The grid must call prepareDataObject with the page's BusinessCategory rows before
 * calling getValue. prepareDataObject collects the row IDs and makes one EventRules query for the
 * fixed publisher, filtered to the EXPIRED and SUCCESS states. It caches the results in a map
 * keyed by category ID, and getValue only reads that map and the messages labels.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.dif.events.model.EventState;
import pt.bratevex.dif.events.model.rules.EventRules;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

public class DIFEventsByCategoryCalcField extends AbstractCalcField {

		/**
		 * Label texts, read by the keys events and noEvents.
		 */
		private Map<String, String> messages;
		/**
		 * Maps category ID to the figure shown in the link. It is rebuilt by each
		 * prepareDataObject call and is null before the first call, which getValue treats as no
		 * events.
		 */
		private Map<String, String> events;
		/**
		 * Set when the last query failed; getValue then returns an empty string for every row
		 * instead of the noEvents text.
		 */
		private boolean eventsUnavailable;
		/**
		 * Holds the last ID list built by getCategoryList and is reassigned on each call.
		 */
		private List<String> categoryIds;
		private String publisherID;
		
		public DIFEventsByCategoryCalcField(String publisherID, Map<String, String> messages) {			
			this.messages=messages;	
			this.publisherID=publisherID;
			
		}
		
		
		/**
		 * Casts every result to BusinessCategory, so any other element type throws
		 * ClassCastException. Input order and duplicates are kept.
		 */
		private List<String> getCategoryList(List<?> results) {
			categoryIds = new ArrayList<String>();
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

			// This check comes before the map lookup, so a failed query blanks every cell.
			if (eventsUnavailable) {
				return "";
			}
			StringBuilder result = new StringBuilder("");
			// A category absent from the map gets the noEvents text, and so does every row when
			// prepareDataObject never ran.
			if(events!=null && events.containsKey(category.getId())) {
					
					result.append("<a href=\"javascript:changeTabEventsByCategory('");
					result.append(toJavaScriptLiteral(category.getPublisher().getID()));
					result.append("','");	
					result.append(toJavaScriptLiteral(category.getId()));
					result.append("');\">");
					// The figure from the query is appended without escaping.
					result.append(events.get(category.getId())); 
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

		/**
		 * These two states are passed to the query as its state filter.
		 */
		private List<String> listStatesByFilter() {
			return Arrays.asList(new String[]{
					EventState.EXPIRED.getRepositoryRepresentation(), 
					EventState.SUCCESS.getRepositoryRepresentation()
			});
		}
		
		@Override
		public void prepareDataObject(List<?> results)
		{			
			// The map is reset first, so an empty result list leaves it empty and every row falls
			// back to noEvents; after a caught failure every cell is left blank.
			events = new HashMap<String,String>();
			eventsUnavailable = false;
			
			if(!results.isEmpty()) {				
				try {
					
					// One query covers all rows on the page, keyed by publisher, the collected
					// category IDs and the state filter. Each returned row is read as [categoryID,
					// figure].
					List<Object[]> validEvents = EventRules.getInstance().getValidEventsByCategoryId(publisherID,getCategoryList(results), listStatesByFilter());

					for (Object[] event : validEvents) {
						// A repeated category ID keeps the last figure put.
						events.put(event[0].toString(),event[1].toString());
					}				

				} catch (DataSetException e) {
					// The flag makes getValue blank each cell, and the stack trace goes to
					// standard error; the map stays empty.
					eventsUnavailable = true;
					e.printStackTrace();
				} catch (MissingContextException e) {
					eventsUnavailable = true;
					e.printStackTrace();
				} catch (RuleGroupException e) {
					eventsUnavailable = true;
					e.printStackTrace();
				}
			}
		}

	}
