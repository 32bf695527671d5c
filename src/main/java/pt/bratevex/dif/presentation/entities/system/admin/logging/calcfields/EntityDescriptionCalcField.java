/*
 * Shows an audit log row's entity as its name followed by its instance id, and sorts on
 * entityName.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields;

import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLog;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class EntityDescriptionCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "entityName";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		AuditLog log = (AuditLog)record;
		// An entity "Order" with instance id 42 renders as "Order (id: 42)".
		return log.getEntityName() + " (id: " + log.getInstanceId() + ")";
	}

}
