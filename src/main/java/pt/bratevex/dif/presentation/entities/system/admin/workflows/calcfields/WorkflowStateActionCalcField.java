/*
 * Renders two HTML columns for a grid of workflow state actions, chosen by calcFieldID. "nameCalc"
 * shows the icon, the translated name, the description and one line per ACL entry.
 * "actionItemsCalc" lists the action's list items in execution order. Each item is resolved
 * through the IoC registry to its IWorkflowAction implementation, then type-specific details and
 * its JSON parameters are appended. Any other id yields null.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateActionAcl;
import pt.bratevex.dif.dem.objects.messages.MessageUtils;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.objects.flow.FlowActionDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleDescriptor;
import pt.bratevex.dif.utils.http.JSONUtils;
import pt.bratevex.dif.workflow.actions.IWorkflowAction;
import pt.bratevex.dif.workflow.actions.WorkflowActionChangeState;
import pt.bratevex.dif.workflow.actions.WorkflowActionExecuteRule;
import pt.bratevex.dif.workflow.actions.WorkflowActionTriggerFlow;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class WorkflowStateActionCalcField extends AbstractCalcField {

	/**
	 * Language code passed to MessageUtils when translating the action name.
	 */
	protected String language;
	/**
	 * Labels looked up by key: "profile", "userID" and "newState".
	 */
	protected Map<String, String> messages;

	
	public WorkflowStateActionCalcField(String language, Map<String, String> messages) {
		this.language = language;
		this.messages = messages;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		WorkflowStateAction stateAction = (WorkflowStateAction) record;

		// Field ids are matched ignoring case, so "NAMECALC" also selects this branch.
		if ("nameCalc".equalsIgnoreCase(calcFieldID)) {
			StringBuilder b = new StringBuilder();

			if (StringUtils.isNotBlank(stateAction.getIconImagePath())) {
				b.append("<img width=\"18px\" style=\"vertical-align:middle;\" src=\"" + stateAction.getIconImagePath() + "\"/>");
			}

			b.append("<b>" + MessageUtils.getTranslation(language, stateAction.getName(), stateAction.getNameTranslation()) + "</b>");

			if (StringUtils.isNotBlank(stateAction.getDescription())) {
				b.append("<br><span class=\"gray\">" + stateAction.getDescription() + "</span>");
			}

			if (stateAction.getWorkflowStateActionAcls() != null && !stateAction.getWorkflowStateActionAcls().isEmpty()) {
				// Each ACL starts its own line. If both a user id and a profile are set, they are
				// appended one after the other on that line.
				for (WorkflowStateActionAcl acl : stateAction.getWorkflowStateActionAcls()) {
					b.append("<br>  » <u>" + messages.get("profile") + "</u>: ");
					if (StringUtils.isNotBlank(acl.getUserId())) {
						b.append(messages.get("userID") + " " + acl.getUserId());
					}
					if (acl.getWorkflowUserProfile() != null) {
						b.append(acl.getWorkflowUserProfile().getName());
					}
				}
			}

			return b.toString();

		} else if ("actionItemsCalc".equalsIgnoreCase(calcFieldID)) {
			StringBuilder b = new StringBuilder();

			boolean firstAction = true;

			// Sorting a new ArrayList leaves the entity's own collection order untouched.
			List<WorkflowActionListItem> actions = new ArrayList<WorkflowActionListItem>(stateAction.getWorkflowActionList().getWorkflowActionListItems());
			Collections.sort(actions, new Comparator<WorkflowActionListItem>() {
				@Override
				public int compare(WorkflowActionListItem o1, WorkflowActionListItem o2) {
					// Ascending by execution order. For example, items with orders 3, 1, 2 render
					// as 1, 2, 3.
					return o1.getExecutionOrder().compareTo(o2.getExecutionOrder());
				}
			});

			for (WorkflowActionListItem actionItem : actions) {
				// Only items after the first get the margintop10 class, so spacing appears between
				// items and not above the first.
				if (firstAction) {
					b.append("<p class=\"workflowStateActionItem\">");
					firstAction = false;
				} else {
					b.append("<p class=\"workflowStateActionItem margintop10\">");
				}

				// The item's action type string is the key the registry uses to pick the
				// IWorkflowAction implementation.
				IWorkflowAction actionType = (IWorkflowAction) DIFIoCRegistry.getRegistry().getImplementation(IWorkflowAction.class, actionItem.getActionType());

				b.append("<b>" + actionType.getName() + "</b>");

				if (StringUtils.isNotBlank(actionType.getDescription())) {
					b.append("<br><span class=\"gray\">" + actionType.getDescription() + "</span>");
				}

				// specific info
				if (actionType.getClass() == WorkflowActionChangeState.class) {
					// Matching is by exact class, so subclasses of these three action types get no
					// specific line. A state change shows the target state's name.
					b.append("<br>  » <u>" + messages.get("newState") + "</u>: " + actionItem.getWorkflowState().getName());
				} else if (actionType.getClass() == WorkflowActionExecuteRule.class) {
					// If no rule exists for the stored id, nothing is appended for it.
					RuleDescriptor rule = ((IRulesManager) DIFIoCRegistry.getRegistry().getImplementation(IRulesManager.class))
							.getRule(actionItem.getBusinessRuleExecutionId());
					if (rule != null) {
						b.append("<br>  » <u>" + actionItem.getBusinessRuleExecutionId() + "</u>");
						if (StringUtils.isNotBlank(rule.getDescription())) {
							b.append("<br>  » " + rule.getDescription());
						}
					}
				} else if (actionType.getClass() == WorkflowActionTriggerFlow.class) {
					// Same as for rules: an unknown flow action id adds no lines.
					FlowActionDescriptor flow = ((IFlowManager) DIFIoCRegistry.getRegistry().getImplementation(IFlowManager.class))
							.getFlowAction(actionItem.getBusinessFlowActionId());
					if (flow != null) {
						b.append("<br>  » <u>" + actionItem.getBusinessFlowActionId() + "</u>");
						if (StringUtils.isNotBlank(flow.getDescription())) {
							b.append("<br>  » " + flow.getDescription());
						}
					}
				}

				// parameters
				if (StringUtils.isNotBlank(actionItem.getParameters())) {
					// Each parameter uses the action type's definition name when one exists, else
					// the raw key. For example, {"days":5} with a definition named "Days to wait"
					// renders "Days to wait: 5".
					Map<String, Object> parameterMap = JSONUtils.jsonToMap(actionItem.getParameters());
					for (Map.Entry<String, Object> paramEntry : parameterMap.entrySet()) {
						WorkflowParameterDefinition parameterDef = (WorkflowParameterDefinition) actionType.getWorkflowParameterDefinition()
								.get(paramEntry.getKey());
						String parameterName = (parameterDef == null ? paramEntry.getKey() : parameterDef.getName());
						b.append("<br>  » <u>" + parameterName + "</u>: " + paramEntry.getValue().toString());
					}
				}

				// Closes the paragraph opened for this item.
				b.append("</p>");
			}

			return b.toString();
		}

		// Reached for any field id other than the two above.
		return null;
	}
}
