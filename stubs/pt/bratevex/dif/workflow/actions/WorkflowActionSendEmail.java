/*
 * Stand-in for the framework's e-mail workflow action: the item that mails its subject and body
 * (JSON parameters) to the participants of its target profiles, through the mail server
 * stand-in. That server takes no attachments: an attached business object is named in the body.
 */
package pt.bratevex.dif.workflow.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowAliTarget;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.pools.ActionStatus;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.workflow.IWorkflow;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.ProfileDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowProfileInstanceInfo;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;

public class WorkflowActionSendEmail implements IWorkflowAction {

    public String getName() {
        return "Send e-mail";
    }

    public String getDescription() {
        return "Mails the participants of the target profiles.";
    }

    public Map<String, WorkflowParameterDefinition> getWorkflowParameterDefinition() {
        Map<String, WorkflowParameterDefinition> parameters = new HashMap<>();
        parameters.put("subject", new WorkflowParameterDefinition("Subject"));
        parameters.put("body", new WorkflowParameterDefinition("Body"));
        parameters.put("attachDocument", new WorkflowParameterDefinition("Attach the document"));
        return parameters;
    }

    public void execute(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, WorkflowActionListItem item) throws WorkflowException {
        JSONObject parameters = JSONObject.fromObject(item.getParameters() == null ? "{}" : item.getParameters());
        IWorkflow workflow = workflowAPIInstance.getWorkflow().getWorkflowImplementation();
        String body = parameters.optString("body");
        try {
            if (parameters.optBoolean("attachDocument")) {
                IBeanAttributes businessObject = workflow.getBusinessObject(workflowAPIInstance.getBusinessID());
                body += "\n\nAttached: " + (businessObject == null ? "nothing (not found)" : businessObject.getAttributeAsString("name"));
            }
            List<String> addresses = new ArrayList<>();
            for (WorkflowAliTarget target : item.getWorkflowAliTargets()) {
                ProfileDefinition profile = workflowAPIInstance.getWorkflow().getProfile(target.getWorkflowUserProfile().getProfileBusinessId());
                AbstractProfileDefinition profileDefinition = workflow.getProfileDefinitions().get(profile.getId());
                for (WorkflowProfileInstanceInfo<? extends IBeanAttributes> participant : profileDefinition.getInstancesInfo(workflowAPIInstance, workflowContext, profile)) {
                    if (participant.getEmail() != null && !participant.getEmail().isBlank()) {
                        addresses.add(participant.getEmail());
                    }
                }
            }
            MailAction mail = new MailAction();
            mail.setAddressTo(String.join(",", addresses));
            mail.setSubject(parameters.optString("subject"));
            mail.setBody(body);
            mail.execute();
            if (mail.getStatus() != ActionStatus.EXECUTED) {
                throw new WorkflowException("The mail was not sent: " + mail.getReason());
            }
        } catch (DataSetException | IdentityManagerException e) {
            throw new WorkflowException("Cannot mail the participants", e);
        }
    }
}
