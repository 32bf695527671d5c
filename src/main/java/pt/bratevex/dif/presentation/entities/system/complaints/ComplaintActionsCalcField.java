/*
 * Builds the action links shown in each complaint row of a grid. Each link calls doAction with one
 * of the codes that AbstractComplaintStage.handleComplaintActions processes: T to take, C to
 * cancel, S to solve. The session's language and user id are captured at construction, and the
 * link texts are fetched for each row from the ComplaintsService messages.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class ComplaintActionsCalcField extends AbstractActionCalcField {

	private final String		language;
	private final String		userID;
	private boolean				isBOMode;


	public ComplaintActionsCalcField(IDIFSession session, boolean isBOMode) {
		this.isBOMode = isBOMode;
		this.language = session.getLanguage();
		this.userID = session.getUser().getID();
	}

	/**
	 * Finished or cancelled complaints get an empty list.
	 */
	protected List<String> getActions(Object record) throws ConfigurationException {
		Map<String, String> messages = ComplaintsService.getMessages(language);
		Complaint complaint = (Complaint) record;
		List<String> list = new ArrayList<String>();
		boolean isRequester = userID.equals(complaint.getCreatorUserId());
		boolean isAssigned = userID.equals(complaint.getAssignmentUserId());

		// For a pending complaint, BO mode adds the take link and the requester gets the cancel
		// link.
		if (ComplaintStates.PENDING.is(complaint)) {
			if (isBOMode)
				list.add(TagLibUtils.getLink("doAction('T');", null, messages.get("assignar"), messages.get("assignar"), null, null, true));
			if (isRequester)
				list.add(TagLibUtils.getLink("doAction('C');", null, messages.get("cancel"), messages.get("cancel"), null, null, true));
		}
		else
			if (ComplaintStates.IN_PROGRESS.is(complaint)) {
				// While in progress, take is offered to BO users who are not already assigned, and
				// cancel and solve go to the requester or the assignee.
				if (isBOMode && !isAssigned)
					list.add(TagLibUtils.getLink("doAction('T');", null, messages.get("assignar"), messages.get("assignar"), null, null, true));
				if (isRequester || isAssigned) {
					list.add(TagLibUtils.getLink("doAction('C');", null, messages.get("cancel"), messages.get("cancel"), null, null, true));
					list.add(TagLibUtils.getLink("doAction('S');", null, messages.get("resolver"), messages.get("resolver"), null, null, true));
				}
			}

		return list;
	}

	public int getTotalVisibleActions(Object record) {
		// Fixed at 3, the most links getActions can return for one record: take, cancel and solve
		// for an in-progress complaint.
		return 3;
	}

}
