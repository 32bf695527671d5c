/*
 * Renders a grid cell with a business category's description. Each row supplies a publisher ID and
 * a category ID through the attribute paths given at construction. getValue reads both IDs and
 * asks the EventsManager singleton for the category. When no category is found, the cell shows a
 * red Missing marker with the HTML-escaped category ID. Sorting uses the category ID path.
 */
package pt.bratevex.dif.presentation.entities.system.admin.events.calcfields;

import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public class BusinessCategoryDescriptionCalcField extends AbstractCalcField {
	private String categoryIDPath;
	private String publisherIDPath;
	
	public BusinessCategoryDescriptionCalcField(String publisherIDPath, String categoryIDPath) {
		super();
		this.publisherIDPath = publisherIDPath;
		this.categoryIDPath = categoryIDPath;
	}
	
	@Override
	public String getOrderByField() {
		// The grid sorts by the raw category ID, not by the description shown.
		return categoryIDPath;
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		// The record must implement IBeanAttributes, or the cast throws ClassCastException.
		IBeanAttributes bean = (IBeanAttributes) record;
		String publisherID = bean.getAttributeAsString(publisherIDPath);
		String categoryID = bean.getAttributeAsString(categoryIDPath);
		// The lookup takes both IDs, and a null return selects the Missing branch below.
		BusinessCategory category = EventsManager.getInstance().getCategoryByID(publisherID, categoryID);
		if (category == null) {
			return "<span class=\"redtext\"><b>Missing:</b> " + escapeHtml(categoryID) + "</span>";
		}
		// The description is returned as is, without the escaping applied to the Missing marker.
		return category.getDescription();
	}

	private static String escapeHtml(String value) {
		// A null ID becomes the text "null". Example: a<b escapes to a&lt;b.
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
