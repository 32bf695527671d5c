/* Stand-in for the framework's ThemeSection: a named section of a theme with its groups of variables. */
package pt.bratevex.dif.listeners.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeSection {

    private final String name;
    private final List<ThemeVariablesGroup> groups = new ArrayList<>();

    ThemeSection(JSONObject json) {
        name = json.optString("name", null);
        JSONArray groupsJSON = json.optJSONArray("groups");
        for (int i = 0; groupsJSON != null && i < groupsJSON.length(); i++) {
            groups.add(new ThemeVariablesGroup(groupsJSON.getJSONObject(i)));
        }
    }

    public List<ThemeVariablesGroup> getGroups() {
        return groups;
    }

    JSONObject toJSON() {
        JSONArray groupsJSON = new JSONArray();
        for (ThemeVariablesGroup group : groups) {
            groupsJSON.put(group.toJSON());
        }
        return new JSONObject().put("name", name).put("groups", groupsJSON);
    }
}
