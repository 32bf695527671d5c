/* Stand-in for the framework's JSONUtils: reads a JSON object into a map (nested objects and arrays as maps and lists). */
package pt.bratevex.dif.utils.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JSONUtils {

    private JSONUtils() {
    }

    public static Map<String, Object> jsonToMap(String json) {
        return new LinkedHashMap<>(new JSONObject(json).toMap());
    }
}
