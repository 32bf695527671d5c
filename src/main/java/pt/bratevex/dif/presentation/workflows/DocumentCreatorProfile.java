/*
 * Defines a workflow profile that matches only the user who created the document a workflow
 * instance refers to. The workflow instance's business ID is read as a numeric document ID, and
 * the document is fetched from the repository found in the IoC registry. Its creator ID is then
 * compared with the current user's ID. A match yields one profile-instance record built from the
 * user, and the list variant wraps that single result. Both validateProfile overloads return
 * false.
 */
package pt.bratevex.dif.presentation.workflows;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.ProfileDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowProfileInstanceInfo;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

public class DocumentCreatorProfile extends AbstractProfileDefinition {

    
    /**
     * Only the profile's display name is supplied; the other three superclass arguments are passed
     * as null.
     */
    public DocumentCreatorProfile() {
        super("Document Creator user", null, null, null);
    }

    /* (non-Javadoc)
     * @see pt.bratevex.dif.workflow.definition.AbstractProfileDefinition#getBusinessID(pt.bratevex.dif.workflow.WorkflowAPIInstance, pt.bratevex.dif.workflow.WorkflowExecutionContext, pt.bratevex.dif.workflow.definition.ProfileDefinition)
     */
    public String getBusinessID(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, ProfileDefinition profile) {
        //just return the current user ID
        return workflowContext.getUserID();
    }

    /**
     * Returns null in three cases: a blank business ID, one that is not a number, or a repository
     * failure. For example, a business ID of "42" fetches document 42L, while "abc" throws
     * NumberFormatException, prints its stack trace and falls through to null.
     */
    DocumentRepositoryEntry getDocument(WorkflowAPIInstance workflowAPIInstance) {
        String documentID = workflowAPIInstance.getWorkflowInstanceRecord().getBusinessId();

        if (StringUtils.isNotBlank(documentID)) {
            try {
                // The repository is looked up from the global registry on every call rather than
                // being held in a field.
                IDocumentRepositoryManager repository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);                
                DocumentRepositoryEntry document = repository.getDocument(Long.parseLong(documentID), true);                
                return document;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (DocumentRepositoryException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    
    /* (non-Javadoc)
     * @see pt.bratevex.dif.workflow.definition.AbstractProfileDefinition#getInstanceInfo(pt.bratevex.dif.workflow.WorkflowAPIInstance, pt.bratevex.dif.workflow.WorkflowExecutionContext, pt.bratevex.dif.workflow.definition.ProfileDefinition)
     */
    public WorkflowProfileInstanceInfo<? extends IBeanAttributes> getInstanceInfo(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, ProfileDefinition profile) {
       
        // The user is read once here and reused for the ID and e-mail below. When the context has
        // no user, the method returns null without touching the repository.
        IDIFUser user = workflowContext.getUser();
        
        if (workflowContext.getUser() != null) {
            DocumentRepositoryEntry document = getDocument(workflowAPIInstance);
            // Matching needs both a fetched document and an exact equals between the IDs: user
            // "u1" against creator "u1" matches, while "u1" against "U1" does not and yields null.
            if (document != null && user.getID().equals(document.getCreatorID())) {
                // The record wraps the whole user object as the business profile instance. It
                // takes the ID and e-mail from that same user and flags that a real user is
                // attached.
                WorkflowProfileInstanceInfo<BeanAttributesWrapperForPojo> instance = new WorkflowProfileInstanceInfo<BeanAttributesWrapperForPojo>(profile);
                instance.setBusinessProfileInstance(new BeanAttributesWrapperForPojo(user));
                instance.setBusinessProfileInstanceID(user.getID());
                instance.setEmail(user.getEmail());
                instance.setHasUser(true);
                return instance;                
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see pt.bratevex.dif.workflow.definition.AbstractProfileDefinition#getInstancesInfo(pt.bratevex.dif.workflow.WorkflowAPIInstance, pt.bratevex.dif.workflow.WorkflowExecutionContext, pt.bratevex.dif.workflow.definition.ProfileDefinition)
     */
    public List<WorkflowProfileInstanceInfo<? extends IBeanAttributes>> getInstancesInfo(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, ProfileDefinition profile) {
        // The list holds at most one entry and is empty, never null, when getInstanceInfo finds no
        // matching creator.
        ArrayList<WorkflowProfileInstanceInfo<? extends IBeanAttributes>> results = new ArrayList<WorkflowProfileInstanceInfo<? extends IBeanAttributes>>();
        WorkflowProfileInstanceInfo<? extends IBeanAttributes> instance = getInstanceInfo(workflowAPIInstance, workflowContext, profile);
        
        if (instance != null) {
            results.add(instance);
        }
        return results;
    }

    /* (non-Javadoc)
     * @see pt.bratevex.dif.workflow.definition.ProfileDefinition#validateProfile(pt.bratevex.dif.workflow.WorkflowAPIInstance, pt.bratevex.dif.workflow.WorkflowExecutionContext)
     */
    public boolean validateProfile(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowExecutionContext) throws IdentityManagerException, DataSetException, WorkflowException {
        // Always reports the profile as invalid, whatever the workflow instance or context holds.
        return false;
    }

    /* (non-Javadoc)
     * @see pt.bratevex.dif.workflow.definition.ProfileDefinition#validateProfile(pt.bratevex.dif.workflow.WorkflowExecutionContext)
     */
    public boolean validateProfile(WorkflowExecutionContext workflowExecutionContext) throws IdentityManagerException, DataSetException, WorkflowException {
        // This context-only overload likewise returns false unconditionally.
        return false;
    }

}
