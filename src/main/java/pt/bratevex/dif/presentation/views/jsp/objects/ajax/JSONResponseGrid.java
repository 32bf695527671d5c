package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid's answer over records given by the code (beans, maps or attribute records), each made of
 * the fields named, with the calculated fields. Unless a total was set (the records are then
 * already one page), it pages them by the request's "start" and "limit". With an id, the records
 * are kept in the session so that a next page ("start" above 0) finds the data initialized.
 */
public class JSONResponseGrid extends GridRecords implements IJSONResponseGrid {

    private final String id;
    private final IDIFContext context;
    private List<?> records = new ArrayList<>();
    private String idField;
    private List<String> fields = new ArrayList<>();
    private Long totalRecords;
    private final Map<Class<?>, List<String>> classExclusions = new LinkedHashMap<>();

    public JSONResponseGrid() {
        this(null, null);
    }

    public JSONResponseGrid(IDIFContext context) {
        this(null, context);
    }

    public JSONResponseGrid(String id, IDIFContext context) {
        this.id = id;
        this.context = context;
        Object cached = isDataInitialized() ? context.getSession().getAttribute(sessionKey()) : null;
        if (cached != null) {
            Object[] saved = (Object[]) cached;
            records = (List<?>) saved[0];
            idField = (String) saved[1];
            setFields((String[]) saved[2]);
        }
    }

    private String sessionKey() {
        return "jsonGrid:" + id;
    }

    /**
     * @return whether the records of this grid's id are kept from an earlier page of the listing
     */
    public boolean isDataInitialized() {
        return id != null && context != null && start(context) > 0 && context.getSession().getAttribute(sessionKey()) != null;
    }

    public void setFields(String... fields) {
        this.fields = new ArrayList<>();
        for (String field : fields) {
            this.fields.addAll(Arrays.asList(field.split(",")));
        }
    }

    public void setRecords(Collection<?> records) {
        setRecords(records, null, fields.toArray(new String[0]));
    }

    /**
     * @param idField the field that identifies a record (given first), or null
     */
    public void setRecords(Collection<?> records, String idField, String... fields) {
        this.records = new ArrayList<>(records);
        this.idField = idField;
        setFields(fields);
        if (id != null && context != null) {
            context.getSession().addAttribute(sessionKey(), new Object[] {this.records, idField, fields});
        }
    }

    public void setRecordsFromBeans(Collection<?> records, String idField, String... fields) {
        setRecords(records, idField, fields);
    }

    /** Records of a map: each entry becomes {"id": key, "value": value}. */
    public void setRecords(Map<?, ?> records) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<?, ?> entry : records.entrySet()) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", entry.getKey());
            record.put("value", entry.getValue());
            list.add(record);
        }
        setRecords(list, "id", "value");
    }

    /** Leaves the fields out of the records of the class. */
    public void addClassExclusions(Class<?> recordClass, List<String> fields) {
        classExclusions.put(recordClass, fields);
    }

    public void setTotalRecords(long totalRecords) {
        this.totalRecords = totalRecords;
    }

    @Override
    public Map<String, Object> getResponse(IDIFContext context) throws ConfigurationException {
        if (actionResponse != null) {
            Object data = actionResponse.getData();
            return actionResponse(data == null ? null : toMap(data, idField, fields));
        }
        IDIFContext requestContext = context != null ? context : this.context;
        List<?> page = records;
        if (totalRecords == null) {
            int start = Math.min(start(requestContext), records.size());
            Integer limit = limit(requestContext);
            page = records.subList(start, limit == null ? records.size() : Math.min(records.size(), start + limit));
        }
        prepareCalcFields(page);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object record : page) {
            Map<String, Object> map = record instanceof Map && fields.isEmpty() && calculatedFields.isEmpty()
                    ? new LinkedHashMap<>((Map<String, Object>) record) : toMap(record, idField, fields);
            for (Map.Entry<Class<?>, List<String>> exclusion : classExclusions.entrySet()) {
                if (exclusion.getKey().isInstance(record)) {
                    map.keySet().removeAll(exclusion.getValue());
                }
            }
            result.add(map);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("total", totalRecords != null ? totalRecords : records.size());
        response.put("result", result);
        return response;
    }

    @Override
    public RawData getRawData(IDIFContext context) {
        return new RawData(records);
    }
}
