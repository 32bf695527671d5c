/*
 * Page where a logged-in user sees the complaints they created or reported. init warns anonymous
 * sessions and redirects them to the configured home stage. The "complaints" endpoint builds the
 * same grid as ComplaintsBO, but without the readonly column, restricted by an OR filter on the
 * current user, and with the actions field and inherited handlers in non-back-office mode (false).
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * The main page allowing user to identify complaints and view the status of complaints
 */

@SuppressWarnings("serial")
@StageDefinition(name = "Complaints list", service = "ComplaintsService")

@View(target = "internal/admin/ComplaintsList.jsp")

public class ComplaintsList extends AbstractComplaintStage {
	
	@OnAJAX("complaints")
    public IJSONResponse getComplaints() throws DataSetException, WorkflowException {

            JSONResponseDataSetGrid<Complaint> response = new JSONResponseDataSetGrid<>(Complaint.getDataSetInstance());
            response.setFields(Complaint.Fields.values());

            response.addField(Complaint.FK().complaintType().ID());
            response.addField(Complaint.FK().complaintType().DESCRIPTION());
            
            response.addField(Complaint.FK().complaintState().ID());
            response.addField(Complaint.FK().complaintState().DESCRIPTION());
            
            // False selects list-page behaviour for the row actions, in contrast to true in
            // ComplaintsBO.
            response.addCalculatedField("actions", new ComplaintActionsCalcField(context.getSession(), false));

            // we'll create the filter so that the user is either the creator or the reporter
            final String userID = context.getUserID();
            // A complaint is listed when either creatorUserId or reporterUserId equals the current
            // user. A complaint where the user is only the assignee is not shown here, while
            // ComplaintsBO lists every complaint.
            response.addFilterSet(ConditionOperator.OR)
                            .equals("creatorUserId", userID)
                            .equals("reporterUserId", userID);

            handleComplaintInsertInRequested(response);
            handleComplaintActions(response, false);
           
            response.setHandleRESTActions(true, true, true, true);
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
            return response;
    }
	
	/**
	 * Runs when the stage is initialised, guarding the page before any grid request.
	 */
	@Init
    public void init() {
        if (!context.getSession().isLogged()) {
            // The warning uses the inherited messages map; the redirect then sends the anonymous
            // user to the configured home stage.
            context.addResultMessage("warn", messages.get("invalidAccess"), messages.get("mustLoggin"));
            HTTPControllerConfiguration configuration = HTTPControllerConfiguration.getInstance();
            context.redirectTo(configuration.getHomeStageID());
        }
    }
	
}
