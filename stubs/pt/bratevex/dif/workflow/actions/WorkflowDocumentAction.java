/* Part of the stand-in for the framework's document workflow actions: the document an instance is about (its business ID) in the database document repository. */
package pt.bratevex.dif.workflow.actions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.documents.repository.DocumentRepositoryDBImpl;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.NumericUtils;

abstract class WorkflowDocumentAction implements IWorkflowAction {

    public Map<String, WorkflowParameterDefinition> getWorkflowParameterDefinition() {
        return new HashMap<>();
    }

    /** Does the work on the repository's document with this ID. */
    protected abstract void execute(DocumentRepositoryDBImpl repository, Long documentID) throws DocumentRepositoryException;

    public void execute(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, WorkflowActionListItem item) throws WorkflowException {
        IDocumentRepositoryManager repository = DIFIoCRegistry.get(IDocumentRepositoryManager.class);
        Long documentID = NumericUtils.toLong(workflowAPIInstance.getBusinessID());
        if (!(repository instanceof DocumentRepositoryDBImpl) || documentID == null) {
            throw new WorkflowException("Instance " + workflowAPIInstance.getWorkflowInstanceID() + " is not about a document of the database repository");
        }
        try {
            execute((DocumentRepositoryDBImpl) repository, documentID);
        } catch (DocumentRepositoryException e) {
            throw new WorkflowException(e.getMessage(), e);
        }
    }
}
