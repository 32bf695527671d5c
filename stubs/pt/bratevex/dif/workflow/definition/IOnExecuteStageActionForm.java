/* Stand-in for the framework's IOnExecuteStageActionForm: what a state action opens when a user runs it (a stage, or a dynamic form). */
package pt.bratevex.dif.workflow.definition;

public interface IOnExecuteStageActionForm {

    boolean getIsDynamicForm();
}
