/*
 * Stand-in for the framework's WorkflowDefinition: a workflow's profiles, states (one initial) and
 * the stage that shows its instances, the implementation that defined it, and, once stored, the
 * records of the version it was registered as (workflow, profiles, states, actions and their
 * items). The stand-in's definitions have no stage or dynamic forms.
 */
package pt.bratevex.dif.workflow.definition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import net.sf.json.JSONObject;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionList;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowAliTarget;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateActionAcl;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowUserProfile;
import pt.bratevex.dif.workflow.IWorkflow;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class WorkflowDefinition {

    /** The IoC ID of the action that changes an instance's state. */
    public static final String CHANGE_STATE_ACTION = "WorkflowActionChangeState";
    /** The IoC ID of the action that sends an e-mail. */
    public static final String SEND_EMAIL_ACTION = "WorkflowActionSendEmail";

    private final String id;
    private final String name;
    private final Map<String, ProfileDefinition> profiles = new LinkedHashMap<>();
    private final Map<String, StateDefinition> states = new LinkedHashMap<>();
    private StateDefinition initialState;
    private String stageID;
    private IWorkflow workflowImplementation;
    private Workflow workflowDatabaseRecord;

    public WorkflowDefinition(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Adds the profile; a second profile under the same ID is refused. */
    public ProfileDefinition addProfile(ProfileDefinition profile) throws WorkflowException {
        if (profiles.containsKey(profile.getId())) {
            throw new WorkflowException("Workflow \"" + id + "\" already has profile \"" + profile.getId() + "\"");
        }
        profiles.put(profile.getId(), profile);
        return profile;
    }

    private StateDefinition addState(StateDefinition state) throws WorkflowException {
        if (states.containsKey(state.getKeyword())) {
            throw new WorkflowException("Workflow \"" + id + "\" already has state \"" + state.getKeyword() + "\"");
        }
        states.put(state.getKeyword(), state);
        return state;
    }

    public StateDefinition addStateInitial(String name, String keyword) throws WorkflowException {
        if (initialState != null) {
            throw new WorkflowException("Workflow \"" + id + "\" already has initial state \"" + initialState.getKeyword() + "\"");
        }
        initialState = addState(new StateDefinition(name, keyword, true, false, false));
        return initialState;
    }

    public StateDefinition addState(String name, String keyword) throws WorkflowException {
        return addState(new StateDefinition(name, keyword, false, false, false));
    }

    public StateDefinition addStateFinal(String name, String keyword, boolean success) throws WorkflowException {
        return addState(new StateDefinition(name, keyword, false, true, success));
    }

    public String getId() {
        return id;
    }

    public StateDefinition getInitialState() {
        return initialState;
    }

    public Collection<ProfileDefinition> getProfiles() {
        return profiles.values();
    }

    public ProfileDefinition getProfile(String profileID) {
        return profiles.get(profileID);
    }

    public Collection<StateDefinition> getStates() {
        return states.values();
    }

    public String getStageID() {
        return stageID;
    }

    public void setStageID(String stageID) {
        this.stageID = stageID;
    }

    public List<WorkflowStageFormDefinition> getStageForms() {
        return new ArrayList<>();
    }

    public List<WorkflowDynamicFormDefinition> getDynamicForms() {
        return new ArrayList<>();
    }

    public IWorkflow getWorkflowImplementation() {
        return workflowImplementation;
    }

    public Workflow getWorkflowDatabaseRecord() {
        return workflowDatabaseRecord;
    }

    /** The state of this definition stored as the record, or null. */
    public StateDefinition getState(WorkflowState stateRecord) {
        for (StateDefinition state : states.values()) {
            if (state.getStateRecord() != null && state.getStateRecord().getId().equals(stateRecord.getId())) {
                return state;
            }
        }
        return null;
    }

    /** The action of this definition stored as the record, or null. */
    public StateActionDefinition getStateAction(WorkflowStateAction actionRecord) {
        for (StateDefinition state : states.values()) {
            for (StateActionDefinition action : state.getActions()) {
                if (action.getStateActionRecord() != null && action.getStateActionRecord().getId().equals(actionRecord.getId())) {
                    return action;
                }
            }
        }
        return null;
    }

    /**
     * Stores this definition, in the session's transaction, as the active version (numbered
     * version) of the implementation's workflow, and links each part to its record.
     */
    public void storeRecords(Session session, IWorkflow implementation, long version) {
        workflowImplementation = implementation;
        Workflow workflow = new Workflow();
        workflow.setName(name);
        workflow.setDescription(implementation.getDescription());
        workflow.setBusinessClassId(id);
        workflow.setApplicationId(implementation.getApplicationID());
        workflow.setBusinessVersion(implementation.getCurrentBusinessVersion());
        workflow.setVersion(version);
        workflow.setIsActive(true);
        workflow.setStageId(stageID);
        session.save(workflow);
        workflowDatabaseRecord = workflow;
        for (ProfileDefinition profile : profiles.values()) {
            WorkflowUserProfile record = new WorkflowUserProfile();
            record.setWorkflow(workflow);
            record.setName(profile.getName());
            record.setProfileBusinessId(profile.getId());
            session.save(record);
            profile.setProfileRecord(record);
        }
        for (StateDefinition state : states.values()) {
            WorkflowState record = new WorkflowState();
            record.setWorkflow(workflow);
            record.setName(state.getName());
            record.setKeyword(state.getKeyword());
            record.setIsInitial(state.isInitialState());
            record.setIsFinal(state.isFinalState());
            record.setIsFinalSuccess(state.isSuccess());
            session.save(record);
            state.setStateRecord(record);
        }
        for (StateDefinition state : states.values()) {
            for (StateActionDefinition action : state.getActions()) {
                storeAction(session, action);
            }
        }
    }

    private void storeAction(Session session, StateActionDefinition action) {
        WorkflowActionList list = new WorkflowActionList();
        session.save(list);
        WorkflowStateAction record = new WorkflowStateAction();
        record.setWorkflowState(action.getState().getStateRecord());
        record.setName(action.getName());
        record.setIsNegative(action.isNegative());
        record.setWorkflowActionList(list);
        session.save(record);
        action.setStateActionRecord(record);
        for (ProfileDefinition profile : action.getProfiles()) {
            WorkflowStateActionAcl acl = new WorkflowStateActionAcl();
            acl.setWorkflowStateAction(record);
            acl.setWorkflowUserProfile(profile.getProfileRecord());
            session.save(acl);
            record.getWorkflowStateActionAcls().add(acl);
        }
        long order = 0;
        for (Object item : action.getItems()) {
            WorkflowActionListItem itemRecord = new WorkflowActionListItem();
            itemRecord.setWorkflowActionList(list);
            itemRecord.setExecutionOrder(++order);
            JSONObject parameters = new JSONObject();
            if (item instanceof StateActionEmailDefinition) {
                StateActionEmailDefinition email = (StateActionEmailDefinition) item;
                itemRecord.setActionType(SEND_EMAIL_ACTION);
                itemRecord.setIsMandatory(false);
                parameters.put("subject", email.getSubject());
                parameters.put("body", email.getBody());
                parameters.put("attachDocument", email.isAttachDocument());
            } else {
                StateActionItemDefinition actionItem = (StateActionItemDefinition) item;
                itemRecord.setIsMandatory(actionItem.isMandatory());
                if (actionItem.getNewState() != null) {
                    itemRecord.setActionType(CHANGE_STATE_ACTION);
                    itemRecord.setWorkflowState(actionItem.getNewState().getStateRecord());
                } else {
                    itemRecord.setActionType(actionItem.getActionClass().getSimpleName());
                    for (int i = 0; i < actionItem.getParameters().size(); i++) {
                        if (actionItem.getParameters().get(i) != null) {
                            parameters.put("parameter" + (i + 1), actionItem.getParameters().get(i));
                        }
                    }
                }
            }
            itemRecord.setParameters(parameters.isEmpty() ? null : parameters.toString());
            session.save(itemRecord);
            list.getWorkflowActionListItems().add(itemRecord);
            if (item instanceof StateActionEmailDefinition) {
                for (ProfileDefinition profile : ((StateActionEmailDefinition) item).getTargetProfiles()) {
                    WorkflowAliTarget target = new WorkflowAliTarget();
                    target.setWorkflowActionListItem(itemRecord);
                    target.setWorkflowUserProfile(profile.getProfileRecord());
                    session.save(target);
                    itemRecord.getWorkflowAliTargets().add(target);
                }
            }
        }
    }
}
