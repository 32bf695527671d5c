/*
 * Renders a grid column whose cells link to a JavaScript function that loads and shows the users
 * allowed on a reserved workstation. getContributions adds that function to the page, and getValue
 * emits, for each record, a link that calls it with the record's id. The link text comes from the
 * messages map passed to the constructor.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workstations.calcfield;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.ReservedWorkstation;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class ActionWorkstationAllowedUsersCalcfield extends AbstractCalcField {

	private Map<String, String> messages;
	
	public ActionWorkstationAllowedUsersCalcfield(Map<String, String> messages) {
		this.messages = messages;
	}

	@Override
	public List<IDocumentContribution> getContributions(
			IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
		// Keeps the contributions of the base class and appends the function definition to them.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("viewAllowedUsers");
		StringBuffer snippet = new StringBuffer();
		
		snippet.append("function viewAllowedUsers( idWorkstation){\n");
		// The store is loaded first, with the workstation id sent as the reservedworkstationsid
		// parameter, and the popup function is called after it.
		snippet.append("    extvar_reservedWorkstationsUsers_store.load({params: {reservedworkstationsid:idWorkstation}})\n");
		snippet.append("    funcworkstationAllowedUsers();\n");
		snippet.append("}\n");
		
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		
		contributions.add(jsDocumentContribution);
		
		return contributions;
	}
	
	public String getOrderByField() {
		return null;
	}
	
	public String getValue(Object record, String calcFieldID)
			throws ConfigurationException {
		ReservedWorkstation reservedWorkstation = (ReservedWorkstation)record;
		// For a record with id 7 the link target is javascript:viewAllowedUsers(7); the cast
		// expects every grid record to be a ReservedWorkstation.
		return TagLibUtils.getLink("javascript:viewAllowedUsers("+reservedWorkstation.getId()+")", null, messages.get("users"), messages.get("users"), null, null);
	}
}
