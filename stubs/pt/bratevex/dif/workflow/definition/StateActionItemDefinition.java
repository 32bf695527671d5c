/* Stand-in for the framework's action item: one step of a state action (an action class with its parameters, or a change to a new state). */
package pt.bratevex.dif.workflow.definition;

import java.util.List;

public class StateActionItemDefinition {

    private final Class<?> actionClass;
    private final StateDefinition newState;
    private final List<String> parameters;
    private final boolean mandatory;

    StateActionItemDefinition(Class<?> actionClass, StateDefinition newState, List<String> parameters, boolean mandatory) {
        this.actionClass = actionClass;
        this.newState = newState;
        this.parameters = parameters;
        this.mandatory = mandatory;
    }

    /** The action class, or null for a change of state. */
    public Class<?> getActionClass() {
        return actionClass;
    }

    public StateDefinition getNewState() {
        return newState;
    }

    /** parameter1..parameter5 as given (null for a change of state). */
    public List<String> getParameters() {
        return parameters;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
