package pt.bratevex.dif.presentation.ajax;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pt.bratevex.utils.common.DateUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * An answer to an AJAX request that writes itself as JSON.
 */
public interface IJSONResponse {

    /** The records of an answer, as they were read (before any conversion to JSON). */
    public static class RawData {

        private final List<?> results;

        public RawData(List<?> results) {
            this.results = results;
        }

        public List<?> getResults() {
            return results;
        }
    }

    /**
     * @param context the context of the AJAX request
     * @return the answer as a map (a list answer keeps its records under "result")
     */
    public Map<String, Object> getResponse(IDIFContext context) throws ConfigurationException;

    /**
     * @param context the context of the AJAX request
     * @return the JSON text of the answer
     */
    public default String getJSON(IDIFContext context) throws Exception {
        return toJSON(getResponse(context));
    }

    /**
     * @param value a map, list, array, date, text, number, boolean or bean (nulls are kept, maps keep their order)
     * @return its JSON text
     */
    public static String toJSON(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':')
                        .append(toJSON(entry.getValue()));
            }
            return json.append('}').toString();
        } else if (value instanceof Collection || value instanceof Object[]) {
            StringBuilder json = new StringBuilder("[");
            for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                json.append(json.length() > 1 ? "," : "").append(toJSON(item));
            }
            return json.append(']').toString();
        } else if (value instanceof Date) {
            return JSONObject.quote(DateUtils.simpleDateTimeToString((Date) value));
        }
        return JSONObject.valueToString(value);
    }

    /**
     * @param context the context of the AJAX request
     * @return the answer's records
     */
    public default RawData getRawData(IDIFContext context) throws ConfigurationException {
        Object result = getResponse(context).get("result");
        return new RawData(result instanceof List ? (List<?>) result : Collections.emptyList());
    }
}
