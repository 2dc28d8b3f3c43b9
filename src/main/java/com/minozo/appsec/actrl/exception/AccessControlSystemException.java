package com.minozo.appsec.actrl.exception;

/** Exception thrown when the access control system encounters an unrecoverable exception.
 *
 */
public class AccessControlSystemException extends Exception {
	/**
	 * Checked exception; callers must catch or declare it, unlike the authentication and
	 * authorization exceptions.
	 */
	private static final long serialVersionUID = 1120L;

	public AccessControlSystemException() {
	}

	public AccessControlSystemException(String message) {
		super(message);
	}

	public AccessControlSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public AccessControlSystemException(Throwable cause) {
		super(cause);
	}

}
