/* Stand-in for the framework's WorkflowParameterDefinition: a parameter a workflow action takes, by name. */
package pt.bratevex.dif.workflow.definition;

public class WorkflowParameterDefinition {

    private final String name;

    public WorkflowParameterDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
