/*
 * Turns an audit log's process value into display text. Values starting with "stage:" are looked
 * up as stages in the DEM manager; any other value is shown as it is.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields;

import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLog;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class ProcessDescriptionCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "process";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		AuditLog log = (AuditLog)record;

		if (log.getProcess().startsWith("stage:")) {
			IDEMManager dem = (IDEMManager)DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
			// The 6 skips the "stage:" prefix, so "stage:myStage" gives stageID "myStage".
			String stageID = log.getProcess().substring(6);
			IStage stage = dem.getStage(stageID);

			if (stage == null) {
				// An unknown stage shows only its bare ID.
				return stageID;
			} else {
				// A known stage shows "name (id)" and, on a second line, its application's name.
				return
						stage.getName() +
						" ("+stage.getID()+")" +
						"<br/>" +
						stage.getService().getApplication().getName();
			}
		} else {
			return log.getProcess();
		}
	}

}
