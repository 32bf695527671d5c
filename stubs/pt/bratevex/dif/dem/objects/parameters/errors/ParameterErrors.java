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

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }
}
