/* Stand-in for the framework's IDIFRequest: one request, its parameters and attributes. */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.ClientDescriptor;
import pt.bratevex.dif.controller.objects.RESTAction;

public interface IDIFRequest {

    Object getAttribute(String name);

    void addAttribute(String name, Object value);

    Object getParameter(String name);

    /** The parameter's value as the request gave it, not converted. */
    Object getParameterRawValue(String name);

    Map<String, Object> getParameters();

    boolean isEmbeddedMode();

    /** True when a component of a page (not the page) is asked for. */
    boolean isComponentMode();

    /** The ID of the stage asked for. */
    String getStage();

    ClientDescriptor getClient();

    void addParameter(String name, Object value);

    RESTAction getRestAction();

    void setRestAction(RESTAction restAction);
}
