/*
 * Holds a snapshot of a server process's progress, set once through the constructor. It gives the
 * snapshot back as a map with the keys total, current, actionDescription, ended, failed and props,
 * in that order.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * The state of a server process at one moment: its progress, what it is doing, whether it ended
 * or failed, and the properties it set.
 */
public class ServerProcessResult implements IJSONResponse {

    private final int total;
    private final int current;
    private final String actionDescription;
    private final boolean ended;
    private final boolean failed;
    private final Map<String, String> props;

    public ServerProcessResult(int total, int current, String actionDescription, boolean ended, boolean failed, Map<String, String> props) {
        this.total = total;
        this.current = current;
        this.actionDescription = actionDescription;
        this.ended = ended;
        this.failed = failed;
        this.props = props;
    }

    public Map<String, String> getProps() {
        return props;
    }

    /**
     * Unlike the grid, tree and timeline answers, this map has no "success" key. props goes in as
     * the same map passed to the constructor and returned by getProps, so changes made to that map
     * show in the response.
     */
    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("total", total);
        response.put("current", current);
        response.put("actionDescription", actionDescription);
        response.put("ended", ended);
        response.put("failed", failed);
        response.put("props", props);
        return response;
    }
}
