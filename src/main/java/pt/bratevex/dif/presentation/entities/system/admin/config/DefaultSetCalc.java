/*
 * Grid calculated column that marks the default configuration set. It shows a check image for the
 * default set. Every other set gets a link that calls changeDefaultfunc with the set's id,
 * labelled by the injected messages map's "set" entry.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.ConfigServerSet;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSet;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class DefaultSetCalc extends AbstractCalcField {

	private Map<String, String>	messages;
	
	public DefaultSetCalc(Map<String,String> messages) {
		this.messages = messages;
	}
	
	@Override
	public String getOrderByField() {
		// Sorting this column orders by the ISDEFAULT field reached through the set's
		// configServerSets relation.
		return ConfigSet.FK().configServerSets().ISDEFAULT();
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		
		ConfigSet set = (ConfigSet) record;
		// Only the first ConfigServerSet is consulted. A set without any is not the default.
		boolean isDefault = !set.getConfigServerSets().isEmpty()
				&& ((ConfigServerSet) set.getConfigServerSets().iterator().next()).isIsDefault();
		
		return  isDefault ?
				"<img alt=\"true\" src=\"img/positive.png\" width=\"15\"/>" : 
				"<a href='javascript:changeDefaultfunc({configSetID:"+set.getId().toString()+"});'>"+ messages.get("set") +"</a>";
	}

}
