/*
 * Collects TimelineEvent objects through addEvent, and getResponse turns each one into its own map
 * in insertion order under "result", with "success" always true.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.TimelineEvent;

/**
 * A timeline's events, in the order they were added.
 */
public class JSONResponseTimeline implements IJSONResponse {

    private final List<TimelineEvent> events = new ArrayList<>();

    public void addEvent(TimelineEvent event) {
        events.add(event);
    }

    /**
     * The context is not read, and the list is never cleared, so each call answers with every
     * event added so far.
     */
    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (TimelineEvent event : events) {
            result.add(event.toMap());
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("result", result);
        return response;
    }
}
