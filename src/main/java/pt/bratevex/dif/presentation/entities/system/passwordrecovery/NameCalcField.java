/*
 * Grid calculated field that shows each record's user name; the record must be an IDIFUser, and a
 * failing name lookup yields an empty string.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class NameCalcField extends AbstractCalcField {

	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldID) {
		IDIFUser userAccount = (IDIFUser) record;
		String name = "";
		try {
			name = userAccount.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
