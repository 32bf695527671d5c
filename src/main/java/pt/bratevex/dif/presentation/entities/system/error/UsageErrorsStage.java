/*
 * Backs the page that lists framework usage issues, reading every value live from the shared
 * UsageIssuesManagerImpl singleton instead of keeping its own copy. The view gets the issues
 * grouped by key, their keys as a list and a flag for whether any exist, plus an HTML fragment of
 * hidden divs holding each issue's description and detail texts. An AJAX call marks every issue
 * with a given UID as discarded. The dispatcher mode turns off both authentication and
 * authorization for this stage.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.managers.impl.UsageIssuesManagerImpl;
import pt.bratevex.dif.dem.objects.issues.UsageIssue;

@StageDefinition(id = "usageerrorsstage",
name = "DIF Usage errors Page",
service = "errorhandlingservice"
)
@View(target = "internal/UsageErrorsStage.jsp")
@DispatcherMode(authorize=false, authenticate = false)
public class UsageErrorsStage {

	@Parameter
	protected String issueUID;
	
	/**
	 * Default constructor
	 */
	public UsageErrorsStage() {
		super();
	}
	
	/**
	 * Sets discarded on every issue matching issueUID and returns true regardless of how many
	 * matched, including none.
	 */
	@OnAJAX("dismissIssue")
	public Boolean dismissIssue() {
		
		for (UsageIssue issue : UsageIssuesManagerImpl.getInstance().getIssuesByUID(issueUID)) {
			
			issue.setDiscarded(true);
		}
		
		return true;
	}
	
	public boolean getHasIssues() {
		
		return UsageIssuesManagerImpl.getInstance().hasIssues();
	}
	
	public Map<String, List<UsageIssue>> getIssues() {
	
		return UsageIssuesManagerImpl.getInstance().getIssues();
	}	
	
	/**
	 * Each issue yields a hidden div with id "description" plus its UID, and each details entry
	 * one more whose id is the entry key plus the UID; key "stack" with UID "42" gives id
	 * "stack42".
	 */
	public String getIssuesJavaScriptDIVContributions() {
		
		StringBuffer	buffer = new StringBuffer();
		
		for (Map.Entry<String, List<UsageIssue>> entry : UsageIssuesManagerImpl.getInstance().getIssues().entrySet()) {
			
			for (UsageIssue issue : entry.getValue()) {
				
				buffer.append("<div id='description" + issue.getUID() + "' style='display: none'>\n");
				// Description and detail texts are appended as-is, without escaping, so any markup
				// they contain is rendered.
				buffer.append(issue.getIssueDescription());
				buffer.append("\n</div>\n");
				
				// Issues with a null or empty details map contribute only their description div.
				if (issue.getShowDetailsContent() != null && !issue.getShowDetailsContent().isEmpty()) {
					for (Map.Entry<String, String> detailsEntry : issue.getShowDetailsContent().entrySet()) {
						
						buffer.append("<div id='" + detailsEntry.getKey() + issue.getUID() + "' style='display: none'>\n");
						buffer.append(detailsEntry.getValue());
						buffer.append("\n</div>\n");						
					}
				}
			}
		}
		
		return buffer.toString();
	}	
	
	public List<String> getIssuesKeys() {
		
		// Copies the key set into a new list, so its order follows the manager map's iteration
		// order.
		return new ArrayList<String>(UsageIssuesManagerImpl.getInstance().getIssues().keySet());		
	}
}
