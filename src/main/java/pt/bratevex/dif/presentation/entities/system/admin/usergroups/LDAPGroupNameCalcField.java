/*
 * Grid column showing a group's display name, taken with StringUtils.nvl from the group's name and
 * ID. A name starting with "$" is swapped for a non-blank description. Sorting uses "name", so
 * swapped rows sort by their raw name.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.identity.GroupBean;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class LDAPGroupNameCalcField  extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "name";
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		// The record must be a GroupBean, and the calcFieldID is not used.
		GroupBean group = (GroupBean) record;
		String name = StringUtils.nvl(group.getGroup().getName(), group.getGroup().getID());
		
		// Names starting with "$" are shown by their description, when one exists
		if (name.startsWith("$") && StringUtils.isNotBlank(group.getGroup().getDescription())) {
			name = group.getGroup().getDescription();
		}
		return name;
	}

}
