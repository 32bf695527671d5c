/*
 * Renders a stage as "[id] title" with a gray line naming its application and service. The stage
 * ID comes either from a StageRequestEntry or from a bean's "stageId" attribute.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields;

import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.logging.performance.StageRequestEntry;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

public class StageDescription extends AbstractCalcField {

	/**
	 * Language used to look up the stage's "title" message.
	 */
	private String language;
	
	public StageDescription(String language) {
		this.language = language;
	}
	
	@Override
	public String getOrderByField() {
		return "stageID";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		StringBuffer 	buffer = new StringBuffer();
		String			stageID = null;
		
		if (record instanceof StageRequestEntry) {
			stageID = ((StageRequestEntry)record).getStageID();
		} else if (record instanceof IBeanAttributes) {
			// Any other record type leaves stageID null, and the cell renders as an empty string.
			stageID = ((IBeanAttributes)record).getAttributeAsString("stageId");
		}
		
		if (stageID != null) {
			IStage	stage = ((IDEMManager)DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class)).getStage(stageID);

			if (stage != null) {
				String	stageTitle = stage.getMessageForLanguage(language, "title");

				// A blank or missing translated title falls back to the stage name.
				if (StringUtils.isBlank(stageTitle)) {
					stageTitle = stage.getName();
				}
				
				// For example, stage "s1" with title "Home" gives "[s1] Home" plus a line
				// "Application: [id] name | Service: [id] name".
				buffer.append("[" + stageID + "] " + stageTitle);
				buffer.append("<br/><span class=\"gray\">");
				buffer.append("Application: [" + stage.getService().getApplication().getID() + "] " + stage.getService().getApplication().getName() +
							  " | Service: [" + stage.getService().getID() + "] " + stage.getService().getName());
				buffer.append("</span>");
				
			} else {
				// A stage ID the DEM manager does not know is shown alone, without markup.
				buffer.append(stageID);
			}
		}
		
		return buffer.toString();
	}

}
