/*
 * Renders the name column for a grid of workflow states. It shows an optional icon and the bold
 * state name as a link that calls the client-side showStateActions with the state's id, followed
 * by the description on a new line when one is set.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class WorkflowStateDescCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		// Sorting this column uses the entity's "name" property.
		return "name";
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		WorkflowState state = (WorkflowState) record;

		StringBuilder b = new StringBuilder();

		if (StringUtils.isNotBlank(state.getIconImagePath())) {
			b.append("<img width=\"18px\" style=\"vertical-align:middle;\" src=\"" + state.getIconImagePath() + "\"/>");
		}
		// Returning false from the click handler keeps the "#" href from navigating.
		b.append("<b><a href=\"#\" onclick=\"showStateActions(" + state.getId() + "); return false;\">" + state.getName() + "</a></b>");

		if (StringUtils.isNotBlank(state.getDescription())) {
			b.append("<br/>" + state.getDescription());
		}

		return b.toString();
	}

}
