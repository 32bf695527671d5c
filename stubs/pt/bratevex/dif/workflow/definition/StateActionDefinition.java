/*
 * Stand-in for the framework's StateActionDefinition: an action of a state, the profiles allowed to
 * run it and its items in order (an action class, a change of state, an e-mail). The stand-in keeps
 * the definition; nothing in this project runs actions.
 */
package pt.bratevex.dif.workflow.definition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StateActionDefinition {

    private final StateDefinition state;
    private final String name;
    private final boolean negative;
    private final List<ProfileDefinition> profiles = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();

    StateActionDefinition(StateDefinition state, String name, boolean negative) {
        this.state = state;
        this.name = name;
        this.negative = negative;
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
