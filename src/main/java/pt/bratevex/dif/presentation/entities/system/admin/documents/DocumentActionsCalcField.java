/*
 * Builds the action entries for a document row in a fixed order: expire, archive, reactivate,
 * delete. Each entry is a javascript link when the document's state allows that action, and
 * otherwise the plain label text. The list therefore always has four entries, the count
 * getTotalVisibleActions reports.
 */
package pt.bratevex.dif.presentation.entities.system.admin.documents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.documents.model.data.Documents;
import pt.bratevex.dif.documents.repository.DocumentStates;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentActionsCalcField extends AbstractActionCalcField {

	private Map<String, String> messages;
	
	public DocumentActionsCalcField(Map<String, String> messages) {
		this.messages = messages;
	}
	
	protected List<String> getActions(Object record) throws ConfigurationException  {
		Documents document = (Documents) record; 
		List<String> result = new ArrayList<>();
				
		// Expire is offered only from ACTIVE.
		if (DocumentStates.ACTIVE.equals(document.getState()))
			result.add( TagLibUtils.getLink("javascript:doDocumentAction('expire');", null, messages.get("expire"), messages.get("expire"), null, null) );
		else
			result.add(messages.get("expire"));
		
		// Archive is offered from ACTIVE or EXPIRED.
		if (DocumentStates.ACTIVE.equals(document.getState()) || DocumentStates.EXPIRED.equals(document.getState()))
			result.add( TagLibUtils.getLink("javascript:doDocumentAction('archive');", null, messages.get("archive"), messages.get("archive"), null, null) );		
		else
			result.add(messages.get("archive"));
		
		// Reactivate is offered from EXPIRED or ARCHIVED; for an ARCHIVED document the row reads
		// expire text, archive text, reactivate link, delete link.
		if (DocumentStates.EXPIRED.equals(document.getState()) || DocumentStates.ARCHIVED.equals(document.getState()))
			result.add( TagLibUtils.getLink("javascript:doDocumentAction('reactivate');", null, messages.get("reactivate"), messages.get("reactivate"), null, null) );		
		else
			result.add(messages.get("reactivate"));
			
		// Delete is a link for any state other than DELETED, including a null state.
		if (DocumentStates.DELETED.equals(document.getState()))		
			result.add(messages.get("delete"));
		else
			result.add( TagLibUtils.getLink("javascript:doDocumentAction('delete');", null, messages.get("delete"), messages.get("delete"), null, null) );
		
		return result;
	}

	public int getTotalVisibleActions(Object record) {
		// Matches the four entries getActions always adds.
		return 4;
	}

}
