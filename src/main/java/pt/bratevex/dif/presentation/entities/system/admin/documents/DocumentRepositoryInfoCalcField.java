/*
 * Renders an HTML snippet with an icon and a localized label saying where a document's content
 * lives. A non-blank relative path means disk; otherwise it is the database, and a deleted
 * database document gets a disabled style and the "fileDeleted" label.
 */
package pt.bratevex.dif.presentation.entities.system.admin.documents;

import java.util.Map;

import pt.bratevex.dif.documents.model.data.Documents;
import pt.bratevex.dif.documents.repository.DocumentStates;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentRepositoryInfoCalcField extends AbstractCalcField {

	private Map<String, String> messages;
	
	public DocumentRepositoryInfoCalcField(Map<String, String> messages) {
		this.messages = messages;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		Documents document = (Documents) record;
		String imageIcon = null,
			   imageClass = "class='iconImage'",
			   message = null;
		
		// A path selects the disk icon even for a deleted document; the state is checked only in
		// the database branch.
		if (StringUtils.isNotBlank(document.getRelativePathToFile())) {
			imageIcon = "folderLarge.png";
			message = messages.get("disk");
		} else {
			imageIcon = "database.png";
			if (DocumentStates.DELETED.equals(document.getState())) {
				imageClass = "class='iconImage isDisabled'";
				message = messages.get("fileDeleted");
			} else {
				message = messages.get("database");
			}
		}
		
		// A missing message key is concatenated as the text "null".
		return "<img src='img/"+imageIcon+"' "+imageClass+"/> "+message;
	}

}
