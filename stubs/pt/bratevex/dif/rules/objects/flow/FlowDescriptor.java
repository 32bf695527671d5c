/* Stand-in for the framework's FlowDescriptor: a flow, its actions and the flows it holds (no workflow here lists any). */
package pt.bratevex.dif.rules.objects.flow;

import java.util.ArrayList;
import java.util.List;

public class FlowDescriptor {

    private final String name;
    private final List<FlowActionDescriptor> actions = new ArrayList<>();
    private final List<FlowDescriptor> flowGroups = new ArrayList<>();

    public FlowDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUniqueName() {
        return name;
    }

    public List<FlowActionDescriptor> getActions() {
        return actions;
    }

    public List<FlowDescriptor> getFlowGroups() {
        return flowGroups;
    }
}
