/* Stand-in for the framework's flow manager: nothing in this module registers a flow (its workflows list none), so it knows none. */
package pt.bratevex.dif.rules.impl;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.objects.flow.FlowActionDescriptor;
import pt.bratevex.dif.rules.objects.flow.FlowDescriptor;

public class FlowManagerImpl implements IFlowManager {

    public FlowDescriptor getFlow(String flowID) {
        return null;
    }

    public List<FlowDescriptor> getRootFlowGroups() {
        return new ArrayList<>();
    }

    public FlowActionDescriptor getFlowAction(String flowActionID) {
        return null;
    }
}
