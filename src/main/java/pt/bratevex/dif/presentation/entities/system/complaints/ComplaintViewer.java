/*
 * Stage that shows one complaint to a logged user who created it, reported it or is assigned to
 * it. getComplaint loads the complaint once by the request id, with its type and state joined, and
 * caches it. It throws ComplaintException when the user is not logged in or has no relation to the
 * complaint. init calls it first and, on failure, redirects to the home stage with a warning.
 * execute then publishes the creator's name and email as stage results and appends the complaint
 * id to the title message.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.utils.common.StringUtils;

/**
 * Este stage apenas permite visualizar uma Queixa
 * 
 */
@StageDefinition(name = "Complaint viewer", service = "ComplaintsService")
@View(target = "internal/admin/ComplaintViewer.jsp")
public class ComplaintViewer extends AbstractComplaintStage {

	/**
	 * Taken from the request; without it getComplaint throws with the noAccess message.
	 */
	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	protected Long		id;

	/**
	 * Set only after the access check passes, so a cached complaint is one the current user may
	 * see.
	 */
	private Complaint	complaintCache;

	@Execute
	public void execute() throws ComplaintException, IdentityManagerException, DataSetException {
		if (getComplaint() != null) {
			IIdentityManager identity = DIFIoCRegistry.get(IIdentityManager.class);
			// The creator is looked up through the identity manager; when the user is unknown, the
			// raw user id is shown as the name and n/a as the email.
			IDIFUser user = identity.getUser(getComplaint().getCreatorUserId());
			if (user == null) {
				context.addStageResult("reclamanteNome", getComplaint().getCreatorUserId());
				context.addStageResult("reclamanteEmail", "n/a");
			}
			else {
				// nvl falls back to the user id when the name is null.
				context.addStageResult("reclamanteNome", StringUtils.nvl(user.getName(), user.getID()));
				context.addStageResult("reclamanteEmail", user.getEmail());
			}
		}
		// For a complaint with id 42, the title becomes the stored title followed by " #42".
		messages.put("title", messages.get("title") + " #" + getComplaint().getId());
	}

	public Complaint getComplaint() throws ComplaintException, DataSetException {
		if (complaintCache == null)
			if (id != null) {
				// A user who is not logged in gets invalidAccess, while a loaded but unrelated
				// complaint falls through to noAccess below.
				if (!context.getSession().isLogged())
					throw new ComplaintException(messages.get("invalidAccess"));
				Complaint tempComplaint = Complaint.getDataSetInstance().query().equals("id", id.toString()).addJoin(Complaint.FK().complaintType(), JoinType.NORMAL)
						.addJoin(Complaint.FK().complaintState(), JoinType.NORMAL).singleValue();
				if (tempComplaint != null) {
					String user = context.getUserID();
					if (user.equals(tempComplaint.getCreatorUserId()) || user.equals(tempComplaint.getReporterUserId()) || user.equals(tempComplaint.getAssignmentUserId()))
						complaintCache = tempComplaint;
				}
			}
		if (complaintCache == null)
			throw new ComplaintException(messages.get("noAccess"));
		return complaintCache;
	}

	@Init
	public void init() {
		try {
			getComplaint();
		}
		catch (ComplaintException | DataSetException e) {
			// Both exception kinds end the same way: a warning carrying the exception message,
			// then a redirect to the home stage.
			context.addResultMessage("warn", messages.get("invalidAccess"), e.getMessage(), true);
			context.redirectTo(HTTPControllerConfiguration.getInstance().getHomeStageID());
		}
	}
}
