/* Stand-in for the framework's WorkflowUpdateDocumentActionCreationDate: the action class a state action names to update the document's creation date; kept in the definition, not run (nothing here runs actions). */
package pt.bratevex.dif.workflow.actions;

public class WorkflowUpdateDocumentActionCreationDate {
}
