/* Stand-in for the framework's ThemeVariablesGroup: a named group of a theme's variables. */
package pt.bratevex.dif.listeners.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeVariablesGroup {

    private final String name;
    private final List<ThemeVariable> variables = new ArrayList<>();

    ThemeVariablesGroup(JSONObject json) {
        name = json.optString("name", null);
        JSONArray variablesJSON = json.optJSONArray("variables");
        for (int i = 0; variablesJSON != null && i < variablesJSON.length(); i++) {
            variables.add(new ThemeVariable(variablesJSON.getJSONObject(i)));
        }
    }

    public List<ThemeVariable> getVariables() {
        return variables;
    }

    JSONObject toJSON() {
        JSONArray variablesJSON = new JSONArray();
        for (ThemeVariable variable : variables) {
            variablesJSON.put(variable.toJSON());
        }
        return new JSONObject().put("name", name).put("variables", variablesJSON);
    }
}
