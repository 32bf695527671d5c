/* Stand-in for the framework's ClientDescriptor: what is known of the client that sent a request. */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.Map;

public class ClientDescriptor {

    private final Map<String, Object> attributes = new HashMap<>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
