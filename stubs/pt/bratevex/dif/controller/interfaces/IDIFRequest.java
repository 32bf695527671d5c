/* Stand-in for the framework's IDIFRequest: one request, its parameters and attributes. */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.ClientDescriptor;
import pt.bratevex.dif.controller.objects.RESTAction;

public interface IDIFRequest {

    Object getAttribute(String name);

    void addAttribute(String name, Object value);

    Object getParameter(String name);

    Map<String, Object> getParameters();

    boolean isEmbeddedMode();

    ClientDescriptor getClient();

    void addParameter(String name, Object value);

    RESTAction getRestAction();

    void setRestAction(RESTAction restAction);
}
