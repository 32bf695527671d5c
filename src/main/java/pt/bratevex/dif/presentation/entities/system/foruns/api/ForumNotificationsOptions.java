/*
 * Forum notification frequencies, each mapped to a one-letter storage code by toDb.
 */
package pt.bratevex.dif.presentation.entities.system.foruns.api;

public enum ForumNotificationsOptions {
	
	WEEK_DIGEST,
	DAY_DIGEST,
	ALL_MESSAGES;
	
	public String toDb() {
		switch (this) {
		case DAY_DIGEST:
			return "D";
		case WEEK_DIGEST:
			return "W";
		case ALL_MESSAGES:
			return "A";
		}
		// Reached only by a constant that has no case above, which then maps to null.
		return null;
	}

}
