/* Stand-in for the framework's WorkflowDefinition: a workflow's profiles, states (one initial) and the stage that shows its instances. */
package pt.bratevex.dif.workflow.definition;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class WorkflowDefinition {

    private final String id;
    private final String name;
    private final Map<String, ProfileDefinition> profiles = new LinkedHashMap<>();
    private final Map<String, StateDefinition> states = new LinkedHashMap<>();
    private StateDefinition initialState;
    private String stageID;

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
        initialState = addState(new StateDefinition(name, keyword, false, false));
        return initialState;
    }

    public StateDefinition addStateFinal(String name, String keyword, boolean success) throws WorkflowException {
        return addState(new StateDefinition(name, keyword, true, success));
    }

    public StateDefinition getInitialState() {
        return initialState;
    }

    public void setStageID(String stageID) {
        this.stageID = stageID;
    }
}
