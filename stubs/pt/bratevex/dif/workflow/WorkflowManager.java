/*
 * Stand-in for the framework's WorkflowManager: on first use it registers each workflow bound in
 * IoC (its definition, built once by defineWorkflow, stored as a new active version of the
 * workflow in the repository database). It starts instances (records in the database), runs the
 * state action a request asks for on an instance (parameters workflowInstanceID and
 * workflowStateActionID, when the workflow rules let the user run it), gives the actions run on
 * an instance, deletes inactive versions with no instances, and gives the workflow messages in
 * English or Portuguese.
 */
package pt.bratevex.dif.workflow;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.conversation.ConversationManager;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateActionLog;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.definition.StateActionDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class WorkflowManager {

    interface Work<R> {
        R run(Session session) throws WorkflowException, DataSetException;
    }

    private static WorkflowManager instance;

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

    private final Map<String, WorkflowDefinition> definitionsByWorkflowID = new LinkedHashMap<>();
    private final Map<Long, WorkflowDefinition> definitionsByRecordID = new HashMap<>();

    private WorkflowManager() {
    }

    /** The manager, registering the bound workflows on first use. */
    public static synchronized WorkflowManager getInstance() throws WorkflowException, DataSetException {
        if (instance == null) {
            WorkflowManager manager = new WorkflowManager();
            for (Map.Entry<String, IWorkflow> workflow : DIFIoCRegistry.getRegistry().getImplementationsMap(IWorkflow.class).entrySet()) {
                manager.register(workflow.getKey(), workflow.getValue());
            }
            instance = manager;
        }
        return instance;
    }

    /** The workflow messages of the language; English when the language has none. */
    public static Map<String, String> getMessages(String language) {
        Map<String, String> result = language == null ? null : messages.get(language.toLowerCase());
        return new HashMap<>(result == null ? messages.get("en") : result);
    }

    /** Runs the work in the thread's session, in its transaction or in one of its own. */
    static <R> R inTransaction(Work<R> work) throws WorkflowException, DataSetException {
        boolean wasActive = DIFRepositoryFactory.openTransaction();
        Session session = DIFRepositoryFactory.getSession();
        try {
            R result = work.run(session);
            if (!wasActive) {
                session.getTransaction().commit();
            }
            return result;
        } catch (WorkflowException | DataSetException | RuntimeException e) {
            if (!wasActive && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            if (e instanceof HibernateException) {
                throw new DataSetException(e.getMessage(), e);
            }
            throw e;
        }
    }

    /** Stores the workflow's definition as its new active version, earlier versions becoming inactive. */
    private void register(String workflowID, IWorkflow workflow) throws WorkflowException, DataSetException {
        WorkflowDefinition definition = workflow.defineWorkflow(new WorkflowDefinition(workflowID, workflow.getName()));
        if (definition.getInitialState() == null) {
            throw new WorkflowException("Workflow \"" + workflowID + "\" defines no initial state");
        }
        inTransaction(session -> {
            session.createQuery("update Workflow set isActive = false where businessClassId = :id").setParameter("id", workflowID).executeUpdate();
            long versions = (Long) session.createQuery("select count(*) from Workflow where businessClassId = :id").setParameter("id", workflowID).uniqueResult();
            definition.storeRecords(session, workflow, versions + 1);
            return null;
        });
        definitionsByWorkflowID.put(workflowID, definition);
        definitionsByRecordID.put(definition.getWorkflowDatabaseRecord().getId(), definition);
    }

    /** The workflow bound under the ID, or null. */
    public IWorkflow getWorkflow(String workflowID) throws WorkflowException, DataSetException, ConfigurationException {
        return workflowID == null ? null : DIFIoCRegistry.getRegistry().getImplementation(IWorkflow.class, workflowID);
    }

    /** The ID the workflow is bound under in IoC. */
    String getWorkflowID(IWorkflow workflow) throws WorkflowException {
        for (Map.Entry<String, IWorkflow> entry : DIFIoCRegistry.getRegistry().getImplementationsMap(IWorkflow.class).entrySet()) {
            if (entry.getValue().getClass() == workflow.getClass()) {
                return entry.getKey();
            }
        }
        throw new WorkflowException("Workflow " + workflow.getClass().getName() + " is not bound in IoC");
    }

    WorkflowDefinition getActiveDefinition(String workflowID) {
        return definitionsByWorkflowID.get(workflowID);
    }

    /** The definition of the workflow version with this record ID. */
    public WorkflowDefinition getWorkflowDefinition(Long workflowRecordID, boolean reload) throws WorkflowException {
        WorkflowDefinition definition = definitionsByRecordID.get(workflowRecordID);
        if (definition == null) {
            throw new WorkflowException("No workflow version with ID " + workflowRecordID + " was registered");
        }
        return definition;
    }

    /** The stored instance with this ID, or null when there is none. */
    public WorkflowAPIInstance getWorkflowInstance(Long workflowInstanceID, IDIFContext context) throws WorkflowException {
        WorkflowInstance record = WorkflowInstance.getInstance(workflowInstanceID);
        return record == null ? null : new WorkflowAPIInstance(record, getWorkflowDefinition(record.getWorkflowId(), false));
    }

    public WorkflowAPIInstance getWorkflowInstanceInContext(Long workflowInstanceID, IDIFContext context) throws WorkflowException {
        return getWorkflowInstance(workflowInstanceID, context);
    }

    /** Stores a new instance of the workflow's active version, in its initial state, and runs that state's automatic actions. */
    WorkflowAPIInstance createInstance(IWorkflow workflow, WorkflowExecutionContext workflowContext, String businessID, boolean withConversation)
            throws WorkflowException, DataSetException {
        WorkflowDefinition definition = getActiveDefinition(getWorkflowID(workflow));
        WorkflowInstance record = inTransaction(session -> {
            WorkflowInstance newInstance = new WorkflowInstance();
            newInstance.setWorkflow(definition.getWorkflowDatabaseRecord());
            newInstance.setWorkflowState(definition.getInitialState().getStateRecord());
            newInstance.setBusinessId(businessID);
            newInstance.setCreatorUserId(workflowContext == null ? null : workflowContext.getUserID());
            newInstance.setCreationDate(new Timestamp(System.currentTimeMillis()));
            if (withConversation) {
                newInstance.setConversationId(ConversationManager.getInstance().createInstance().getId());
            }
            session.save(newInstance);
            return newInstance;
        });
        WorkflowAPIInstance apiInstance = new WorkflowAPIInstance(record, definition);
        apiInstance.triggerAutoActionsForCurrentState(workflowContext);
        return apiInstance;
    }

    /** The actions run with success on the instance, each with its log entries, in the order they ran. */
    @SuppressWarnings("unchecked")
    public Multimap<WorkflowStateAction, WorkflowStateActionLog> getExecutedActions(Long workflowInstanceID) throws WorkflowException, DataSetException {
        List<WorkflowStateActionLog> logs = inTransaction(session -> session
                .createQuery("from WorkflowStateActionLog where workflowInstance.id = :id and success = true order by id")
                .setParameter("id", workflowInstanceID).list());
        Multimap<WorkflowStateAction, WorkflowStateActionLog> result = LinkedHashMultimap.create();
        for (WorkflowStateActionLog log : logs) {
            result.put(log.getWorkflowStateAction(), log);
        }
        return result;
    }

    /**
     * Runs the state action that the request asks for (workflowStateActionID) on its instance
     * (workflowInstanceID), for the logged user; nothing when the request asks for none.
     */
    public void processWorkflowActions(IDIFContext context) throws WorkflowException, DataSetException {
        Long instanceID = NumericUtils.toLong((String) context.getRequest().getParameter("workflowInstanceID"));
        Long actionID = NumericUtils.toLong((String) context.getRequest().getParameter("workflowStateActionID"));
        if (instanceID == null || actionID == null) {
            return;
        }
        WorkflowAPIInstance workflowInstance = getWorkflowInstance(instanceID, context);
        if (workflowInstance == null) {
            throw new WorkflowException("No workflow instance with ID " + instanceID);
        }
        StateActionDefinition action = null;
        for (WorkflowAvailableAction available : workflowInstance.getAvailableActions(new WorkflowExecutionContext(context), true)) {
            if (available.getStateActionDefinition().getStateActionRecord().getId().equals(actionID)) {
                action = available.getStateActionDefinition();
            }
        }
        if (action == null) {
            throw new WorkflowException("Action " + actionID + " cannot be run by " + context.getUserID() + " on workflow instance " + instanceID + " now");
        }
        workflowInstance.executeAction(new WorkflowExecutionContext(context), action);
    }

    /** Deletes an inactive workflow version that has no instances, with its states, actions and profiles. */
    public void deleteWorkflowVersion(Workflow workflow) throws WorkflowException, DataSetException {
        inTransaction(session -> {
            long instances = (Long) session.createQuery("select count(*) from WorkflowInstance where workflow.id = :id")
                    .setParameter("id", workflow.getId()).uniqueResult();
            if (workflow.isIsActive() || instances > 0) {
                throw new WorkflowException("Workflow version " + workflow.getId() + " is active or has instances");
            }
            List<?> actionLists = session.createQuery("select a.workflowActionList from WorkflowStateAction a where a.workflowState.workflow.id = :id")
                    .setParameter("id", workflow.getId()).list();
            for (String hql : new String[] {
                    "from WorkflowAliTarget where workflowActionListItem.workflowActionList.id in"
                            + " (select a.workflowActionList.id from WorkflowStateAction a where a.workflowState.workflow.id = :id)",
                    "from WorkflowActionListItem where workflowActionList.id in"
                            + " (select a.workflowActionList.id from WorkflowStateAction a where a.workflowState.workflow.id = :id)",
                    "from WorkflowStateActionAcl where workflowStateAction.workflowState.workflow.id = :id",
                    "from WorkflowStateAction where workflowState.workflow.id = :id",
                    "from WorkflowState where workflow.id = :id",
                    "from WorkflowUserProfile where workflow.id = :id"}) {
                for (Object record : session.createQuery(hql).setParameter("id", workflow.getId()).list()) {
                    session.delete(record);
                }
            }
            for (Object actionList : actionLists) {
                session.delete(actionList);
            }
            session.delete(session.get(Workflow.class, workflow.getId()));
            return null;
        });
        definitionsByRecordID.remove(workflow.getId());
    }
}
