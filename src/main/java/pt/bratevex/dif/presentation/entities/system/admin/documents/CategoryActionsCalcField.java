/*
 * Action column for a document category grid. It offers a single "apply dates" link when the
 * category sets any positive expire, archive or delete time, and no action otherwise.
 */
package pt.bratevex.dif.presentation.entities.system.admin.documents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.documents.model.data.DocumentCategory;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class CategoryActionsCalcField extends AbstractActionCalcField {

	private Map<String, String> messages;
	
	public CategoryActionsCalcField(Map<String, String> messages) {
		this.messages = messages;
	}
	
	protected List<String> getActions(Object record) throws ConfigurationException  {
		DocumentCategory category = (DocumentCategory) record; 
		List<String> result = new ArrayList<>();
				
		// A null or non-positive time counts as unset; for example, timeToExpire 0 with
		// timeToArchive 30 still shows the link.
		if ((category.getTimeToExpire() != null && category.getTimeToExpire() > 0) ||
			(category.getTimeToArchive() != null && category.getTimeToArchive() > 0) ||
			(category.getTimeToDelete() != null && category.getTimeToDelete() > 0)) {
			result.add( TagLibUtils.getLink("javascript:applyCategoryDatesToDocuments();", null, messages.get("applyDates"), messages.get("applyDates"), null, null) );
		}
		
		return result;
	}

	public int getTotalVisibleActions(Object record) {
		// Reports one action slot even when getActions returned an empty list.
		return 1;
	}

}
