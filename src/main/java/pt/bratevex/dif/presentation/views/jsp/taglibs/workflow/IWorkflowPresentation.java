package pt.bratevex.dif.presentation.views.jsp.taglibs.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.definitions.SummaryItemDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractInnerDIFTag;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * A workflow that gives the views its own presentation of its instances.
 */
public interface IWorkflowPresentation {

    /**
     * @param workflowAPIInstance the workflow instance
     * @param tag                 the tag that renders the summary
     * @return the rows of the instance's summary
     */
    public List<SummaryItemDefinition> getInstanceSummaryDetails(WorkflowAPIInstance workflowAPIInstance, AbstractInnerDIFTag tag)
            throws DataSetException, WorkflowException;

    /**
     * @return whether users may add messages to the instance's message board
     */
    default boolean isMessageBoardAllowMessaging(WorkflowAPIInstance workflowAPIInstance, IDIFContext context) {
        return true;
    }

    /**
     * @return whether the message board is shown large, to the right of the instance
     */
    default boolean isMessageBoardLargeView(WorkflowAPIInstance workflowAPIInstance, IDIFContext context) {
        return false;
    }

    /**
     * @param details the rows as title to value, in their order
     * @return the rows as summary items, in the same order
     */
    default List<SummaryItemDefinition> mapToSummaryDetails(Map<String, String> details) {
        List<SummaryItemDefinition> result = new ArrayList<SummaryItemDefinition>();

        for (Map.Entry<String, String> detail : details.entrySet()) {
            result.add(new SummaryItemDefinition(detail.getKey(), detail.getValue()));
        }

        return result;
    }
}
