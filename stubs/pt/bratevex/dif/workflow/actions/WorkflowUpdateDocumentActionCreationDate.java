/* Stand-in for the framework's WorkflowUpdateDocumentActionCreationDate: the item that dates the instance's document now. */
package pt.bratevex.dif.workflow.actions;

import java.util.Date;

import pt.bratevex.dif.documents.repository.DocumentRepositoryDBImpl;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;

public class WorkflowUpdateDocumentActionCreationDate extends WorkflowDocumentAction {

    public String getName() {
        return "Update document creation date";
    }

    public String getDescription() {
        return "Sets the document's creation date to now.";
    }

    protected void execute(DocumentRepositoryDBImpl repository, Long documentID) throws DocumentRepositoryException {
        repository.setCreationDate(documentID, new Date());
    }
}
