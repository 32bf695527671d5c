/*
 * Maps complaint states to their database ids, 1 to 4 in declaration order, and tests a
 * complaint's state id against them.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;

public enum ComplaintStates {
	PENDING, IN_PROGRESS, FINISHED, CANCELED;
	
	public boolean is(Complaint complaint) {
		// Long.equals is used, so a null state id matches no state.
		return toDb().equals(complaint.getComplaintStateId());
	}

	public Long toDb() {
		switch (this) {
			case PENDING:
				return 1L;
			case IN_PROGRESS:
				return 2L;
			case FINISHED:
				return 3L;
			case CANCELED:
				return 4L;
			default:
				return null;
		}

	}
}
