/* Stand-in for the framework's IFlowManager: the registered business flows and their actions, by ID. */
package pt.bratevex.dif.rules;

import java.util.List;

import pt.bratevex.dif.rules.objects.flow.FlowActionDescriptor;
import pt.bratevex.dif.rules.objects.flow.FlowDescriptor;

public interface IFlowManager {

    FlowActionDescriptor getFlowAction(String flowActionID);

    /** The flow with the id, or null. */
    FlowDescriptor getFlow(String flowID);

    /** The flows that no other flow holds. */
    List<FlowDescriptor> getRootFlowGroups();
}
