/*
 * Shows an administrators-only page that lists registration actions from the registration pool and
 * lets a pending or failed action be activated. The AJAX grid handler filters pool actions by the
 * request parameters. It renders them through inner calculated-field classes that format dates,
 * reasons and statuses. Status cells of pending or failed rows link back to this stage with
 * action=activate and the row id, which execute() reads to run that action.
 */
package pt.bratevex.dif.presentation.entities.system.registration;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.pools.ActionStatus;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.dif.presentation.registration.RegistrationExecutionPool;
import pt.bratevex.dif.presentation.registration.RegistrationPool;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Send Pool", service = "registrationservice")
@View(target = "internal/registration/registrationRequestViewer.jsp")
@AccessControl(groups = {"Administrators"})
@Callback
public class RegistrationRequestViewer {

	// Values accepted in the action parameter; execute() compares the parameter with the
	// constant's name.
	protected enum Action {

		activate
	}

	// Formats one of a row's three timestamps as text, chosen by the selector constant given at
	// construction, so each date column gets its own instance.
	class DateCalc extends AbstractCalcField {

		private Long registrationDateType;

		public DateCalc(Long registrationDateType) {
			this.registrationDateType = registrationDateType;
		}

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldID) {

			// Stays empty when the selected time is null or the selector matches none of the three
			// constants, so the cell is blank rather than failing.
			String date = "";

			RegistrationAction registrationAction = (RegistrationAction) record;

			if (registrationDateType.equals(enrollmentDate) && registrationAction.getEnrollmentTime() != null)
				date = DateUtils.simpleDateTimeToString(registrationAction.getEnrollmentTime());

			if (registrationDateType.equals(expirationDate) && registrationAction.getExpirationTime() != null)
				date = DateUtils.simpleDateTimeToString(registrationAction.getExpirationTime());

			if (registrationDateType.equals(executionEndDate) && registrationAction.getExecutionEndTime() != null)
				date = DateUtils.simpleDateTimeToString(registrationAction.getExecutionEndTime());

			return date;
		}
	}

	// Turns a non-empty reason into a link that calls the page's showDialog script with the row
	// id, e.g. showDialog(42); a null or empty reason gives an empty cell.
	class ReasonCalc extends AbstractCalcField {

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldID) {

			String reason = "";
			RegistrationAction registrationAction = (RegistrationAction) record;
			
			if (registrationAction.getReason() == null || "".equals(registrationAction.getReason()))
				return reason;
			
			reason = registrationAction.getReason();
			return TagLibUtils.getLink("javascript:showDialog(" + registrationAction.getId() + ");", null, reason, reason, null, null);
		}
	}

	class StatusCalc extends AbstractCalcField {

		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldID) {
			
			String status = "";
			RegistrationAction registrationAction = (RegistrationAction) record;
			
			// Maps the status name to its localized label, and the label stays empty when no key
			// matches. This call reads the outer viewer's messages field, so those messages must
			// already be injected when the grid is built.
			Iterator<Option<String>> iterator = getStatusOptions().iterator();
			while (iterator.hasNext()) {
				Option<String> option = iterator.next();
				if (option.getKey().equals(registrationAction.getStatus().name())) {
					status = option.getValue();
				}
			}
			
			// Pending and failed actions are presented as a link that activates them
			if (ActionStatus.PENDING.equals(registrationAction.getStatus()) || ActionStatus.FAILED.equals(registrationAction.getStatus())) {	
				
				return TagLibUtils.getLink("page?stage=registrationrequestviewer&action=" + Action.activate.name() + "&activationId=" + registrationAction.getId(), null, status, status, null, null);
			}
			 
			return status;
		}
	}

	// Selectors passed to DateCalc; only equality with these values matters, so each must stay
	// distinct.
	private static final Long enrollmentDate = 1L;

	private static final Long executionEndDate = 2L;

	private static final Long expirationDate = 3L;
	
	@Parameter
	protected String action;

	@Parameter
	protected String activationId;

	@Parameter
	protected String addressToFilter;

	@Parameter
	protected String fullNameFilter;

	@InjectMessages
	protected Map<String, String> messages;

	@Parameter
	protected Date registrationDateFilter;

	@Parameter
	protected String statusFilter;

	@Parameter
	protected String userNameFilter;

	// Handles the activate link only when both action and activationId are present; a non-numeric
	// id makes Long.parseLong throw NumberFormatException. Ids missing from the pool, and actions
	// in any status other than pending or failed, are left untouched.
	@Execute
	protected void execute() throws ConfigurationException {

		if (action != null) {

			if (Action.activate.name().equals(action) && activationId != null) {

				RegistrationAction action = RegistrationPool.getPool().getAction(Long.parseLong(activationId));

				if (action != null) {

					if (action.getStatus().equals(ActionStatus.PENDING) || action.getStatus().equals(ActionStatus.FAILED)) {
						
						// Failed actions are rerun directly on this thread, while pending ones go
						// through the execution pool and this call waits for them; a null result
						// from the pool keeps the previous object.
						if (action.getStatus().equals(ActionStatus.FAILED)) {					
							action = (RegistrationAction) action.execute();
						}
						else {
							RegistrationAction updatedAction = (RegistrationAction) RegistrationExecutionPool.getPool().executeActionWait(action);
							if (updatedAction != null) {
								action = updatedAction;
							}
						}
					}
				}
			}
		}
	}

	@OnAJAX("ajaxGridPoolRegistration")
	public IJSONResponse getAjaxPoolSendRecords(IDIFContext context) throws ConfigurationException {

		// Columns sent to the grid; names ending in Calc must match the calculated fields
		// registered below, and the rest are read from the record itself.
		String[] fields = new String[] {
				"id",
				"reason",
				"executionEndTimeCalc",
				"status",
				"expirationTimeCalc",
				"email",
				"statusCalc",
				"enrollmentTimeCalc",
				"username",
				"reasonCalc" };

		ActionStatus actionStatus = null;

		// Upper-cases the filter to match the enum constant, e.g. pending becomes PENDING; text
		// that names no constant makes valueOf throw IllegalArgumentException.
		if (statusFilter != null)
			actionStatus = ActionStatus.valueOf(statusFilter.toUpperCase());

		String registrationDate = null;

		// Passes the date filter to the pool as its date-only string form.
		if (registrationDateFilter != null)
			registrationDate = DateUtils.simpleDateToString(registrationDateFilter);

		List<RegistrationAction> registrationActions = RegistrationPool.getActionsFiltered(addressToFilter, actionStatus, registrationDate, fullNameFilter, userNameFilter);

		JSONResponseGrid response = new JSONResponseGrid("sendPoolGrid", context);

		response.addCalculatedField("statusCalc", new StatusCalc());
		response.addCalculatedField("enrollmentTimeCalc", new DateCalc(enrollmentDate));
		response.addCalculatedField("expirationTimeCalc", new DateCalc(expirationDate));
		response.addCalculatedField("executionEndTimeCalc", new DateCalc(executionEndDate));
		response.addCalculatedField("reasonCalc", new ReasonCalc());

		// The total is the full filtered list size, because the whole list is handed over in one
		// call with id as the key column.
		response.setTotalRecords(registrationActions.size());
		response.setRecords(registrationActions, "id", fields);

		return response;
	}
	
	// Builds one option per displayed status, keyed by the enum's toString and labelled from the
	// injected messages; StatusCalc compares these keys with name(), so both must give the same
	// text.
	public List<Option<String>>getStatusOptions() {
		
		// Built on each call, using the messages of the instance that made that call.
		List<Option<String>> statusOptionsValues = new ArrayList<Option<String>>();
		{

			statusOptionsValues.add(new Option(ActionStatus.EXECUTED.toString(), messages.get("statusExecuted")));
			statusOptionsValues.add(new Option(ActionStatus.CANCELED.toString(), messages.get("statusCanceled")));
			statusOptionsValues.add(new Option(ActionStatus.EXPIRED.toString(), messages.get("statusExpired")));
			statusOptionsValues.add(new Option(ActionStatus.FAILED.toString(), messages.get("statusFailed")));
			statusOptionsValues.add(new Option(ActionStatus.IN_EXECUTION.toString(), messages.get("statusInExecution")));
			statusOptionsValues.add(new Option(ActionStatus.PENDING.toString(), messages.get("statusPending")));		
		}
		
		return statusOptionsValues;

	}
}
