/* Stand-in for the framework's WorkflowGrantDocumentActionAccess: the action class a state action names to grant access to the document; kept in the definition, not run (nothing here runs actions). */
package pt.bratevex.dif.workflow.actions;

public class WorkflowGrantDocumentActionAccess {
}
