/*
 * Signals a complaint failure with a message; ComplaintViewer throws it when access is refused.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import pt.bratevex.dif.exception.DIFException;

public class ComplaintException extends DIFException {

	private static final long	serialVersionUID	= 7993462820264913436L;

	public ComplaintException(String reason) {
		super(reason);
	}

}
