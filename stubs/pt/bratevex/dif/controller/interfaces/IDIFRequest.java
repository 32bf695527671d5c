/* Stand-in for the framework's IDIFRequest: one request, its parameters and attributes. */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.ClientDescriptor;

public interface IDIFRequest {

    Object getAttribute(String name);

    void addAttribute(String name, Object value);

    Object getParameter(String name);

    Map<String, Object> getParameters();

    boolean isEmbeddedMode();

    ClientDescriptor getClient();
}
