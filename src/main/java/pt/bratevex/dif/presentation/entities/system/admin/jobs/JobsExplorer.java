/*
 * Serves the AJAX calls of an admin stage that lists the background jobs held by DIFJobsManager,
 * shows each job's execution log and the feedback entries of a single execution, and changes a
 * job's schedule or state. The framework binds the request parameters jobID and jobExecutionID to
 * fields, and these select the job and the execution. Each handler builds a JSONResponseGrid,
 * registers calculated fields that format dates, durations and constant columns, and then sets the
 * records. On a non-PUT request getJobs returns every job. On a PUT it reads an action and a job
 * id from the JSON body, applies the action, and returns only that job.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConstantValue;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.DIFJobActionsCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TemplateFieldsCalc;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToTime;
import pt.bratevex.dif.utils.jobs.DIFJob;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.jobs.JobExecution;
import pt.bratevex.dif.utils.jobs.JobExecutionState;
import pt.bratevex.dif.utils.jobs.TimeOfDay;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.TimeUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Jobs Explorer",
				 service = "jobsservice")
@View(target = "internal/admin/JobsExplorer.jsp")
@Callback
public class JobsExplorer extends AbstractDIFAdminStage {

	/**
	 * These action names are compared with the "action" value of a PUT body in getJobs.
	 */
	public static final String INTERVAL = "interval";
	public static final String TIMEOFDAY = "timeOfDay";

	@Context protected IDIFContext context;

	/**
	 * Required only when runIntervalForm is submitted, as are minutes and seconds.
	 */
	@Parameter(
			constraints  = "required",
			linkToForm   = "runIntervalForm"
		)
	protected Long hours;

	@Parameter
	protected Long jobExecutionID;

	@Parameter
	protected Long jobID;

	@Parameter(
			constraints  = "required",
			linkToForm   = "runIntervalForm"
		)
	protected Long minutes;

	@Parameter(
			constraints  = "required",
			linkToForm   = "runIntervalForm"
		)
	protected Long seconds;

	@Parameter(
			linkToForm   = "timeOfDayForm"
		)
	protected Long timeHours;

	@Parameter(
			linkToForm   = "timeOfDayForm"
		)
	protected Long timeMinutes;

	@OnAJAX("executionFeedbackLog")
	public IJSONResponse getExecutionFeedbackLOG() throws ConfigurationException {
		// No grid is returned unless both a job and an execution are selected. A jobID of -1
		// counts as no selection.
		if (jobID == null || jobID == -1 || jobExecutionID == null)
			return null;

		JSONResponseGrid response = new JSONResponseGrid(context);
		response.addCalculatedField("when", new ToDate("when", true, false));

		DIFJob difJob = DIFJobsManager.getJobs().get(jobID);
		// Map the execution number to its position in the bounded execution log
		int id = jobExecutionID.intValue()-1;
		int executionNumber = difJob.getExecutionLog().size();
		// Once the log has reached its limit, older executions have been dropped, so the execution
		// number no longer equals index+1. The entry at LIMIT-1 supplies the newest number. For
		// example, with a limit of 10, a last entry numbered 25 and a request for 23: id=22, then
		// 10-(25-22)=7, so index 7. The arithmetic assumes consecutive numbers in index order.
		if (executionNumber >= DIFJob.JOB_EXECUTION_QUEUE_LIMIT) {
			executionNumber  = difJob.getExecutionLog().get(DIFJob.JOB_EXECUTION_QUEUE_LIMIT-1).getExecutionNumber().intValue();
			id = DIFJob.JOB_EXECUTION_QUEUE_LIMIT-(executionNumber-id);
		}

		// The feedback entries are copied into a new list, and each row is keyed by its "id".
		response.setRecords(new ArrayList<>(DIFJobsManager.getJobs().get(jobID).getExecutionLog().get(id).getFeedback()),
				"id", new String[]{"id", "when", "feedback"});

		return response;
	}

	@OnAJAX("executionlog")
	public IJSONResponse getExecutionLOG() throws ConfigurationException {
		if (jobID == null || jobID == -1)
			return null;

		JSONResponseGrid response = new JSONResponseGrid(context);
		response.addCalculatedField("when", new ToDate("when", true, true));
		// Elapsed time is stored in milliseconds, so the scale tells ToTime how to format it.
		response.addCalculatedField("elapsedTime", new ToTime("elapsedTime", TimeUtils.Scale.MILI_SECONDS));
		// Every row carries the selected job id as a constant column.
		response.addCalculatedField("jobID", new ConstantValue(jobID.toString()));

		Map<String, String> stateMap = new HashMap<String, String>();
		stateMap.put(JobExecutionState.RUNNING.toString(), JobExecutionState.RUNNING.toString());
		stateMap.put(JobExecutionState.RUNNING.toString(), JobExecutionState.RUNNING.toString());
		stateMap.put(JobExecutionState.RUNNING.toString(), JobExecutionState.RUNNING.toString());

		// The whole execution log of the job is returned, with rows keyed by "when".
		response.setRecords(new ArrayList<JobExecution>(DIFJobsManager.getJobs().get(jobID).getExecutionLog()),
				"when", new String[]{"executionNumber", "when", "elapsedTime", "state", "feedback"});

		return response;
	}

	@OnAJAX("jobs")
    @SuppressWarnings("unchecked")
	public IJSONResponse getJobs() throws Exception {
		JSONResponseGrid response = new JSONResponseGrid(context);
		// The same columns are used for the full listing and for the single job returned after a
		// PUT.
		String[] fields = {"jobID", "jobName", "description", "appName","active", "lastRunDate", "runIntervalInSeconds", "runTimeOfDay", "totalExecutions"};

		// The name column merges jobName and description into one HTML cell.
		response.addCalculatedField("name", new TemplateFieldsCalc("${jobName}<br/><span class='greytext'>${description}</span>"));
		response.addCalculatedField("type", new DIFJobTypeCalcField());
		// These columns are given null values, so each row has the action and actionParam keys
		// that a PUT body is read for.
		response.addCalculatedField("action", new ConstantValue(null));
		response.addCalculatedField("actionParam", new ConstantValue(null));
		response.addCalculatedField("actions", new DIFJobActionsCalcField(this.context.getLanguage()));
		response.addCalculatedField("lastRunDate", new ToDate("lastRunDate", true, true));
		response.addCalculatedField("runIntervalInSeconds", new ToTime("runIntervalInSeconds", TimeUtils.Scale.SECONDS));
		response.addCalculatedField("runTimeOfDay", new DIFJobTimeOfDayCalcField());

		if (this.context.getRequest().getRestAction() == RESTAction.PUT) {
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(this.context);
			String action            = params.get("action");
			// This local jobID comes from the request body and hides the bound jobID field inside
			// this block.
			Long jobID               = NumericUtils.toLong(params.get("id"));
			DIFJob job               = DIFJobsManager.getJobs().get(jobID);
			if ("pause".equals(action)) {
				job.setActive(false);
				job.writeConfig();
			}
			else if ("resume".equals(action)) {
				// Resuming needs either a time of day or a non-zero interval. With an interval of
				// 0 and no time of day, the defineInterval message is thrown and the job stays
				// inactive.
				boolean hasInterval = job.getRunTimeOfDay() != null ||
											(job.getRunIntervalInSeconds() != null && !new Long(0).equals(job.getRunIntervalInSeconds()));
				if (!hasInterval)
					throw new Exception(messages.get("defineInterval"));

				job.setActive(true);
				job.writeConfig();
				job.wakeupWorker();
			}
			else if ("wake".equals(action)) {
				job.wakeupWorker();
			}
			else if (JobsExplorer.INTERVAL.equals(action)) {
				// Setting an interval clears the time of day, so only one kind of schedule is ever
				// set. The worker is woken so it can pick up the new interval.
				Long interval             = NumericUtils.toLong(params.get("actionParam"));
				job.setRunIntervalInSeconds(interval);
				job.setRunTimeOfDay((String)null);
				job.writeConfig();
				job.wakeupWorker();
			}
			else if (JobsExplorer.TIMEOFDAY.equals(action)) {
                // Parsing examples: "14:30" gives 14 and 30, "7" gives 7 and 0, and "" or ":"
                // gives null, which clears the time of day. A part that toLong turns into null
                // raises invalidTimeOfDay.
                String        timeOfDayParam = StringUtils.nvl(params.get("actionParam"), "");
				String[]      timeOfDay      = timeOfDayParam.split(":");
				Long          hour           = timeOfDay.length > 0 ? NumericUtils.toLong(timeOfDay[0]) : null;
				Long          minute         = timeOfDay.length > 1 ? NumericUtils.toLong(timeOfDay[1]) : Long.valueOf(0);
				TimeOfDay     newValue;
				if (":".equals(timeOfDayParam) || StringUtils.isBlank(timeOfDayParam))
					newValue = null;
				else if (hour == null || minute == null)
					throw new Exception(messages.get("invalidTimeOfDay"));
				else
					newValue = new TimeOfDay(hour.intValue(), minute.intValue());

				// A time of day replaces the interval. The worker is cancelled here instead of
				// being woken.
				job.setRunIntervalInSeconds(null);
				job.setRunTimeOfDay(newValue);
				job.writeConfig();
				job.cancelWorker();
			}
			else if ("fill".equals(action)) {
				// "fill" interrupts the job unless it is already interrupted.
				if (!job.isInterrupted())
					job.interrupt();
			}
			// An unrecognised action changes nothing, but the job is still returned as the single
			// record.
			ArrayList<DIFJob> list = new ArrayList<DIFJob>();
			list.add(job);
			response.setRecords(list, "jobID", fields);
		}
		else {
			ArrayList<DIFJob> list = new ArrayList<DIFJob>(DIFJobsManager.getJobs().values());
			response.setRecords(list, "jobID", fields);
		}

		return response;
	}

	@OnAJAX("isJobRunning")
	public boolean isJobRunning() {
		// The job comes from the bound jobID parameter.
		return DIFJobsManager.getJobs().get(jobID).isRunning();
	}

	@OnAJAX("wakeJob")
	public boolean wakeJob() {
		DIFJobsManager.getJobs().get(jobID).wakeupWorker();
		return true;
	}

}
