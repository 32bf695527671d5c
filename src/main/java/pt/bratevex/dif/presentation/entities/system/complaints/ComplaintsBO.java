/*
 * Back-office complaints page. The "complaints" endpoint returns every complaint with its type and
 * state columns, a per-row readonly flag and an actions column. The "states" and "types" endpoints
 * return id-sorted grids of those lookup tables with REST handling enabled. Complaint insertion
 * and action handling are delegated to the inherited AbstractComplaintStage helpers, called here
 * with true where ComplaintsList passes false.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.dem.managers.impl.model.data.ComplaintState;
import pt.bratevex.dif.dem.managers.impl.model.data.ComplaintType;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * Back office page allowing user to manage complaints and their processing
 */

@SuppressWarnings("serial")
@StageDefinition(name = "Complaints backoffice", service = "ComplaintsBOService")

@View(target = "internal/admin/ComplaintsBO.jsp")
@Callback
public class ComplaintsBO extends AbstractComplaintStage {

	@OnAJAX("complaints")
    public IJSONResponse getComplaints() throws DataSetException, WorkflowException {

            // Held in a final local so the readonly lambda below can capture it.
            final String userID = context.getUserID();
            JSONResponseDataSetGrid<Complaint> response = new JSONResponseDataSetGrid<>(Complaint.getDataSetInstance());
            // Base complaint fields come first; the joined type and state id/description columns
            // are appended after them.
            response.setFields(Complaint.Fields.values());

            response.addField(Complaint.FK().complaintType().ID());
            response.addField(Complaint.FK().complaintType().DESCRIPTION());
            
            response.addField(Complaint.FK().complaintState().ID());
            response.addField(Complaint.FK().complaintState().DESCRIPTION());
         
            // The result is "true" unless the current user is the complaint's reporter, creator or
            // assignee. For example, user "u1" as reporter gets "false" and may edit; an unrelated
            // user gets "true".
            response.addCalculatedFieldSimplified("readonly", field -> {
                    Complaint complaint = (Complaint) field;
                    return Boolean.toString(!userID.equals(complaint.getReporterUserId()) && !userID.equals(complaint.getCreatorUserId()) &&
                            !userID.equals(complaint.getAssignmentUserId()));
            });
            // The true flag selects back-office behaviour in the actions calculated field, as
            // opposed to false on the list page.
            response.addCalculatedField("actions", new ComplaintActionsCalcField(context.getSession(), true));
            // The inherited handlers see the request before grid REST handling is enabled below.
            handleComplaintInsertInRequested(response);
            handleComplaintActions(response, true);
           
            response.setHandleRESTActions(true, true, true, true);
            // Newest complaints first, by descending id.
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
            return response;
    }
	
	
   /**
     * The list with the Complaint States
     * 
     * @return the JSON response with the complaint states
     */
    @OnAJAX("states")
    public IJSONResponse getStates() {
        JSONResponseDataSetGrid<ComplaintState> response = new JSONResponseDataSetGrid<ComplaintState>(ComplaintState.getDataSetInstance());
        response.setFields(ComplaintState.Fields.values());
        // Same four REST handling flags as the complaints grid, so state rows are maintained from
        // this page.
        response.setHandleRESTActions(true, true, true, true);
        response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));
        return response;
    }

    /**
     * The list with the Complaint Types
     * 
     * @return the JSON response with the complaint types
     */
    @OnAJAX("types")
    public IJSONResponse getTypes() {
        JSONResponseDataSetGrid<ComplaintType> response = new JSONResponseDataSetGrid<ComplaintType>(ComplaintType.getDataSetInstance());
        response.setFields(ComplaintType.Fields.values());
        // Types get the same editable, id-ascending grid as states.
        response.setHandleRESTActions(true, true, true, true);
        response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));
        return response;
    }
	
}
