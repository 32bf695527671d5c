/*
 * Forum member roles, each mapped to a one-letter storage code.
 */
package pt.bratevex.dif.presentation.entities.system.foruns.api;

public enum ForumRoles {

	USER,
	ADMIN,
	MODERATOR;
	
	public String toDb() {
		switch (this) {
		case ADMIN:
			return "A";
		case MODERATOR:
			return "M";
		case USER:
			return "U";
		}
		// Null is returned only for a constant missing from the switch.
		return null;
	}
	
}
