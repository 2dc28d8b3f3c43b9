package com.minozo.appsec.actrl.exception;

/** Exception thrown when a credential is null, empty or otherwise unusable,
 *  or when a token cannot be validated.
 *
 */
public class InvalidCredentialException extends Exception {
	/**
	 * Checked exception; callers building credentials must catch or declare it.
	 */
	private static final long serialVersionUID = 1130L;

	public InvalidCredentialException() {
	}

	public InvalidCredentialException(String message) {
		super(message);
	}

	public InvalidCredentialException(String message, Throwable cause) {
		super(message, cause);
	}

}
