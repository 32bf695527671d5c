/*
 * Stand-in for the framework's WorkflowBPMNGenerator: the BPMN 2.0 process of a registered
 * workflow version (no diagram part): a start event into the initial state, a task per state (an
 * end event per final state), a sequence flow per action that changes the state (named after the
 * action), and a lane per profile (the actors).
 */
package pt.bratevex.dif.workflow.bpmn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.definition.ProfileDefinition;
import pt.bratevex.dif.workflow.definition.StateActionDefinition;
import pt.bratevex.dif.workflow.definition.StateActionItemDefinition;
import pt.bratevex.dif.workflow.definition.StateDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

public class WorkflowBPMNGenerator {

    private final WorkflowDefinition definition;

    private WorkflowBPMNGenerator(WorkflowDefinition definition) {
        this.definition = definition;
    }

    public static WorkflowBPMNGenerator getInstance(Workflow workflow) throws WorkflowException, DataSetException, ConfigurationException {
        if (workflow == null) {
            throw new WorkflowException("No workflow given");
        }
        return new WorkflowBPMNGenerator(WorkflowManager.getInstance().getWorkflowDefinition(workflow.getId(), false));
    }

    /** "businessVersion.version", e.g. "3.1". */
    public static String getWorkflowVersion(Workflow workflow) {
        return workflow.getBusinessVersion() + "." + workflow.getVersion();
    }

    private static String attribute(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String elementID(StateDefinition state) {
        return "State_" + state.getStateRecord().getId();
    }

    public String getXML() {
        String id = definition.getWorkflowDatabaseRecord().getId().toString();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" id=\"Definitions_").append(id)
                .append("\" targetNamespace=\"http://www.omg.org/spec/BPMN/20100524/MODEL\">\n");
        xml.append("  <bpmn:process id=\"Process_").append(id).append("\" name=\"").append(attribute(definition.getWorkflowDatabaseRecord().getName()))
                .append("\" isExecutable=\"false\">\n");
        xml.append("    <bpmn:laneSet id=\"LaneSet_").append(id).append("\">\n");
        for (ProfileDefinition profile : definition.getProfiles()) {
            xml.append("      <bpmn:lane id=\"Lane_").append(profile.getProfileRecord().getId()).append("\" name=\"").append(attribute(profile.getName()))
                    .append("\"/>\n");
        }
        xml.append("    </bpmn:laneSet>\n");
        xml.append("    <bpmn:startEvent id=\"Start_").append(id).append("\"/>\n");
        xml.append("    <bpmn:sequenceFlow id=\"Flow_start\" sourceRef=\"Start_").append(id).append("\" targetRef=\"")
                .append(elementID(definition.getInitialState())).append("\"/>\n");
        for (StateDefinition state : definition.getStates()) {
            xml.append("    <bpmn:").append(state.isFinalState() ? "endEvent" : "task").append(" id=\"").append(elementID(state)).append("\" name=\"")
                    .append(attribute(state.getName())).append("\"/>\n");
        }
        for (StateDefinition state : definition.getStates()) {
            for (StateActionDefinition action : state.getActions()) {
                for (Object item : action.getItems()) {
                    if (item instanceof StateActionItemDefinition && ((StateActionItemDefinition) item).getNewState() != null) {
                        xml.append("    <bpmn:sequenceFlow id=\"Flow_").append(action.getStateActionRecord().getId()).append("\" name=\"")
                                .append(attribute(action.getName())).append("\" sourceRef=\"").append(elementID(state)).append("\" targetRef=\"")
                                .append(elementID(((StateActionItemDefinition) item).getNewState())).append("\"/>\n");
                    }
                }
            }
        }
        xml.append("  </bpmn:process>\n</bpmn:definitions>\n");
        return xml.toString();
    }

    /** The names of the workflow's profiles. */
    public List<String> getActors() {
        List<String> actors = new ArrayList<>();
        for (ProfileDefinition profile : definition.getProfiles()) {
            actors.add(profile.getName());
        }
        return actors;
    }

    /** The BPMN element ID of each state, by the state's keyword. */
    public Map<String, String> getStateAliases() {
        Map<String, String> aliases = new LinkedHashMap<>();
        for (StateDefinition state : definition.getStates()) {
            aliases.put(state.getKeyword(), elementID(state));
        }
        return aliases;
    }
}
