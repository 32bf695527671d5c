/*
 * Stand-in for the framework's WorkflowManager: keeps in memory the definitions of the workflows
 * bound in IoC (built once, by each workflow's defineWorkflow) and the instances started on them,
 * and gives the workflow messages in English or Portuguese.
 */
package pt.bratevex.dif.workflow;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.workflow.definition.StateDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class WorkflowManager {

    private static final WorkflowManager instance = new WorkflowManager();

    private static final Map<String, Map<String, String>> messages = new HashMap<>();

    static {
        Map<String, String> en = new LinkedHashMap<>();
        en.put("created", "Created");
        en.put("document", "Document");
        messages.put("en", Collections.unmodifiableMap(en));

        Map<String, String> pt = new LinkedHashMap<>();
        pt.put("created", "Criado");
        pt.put("document", "Documento");
        messages.put("pt", Collections.unmodifiableMap(pt));
    }

    private final Map<String, WorkflowDefinition> definitions = new HashMap<>();
    private final Map<Long, WorkflowInstanceRecord> instances = new LinkedHashMap<>();
    private final AtomicLong nextInstanceID = new AtomicLong(1);

    private WorkflowManager() {
    }

    public static WorkflowManager getInstance() {
        return instance;
    }

    /** The workflow messages of the language; English when the language has none. */
    public static Map<String, String> getMessages(String language) {
        Map<String, String> result = language == null ? null : messages.get(language.toLowerCase());
        return new HashMap<>(result == null ? messages.get("en") : result);
    }

    /** The stored instance with this ID, or null when there is none. */
    public WorkflowAPIInstance getWorkflowInstance(Long workflowInstanceID, IDIFContext context) throws WorkflowException {
        WorkflowInstanceRecord record;
        synchronized (instances) {
            record = workflowInstanceID == null ? null : instances.get(workflowInstanceID);
        }
        if (record == null) {
            return null;
        }
        if (DIFIoCRegistry.getRegistry().getImplementation(IWorkflow.class, record.getWorkflowID()) == null) {
            throw new WorkflowException("Workflow \"" + record.getWorkflowID() + "\" of instance " + workflowInstanceID + " is no longer bound");
        }
        return new WorkflowAPIInstance(record);
    }

    /** The ID the workflow is bound under in IoC. */
    private String getWorkflowID(IWorkflow workflow) throws WorkflowException {
        for (Map.Entry<String, IWorkflow> entry : DIFIoCRegistry.getRegistry().getImplementationsMap(IWorkflow.class).entrySet()) {
            if (entry.getValue().getClass() == workflow.getClass()) {
                return entry.getKey();
            }
        }
        throw new WorkflowException("Workflow " + workflow.getClass().getName() + " is not bound in IoC");
    }

    /** The workflow's definition, built by its defineWorkflow on first use. */
    private WorkflowDefinition getWorkflowDefinition(String workflowID, IWorkflow workflow) throws WorkflowException {
        synchronized (definitions) {
            WorkflowDefinition definition = definitions.get(workflowID);
            if (definition == null) {
                definition = workflow.defineWorkflow(new WorkflowDefinition(workflowID, workflow.getName()));
                if (definition.getInitialState() == null) {
                    throw new WorkflowException("Workflow \"" + workflowID + "\" defines no initial state");
                }
                definitions.put(workflowID, definition);
            }
            return definition;
        }
    }

    /** Stores a new instance of the workflow, in its initial state. */
    WorkflowAPIInstance createInstance(IWorkflow workflow, WorkflowExecutionContext workflowContext, String businessID) throws WorkflowException {
        String workflowID = getWorkflowID(workflow);
        StateDefinition initialState = getWorkflowDefinition(workflowID, workflow).getInitialState();
        WorkflowInstanceRecord record = new WorkflowInstanceRecord(nextInstanceID.getAndIncrement(), workflowID, businessID,
                initialState.getKeyword(), workflowContext == null ? null : workflowContext.getUserID(), new Date());
        synchronized (instances) {
            instances.put(record.getId(), record);
        }
        return new WorkflowAPIInstance(record);
    }
}
