/*
 * Adds one "details" link to each audit log grid row. It calls the page's seeLogDetails JavaScript
 * function with the record's id.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLog;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;

/**
 * CalcField with actions.
 *
 */
public class AuditLogActionsCalcField extends AbstractActionCalcField {

	/**
	 * Holds translated labels; only the "details" key is read, for both the link text and the
	 * popup title.
	 */
	private Map<String, String> messages = null;

	public AuditLogActionsCalcField(Map<String, String> messages) {
		this.messages = messages;

	}

	@Override
	protected List<String> getActions(Object record) {

		// Records must be AuditLog instances, or the cast throws ClassCastException.
		AuditLog log = (AuditLog)record;
		List<String> actions = new ArrayList<String>();

		// The id is placed in the script without quotes, so the script receives it as a bare
		// literal.
		actions.add(
				TagLibUtils.getLink(
						"javascript:seeLogDetails(" + log.getId() + ")", // href
						null, // target
						messages.get("details"), // translation
						messages.get("details"), // message (for popup title)
						null, // context
						null // border
						)
				);

		return actions;
	}
}
