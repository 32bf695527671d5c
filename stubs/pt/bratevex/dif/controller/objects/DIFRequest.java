/* Stand-in for the framework's request object: parameters (keys in lower case, as the framework hands them) and attributes. */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;

public class DIFRequest implements IDIFRequest {

    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final ClientDescriptor client = new ClientDescriptor();
    private RESTAction restAction;

    public DIFRequest(Map<String, ?> parameters) {
        for (Map.Entry<String, ?> entry : parameters.entrySet()) {
            this.parameters.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        client.addAttribute("ClientRemoteAddress", "127.0.0.1");
        client.describe(System.getProperty("os.name") + " " + System.getProperty("os.arch"), "DIFRunner", System.getProperty("java.version"));
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public Object getParameter(String name) {
        return parameters.get(name.toLowerCase());
    }

    @Override
    public Object getParameterRawValue(String name) {
        return parameters.get(name.toLowerCase());
    }

    @Override
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public boolean isEmbeddedMode() {
        return "true".equalsIgnoreCase(String.valueOf(parameters.get("embeddedmode")));
    }

    @Override
    public boolean isComponentMode() {
        return "true".equalsIgnoreCase(String.valueOf(parameters.get("componentmode")));
    }

    @Override
    public String getStage() {
        return (String) parameters.get("stage");
    }

    @Override
    public ClientDescriptor getClient() {
        return client;
    }

    @Override
    public void addParameter(String name, Object value) {
        parameters.put(name.toLowerCase(), value);
    }

    @Override
    public RESTAction getRestAction() {
        return restAction;
    }

    @Override
    public void setRestAction(RESTAction restAction) {
        this.restAction = restAction;
    }
}
