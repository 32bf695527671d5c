/* Stand-in for the framework's ParameterErrors: the parameter errors of a request, by parameter id. */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParameterErrors {

    private final Map<String, List<String>> errors = new LinkedHashMap<>();

    public void addParameterError(String parameterID, String message) {
        errors.computeIfAbsent(parameterID, k -> new ArrayList<>()).add(message);
    }

    public void addParameterError(String parameterID, ParameterError error) {
        addParameterError(parameterID, error.getMessage());
    }

    /** Reads the parameter's value for the stage's request again and gives it. */
    public Object refreshParameter(pt.bratevex.dif.dem.objects.parameters.IParameter<?> parameter, pt.bratevex.dif.dem.interfaces.IStageInstance stage) {
        parameter.refreshParameterValue(stage);
        return parameter.getValue(stage.getContext());
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }

    public void discardAllErrors() {
        errors.clear();
    }

    /** Drops the errors of a parameter (its id compared ignoring case). */
    public void discardErrors(String parameterID) {
        errors.keySet().removeIf(id -> id.equalsIgnoreCase(parameterID));
    }
}
