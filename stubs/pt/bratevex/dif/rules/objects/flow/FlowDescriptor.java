/* Stand-in for the framework's FlowDescriptor: the type of the flows a workflow lists (no workflow here lists any). */
package pt.bratevex.dif.rules.objects.flow;

public class FlowDescriptor {
}
