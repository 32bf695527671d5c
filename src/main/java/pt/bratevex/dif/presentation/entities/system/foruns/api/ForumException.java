/*
 * Forum-specific error built on DIFException, either wrapping an underlying cause or carrying a
 * message.
 */
package pt.bratevex.dif.presentation.entities.system.foruns.api;

import pt.bratevex.dif.exception.DIFException;

public class ForumException extends DIFException {

	private static final long serialVersionUID = 6308245350967907822L;

	public ForumException(Throwable exception) {
		super(exception);
	}

	public ForumException(String reason) {
		super(reason);
	}

}
