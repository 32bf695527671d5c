/* Stand-in for the framework's WorkflowGrantDocumentActionAccess: the item that lets the instance's document be viewed. */
package pt.bratevex.dif.workflow.actions;

import pt.bratevex.dif.documents.repository.DocumentRepositoryDBImpl;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;

public class WorkflowGrantDocumentActionAccess extends WorkflowDocumentAction {

    public String getName() {
        return "Grant document access";
    }

    public String getDescription() {
        return "Lets the document be viewed.";
    }

    protected void execute(DocumentRepositoryDBImpl repository, Long documentID) throws DocumentRepositoryException {
        repository.setViewable(documentID, true);
    }
}
