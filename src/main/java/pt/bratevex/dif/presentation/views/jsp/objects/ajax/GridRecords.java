/*
 * Holds the state shared by grid answers: calculated fields by id, a plain-text switch, a REST
 * action outcome and the parsed request body. Subclasses call prepareCalcFields once with a page's
 * records, then toMap for each record. toMap reads plain fields through asBean, which gives maps,
 * IBeanAttributes and plain objects the same attribute view, and then appends each calculated
 * field's value. Paging values come from the request's "start" and "limit" parameters.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * What the grid answers share: the calculated fields, turning records into field maps, and paging
 * by the request's "start" and "limit".
 */
abstract class GridRecords {

    /**
     * Insertion order is the order in which calculated keys follow the plain fields in each record
     * map. Adding an id again replaces that field but keeps its old position.
     */
    protected final Map<String, ICalcField> calculatedFields = new LinkedHashMap<>();
    /**
     * When true, prepareCalcFields puts each calculated field into plain-text mode and toMap
     * strips tags from its values.
     */
    protected boolean generatePlainTextCalcFields = false;
    /**
     * Must be set before actionResponse(Object) runs, because that method reads its success and
     * message directly.
     */
    protected RESTfullResponse actionResponse;
    /**
     * Cache of the parsed body; null means it has not been read yet.
     */
    private Map<String, String> requestBody;

    public RESTfullResponse getActionResponse() {
        return actionResponse;
    }

    /** Sets the outcome of a REST action, which is then the answer. */
    public void setActionResponse(RESTfullResponse actionResponse) {
        this.actionResponse = actionResponse;
    }

    /**
     * @return the attributes of the JSON object in the request's "body" (read once; changes to the
     *         map are what the REST action then uses)
     */
    public Map<String, String> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
        // The body is parsed only on the first call. Later calls return the same map, so edits
        // made by callers remain visible to this object afterwards.
        if (requestBody == null) {
            requestBody = new LinkedHashMap<>();
            Object body = context.getRequest().getParameter("body");
            // A missing or blank body leaves the cached map empty, and the parameter is not read
            // again.
            if (body != null && !body.toString().isBlank()) {
                JSONObject json = new JSONObject(body.toString());
                for (String key : json.keySet()) {
                    // JSON null becomes a Java null, and every other value becomes its text. For
                    // example, {"a":1,"b":null} gives a="1" and b=null.
                    requestBody.put(key, json.isNull(key) ? null : json.get(key).toString());
                }
            }
        }
        return requestBody;
    }

    /** The answer of a REST action: its success, message and record. */
    protected Map<String, Object> actionResponse(Object record) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", actionResponse.getSuccess());
        response.put("message", actionResponse.getMessage());
        response.put("result", record);
        return response;
    }

    public void addCalculatedField(String id, ICalcField calcField) {
        calculatedFields.put(id, calcField);
    }

    public Map<String, ICalcField> getCalculatedFields() {
        return calculatedFields;
    }

    public void setGeneratePlainTextCalcFields(boolean generatePlainTextCalcFields) {
        this.generatePlainTextCalcFields = generatePlainTextCalcFields;
    }

    /** Lets the calculated fields prepare for the page's records. */
    protected void prepareCalcFields(List<?> records) throws ConfigurationException {
        // Each record is wrapped once so the calculated fields get a uniform attribute view.
        // prepareDataObject also receives the raw list.
        List<IBeanAttributes> beans = new ArrayList<>();
        for (Object record : records) {
            beans.add(asBean(record));
        }
        for (ICalcField calcField : calculatedFields.values()) {
            // The mode is set before preparing, so the prepared data already follows it.
            calcField.setPlainTextMode(generatePlainTextCalcFields);
            calcField.prepareData(beans);
            calcField.prepareDataObject(records);
        }
    }

    /**
     * @return the record's fields (the id field first, when given) and then its calculated fields
     */
    protected Map<String, Object> toMap(Object record, String idField, Collection<String> fields) throws ConfigurationException {
        IBeanAttributes bean = asBean(record);
        Map<String, Object> map = new LinkedHashMap<>();
        // The id goes in first so it leads the map. If idField also appears in fields, the later
        // put rewrites the value but keeps the first position.
        if (idField != null) {
            map.put(idField, value(bean.getAttribute(idField)));
        }
        for (String field : fields) {
            map.put(field, value(bean.getAttribute(field)));
        }
        for (Map.Entry<String, ICalcField> calcField : calculatedFields.entrySet()) {
            String value = calcField.getValue().getValue(record, calcField.getKey());
            // In plain-text mode each tag becomes a space and the ends are trimmed. For example,
            // "<b>A</b><i>B</i>" becomes " A  B ", then "A  B", keeping the inner double space.
            map.put(calcField.getKey(), generatePlainTextCalcFields && value != null ? value.replaceAll("<[^>]*>", " ").trim() : value);
        }
        return map;
    }

    /**
     * Nulls, numbers, booleans, strings and dates pass through unchanged; any other type, such as
     * an enum or a collection, becomes its toString.
     */
    private static Object value(Object value) {
        return value == null || value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof java.util.Date ? value : value.toString();
    }

    protected static IBeanAttributes asBean(Object record) {
        // A map record is read by key, so a missing key gives null rather than an error.
        if (record instanceof Map) {
            return new IBeanAttributes() {
                @Override
                public Object getAttribute(String attributeName) {
                    return ((Map<?, ?>) record).get(attributeName);
                }

                @Override
                public String getAttributeAsString(String attributeName) {
                    Object value = getAttribute(attributeName);
                    return value == null ? null : value.toString();
                }
            };
        }
        // Records that already implement IBeanAttributes are used as they are; any other object is
        // wrapped as a POJO.
        return record instanceof IBeanAttributes ? (IBeanAttributes) record : new BeanAttributesWrapperForPojo(record);
    }

    /** The request's "start" (0 when absent). */
    protected static int start(IDIFContext context) {
        Object start = context == null ? null : context.getRequest().getParameter("start");
        // A null context, or an absent or empty parameter, gives 0. Non-numeric text throws
        // NumberFormatException.
        return start == null || start.toString().isEmpty() ? 0 : Integer.parseInt(start.toString());
    }

    /** The request's "limit", or null for all records. */
    protected static Integer limit(IDIFContext context) {
        Object limit = context == null ? null : context.getRequest().getParameter("limit");
        // Null means no limit. For example, "25" gives 25, and non-numeric text throws
        // NumberFormatException.
        return limit == null || limit.toString().isEmpty() ? null : Integer.valueOf(limit.toString());
    }
}
