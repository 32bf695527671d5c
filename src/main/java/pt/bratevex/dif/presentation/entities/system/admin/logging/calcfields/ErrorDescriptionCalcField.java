/*
 * Shows an error log's description as a link in the errorLogList grid. It also adds a verErrorLog
 * script that copies the selected row's full description into a details element and opens it.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.dem.managers.impl.model.data.ErrorLog;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class ErrorDescriptionCalcField extends AbstractCalcField {


	@Override
	public List<IDocumentContribution>	getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		// Keeps the parent's contributions and appends the script to them.
		List<IDocumentContribution>			contributions = super.getContributions(tag, calcFieldID);
		JavaScriptDocumentContribution		jsDocumentContribution = new JavaScriptDocumentContribution("verErrorLog");
		StringBuffer						snippet = new StringBuffer();

		snippet.append("function verErrorLog(){\n");
		// Reads the first row of the grid's current selection, not the record whose link was
		// rendered. No newline follows, but the trailing semicolons keep the joined statements
		// valid JavaScript.
		snippet.append("  var rec = errorLogList_grid.getSelectionModel().getSelection()[0].data;");
		// htmlEncode stops the description's markup from being injected as HTML into the details
		// element.
		snippet.append("  Ext.get(\"errorDescriptionContent\").dom.innerHTML = Ext.util.Format.htmlEncode(rec.errorDescription);");
		// Called after the content is filled so the opened element already shows the text.
		snippet.append(  "  funcerrorDescription();\n");
		snippet.append(  "}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		return contributions;
	}

	@Override
	public String getOrderByField() {
		// Returning null means this column reports no field to sort on.
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		ErrorLog errorLog = (ErrorLog)record;

		// The escaped description is both the visible link text and its popup title.
		String result = TagLibUtils.getLink(
				"javascript:verErrorLog()", 										// URL
				null, 																						// target
				StringEscapeUtils.escapeHtml(errorLog.getErrorDescription()),										// the thing that will stand for the link
				StringEscapeUtils.escapeHtml(errorLog.getErrorDescription()), 											// the popup title
				null, 																						// the context
				null);

		return result;
	}

}
