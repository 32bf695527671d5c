package pt.bratevex.dif.presentation.entities.system.mail;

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
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentActionPoolImpl;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.pools.ActionStatus;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
	name="Mail Action Pool Viewer",
	service="mailpoolviewerservice"
)
@View(
	target="internal/mail/MailActionViewer.jsp"
)
@AccessControl(groups="Administrators")
@Callback
public class MailActionViewer {
	
	class DateCalc extends AbstractCalcField {

		private Long creationDateType;
		
		public DateCalc(Long creationDateType) {
			this.creationDateType = creationDateType;
		}
		
		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldID) {
			String date = "";
			MailAction mailAction = (MailAction) record;
			if (creationDateType.equals(enrollmentDate) && mailAction.getEnrollmentTime() != null) {
				date = DateUtils.simpleDateTimeToString(mailAction.getEnrollmentTime());
			}
			if (creationDateType.equals(expirationDate) && mailAction.getExpirationTime() != null) {
				date = DateUtils.simpleDateTimeToString(mailAction.getExpirationTime());
			}
			if (creationDateType.equals(executionEndDate) && mailAction.getExecutionEndTime() != null) {
				date = DateUtils.simpleDateTimeToString(mailAction.getExecutionEndTime());
			}
			return date;
		}
	}
	
	class ReasonCalc extends AbstractCalcField {
		
		@Override
		public String getOrderByField() {
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldID) {
			String reason = "";
			MailAction mailAction = (MailAction) record;
			if (mailAction.getReason() != null && !"".equals(mailAction.getReason())){
				reason = mailAction.getReason();
				return TagLibUtils.getLink("javascript:showDialog(" + mailAction.getId() + ");", null, reason, reason, null, null);
			}
			return reason;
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
			MailAction mailAction = (MailAction) record;
			Iterator<Option<String>> iterator = MailActionViewer.statusOptionsValues.iterator();
			while (iterator.hasNext()) {
				Option option = iterator.next();
				if (option.getKey().equals(mailAction.getStatus().name())) {
					status = (String) option.getValue();
				}
			}
			if (ActionStatus.PENDING.equals(mailAction.getStatus()) || ActionStatus.FAILED.equals(mailAction.getStatus())) {
				return TagLibUtils.getLink("page?stage=MailActionViewer&action=" + Action.activate.name() + "&activationId=" + mailAction.getId(), null, status, status, null, null);
			}
			return status;
		}
	}
	
	protected enum Action {
		activate;
	}

	private static final Long enrollmentDate = 1l;
	private static final Long executionEndDate = 2l;

	private static final Long expirationDate = 3l;

	private static List<Option<String>> statusOptionsValues = null;

	@Parameter
	protected String action;

	@Parameter
	protected String activationId;
	
	@Parameter(
		linkToForm="formSendPool"
	)
	protected String addressToFilter;
	
	@Parameter(
		linkToForm="formSendPool"
	)
	protected Date creationDateFilter;
	
	@Parameter
	protected Boolean gen;
	
	@InjectMessages
	protected Map<String, String> messages;
	
	@Parameter(
		linkToForm		=	"formSendPool",
		constraints		=	"required", 
		scope			=	ParameterScope.SESSION
	)
	protected String poolId;
	
	@Parameter(
		linkToForm="formSendPool"
	)
	protected String statusFilter;

	
	@SuppressWarnings("unchecked")
	@Execute
	protected void execute() throws ConfigurationException {
		
		if (poolId == null && !getPools().keySet().isEmpty()) {
			poolId = getPools().keySet().iterator().next();
		}
		
		MailPersistentActionPoolImpl<MailAction> pool = getPool();
		if (this.action != null && Action.activate.name().equals(this.action) && this.activationId != null) {	// activate action
			MailAction action = pool.getAction(Long.parseLong(this.activationId));
			if (action != null && (action.getStatus().equals(ActionStatus.PENDING) || action.getStatus().equals(ActionStatus.FAILED))) {
				if (action.getStatus().equals(ActionStatus.FAILED)) {
					action = (MailAction) action.execute();
				} else {
					MailAction updatedAction = (MailAction) pool.executeActionWait(action);
					if (updatedAction != null) {
						action = updatedAction;
					}
				}
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	@OnAJAX("ajaxGridPool")
	public IJSONResponse getAjaxPoolSendRecords(IDIFContext context) throws ConfigurationException {
		
		String[] fields = {"id", "reason", "executionEndTimeCalc", "status", "expirationTimeCalc", "statusCalc", "enrollmentTimeCalc", "reasonCalc"};
		
		MailPersistentActionPoolImpl<MailAction> pool = getPool();
		List<MailAction> mailActions = pool.getActions();
		
		JSONResponseGrid response = new JSONResponseGrid("poolGrid", context);
		response.setTotalRecords(mailActions.size());
		response.setRecords(mailActions, "id", fields);
		
		return response;
	}

	@SuppressWarnings("unchecked")
	private MailPersistentActionPoolImpl<MailAction> getPool() throws ConfigurationException {
		MailPersistentActionPoolImpl<MailAction> pool = (MailPersistentActionPoolImpl<MailAction>) MailPersistentPool.getPool();
		if (this.poolId != null) {
			pool = (MailPersistentActionPoolImpl<MailAction>) getPools().get(this.poolId);
		}
		return pool;
	}

	
	public List<Option<String>> getPoolOptionsList() {
		List<Option<String>> poolOptions = new ArrayList<Option<String>>();
		for (Map.Entry<String, MailPersistentActionPoolImpl<?>> entry : getPools().entrySet()) {
			poolOptions.add(new Option(entry.getKey(), entry.getKey()));
		}
		return poolOptions;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, MailPersistentActionPoolImpl<?>> getPools() {
		return MailPersistentActionPoolImpl.getPoolRegistry();
	}

	public List<Option<String>> getStatusOptions() {
		
		if (statusOptionsValues == null) {
			statusOptionsValues = new ArrayList<Option<String>>();
			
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
