/* Stand-in for the framework's JSONUtils: JSON objects to and from maps (org.json). */
package pt.bratevex.dif.utils.system;

import java.util.Map;

import org.json.JSONObject;

public final class JSONUtils {

    private JSONUtils() {
    }

    public static Map<String, Object> jsonToMap(String json) {
        return new JSONObject(json).toMap();
    }

    public static String mapToJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}
