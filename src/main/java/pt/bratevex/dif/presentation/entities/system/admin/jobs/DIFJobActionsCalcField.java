/*
 * Builds the HTML for a job grid's actions column, where each link calls a browser-side JavaScript
 * function with the job ID and takes its label from the message map given to the constructor. The
 * links shown depend on whether the job is active and running, and getOrderByField returns null.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jobs;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.jobs.DIFJob;

public class DIFJobActionsCalcField extends AbstractCalcField {
	
	/**
	 * Keys read are changeInterval, changeTimeOfDay, executionLog, disable, wake, executing and
	 * enable, and a missing key appends the text "null".
	 */
	private Map<String, String> messages;
	
	public DIFJobActionsCalcField(Map<String, String> messages) {
		this.messages = messages;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		
		DIFJob job = (DIFJob) record;
		StringBuffer actions = new StringBuffer();
		
		actions.append("<a href=\"javascript:setJobInterval("+job.getJobID()+");\">"+messages.get("changeInterval")+"</a>");
		actions.append(" | ");
		actions.append("<a href=\"javascript:setJobTimeOfDay("+job.getJobID()+");\">"+messages.get("changeTimeOfDay")+"</a>");
		actions.append("<br/>");
		actions.append("<a href=\"javascript:showJobExecutions("+job.getJobID()+");\">"+messages.get("executionLog")+"</a>");
		actions.append(" | ");
		
		// An active job gets a disable link, then a wake link, or the executing label while it
		// runs; an inactive job gets an enable link, plus the executing label only while it still
		// runs.
		if (job.isActive()) {
			actions.append("<a href=\"javascript:disableJob("+job.getJobID()+");\">"+messages.get("disable")+"</a>");
			actions.append(" | ");
			if (!job.isRunning())
				actions.append("<a href=\"javascript:wakeJob("+job.getJobID()+");\">"+messages.get("wake")+"</a>");
			else
				actions.append(messages.get("executing"));
		} else {
			actions.append("<a href=\"javascript:enableJob("+job.getJobID()+");\">"+messages.get("enable")+"</a>");
			if (job.isRunning()) {
				actions.append(" | ");
				actions.append(messages.get("executing"));
			}
		}
		return actions.toString();
	}
	
}
