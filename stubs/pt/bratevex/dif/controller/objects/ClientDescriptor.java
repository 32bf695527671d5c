/* Stand-in for the framework's ClientDescriptor: what is known of the client that sent a request. */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.Map;

public class ClientDescriptor {

    private final Map<String, Object> attributes = new HashMap<>();
    private String hardware;
    private String software;
    private String version;

    /** Sets the client's hardware, software and its version. */
    public void describe(String hardware, String software, String version) {
        this.hardware = hardware;
        this.software = software;
        this.version = version;
    }

    public String getHardware() {
        return hardware;
    }

    public String getSoftware() {
        return software;
    }

    public String getVersion() {
        return version;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
