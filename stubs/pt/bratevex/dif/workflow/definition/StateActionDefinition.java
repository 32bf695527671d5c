/*
 * Stand-in for the framework's StateActionDefinition: an action of a state, the profiles allowed to
 * run it (an action bound to no profile runs automatically when an instance enters its state) and
 * its items in order (an action class, a change of state, an e-mail), and its record once the
 * workflow is registered.
 */
package pt.bratevex.dif.workflow.definition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;

public class StateActionDefinition {

    private final StateDefinition state;
    private final String name;
    private final boolean negative;
    private final List<ProfileDefinition> profiles = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private WorkflowStateAction stateActionRecord;

    StateActionDefinition(StateDefinition state, String name, boolean negative) {
        this.state = state;
        this.name = name;
        this.negative = negative;
    }

    public StateDefinition getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public boolean isNegative() {
        return negative;
    }

    public List<ProfileDefinition> getProfiles() {
        return profiles;
    }

    /** The items, each a StateActionItemDefinition or a StateActionEmailDefinition. */
    public List<Object> getItems() {
        return items;
    }

    public boolean isAutomatic() {
        return profiles.isEmpty();
    }

    public WorkflowStateAction getStateActionRecord() {
        return stateActionRecord;
    }

    void setStateActionRecord(WorkflowStateAction stateActionRecord) {
        this.stateActionRecord = stateActionRecord;
    }

    public StateActionDefinition bindToProfiles(ProfileDefinition... profileDefinitions) {
        profiles.addAll(Arrays.asList(profileDefinitions));
        return this;
    }

    public StateActionItemDefinition addItem(Class<?> actionClass, String parameter1, String parameter2, String parameter3,
            String parameter4, String parameter5, boolean mandatory) {
        StateActionItemDefinition item = new StateActionItemDefinition(actionClass, null,
                Arrays.asList(parameter1, parameter2, parameter3, parameter4, parameter5), mandatory);
        items.add(item);
        return item;
    }

    public StateActionItemDefinition addItemNewState(StateDefinition newState) {
        StateActionItemDefinition item = new StateActionItemDefinition(null, newState, null, true);
        items.add(item);
        return item;
    }

    public StateActionEmailDefinition addItemSendEmail(String subject, String body) {
        StateActionEmailDefinition item = new StateActionEmailDefinition(subject, body);
        items.add(item);
        return item;
    }
}
