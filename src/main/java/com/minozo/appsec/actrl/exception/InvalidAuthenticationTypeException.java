package com.minozo.appsec.actrl.exception;

/** Exception thrown when a custom credential is given a null or empty
 *  authentication type.
 *
 */
public class InvalidAuthenticationTypeException extends Exception {
	/**
	 * Checked exception; callers building custom credentials must catch or declare it.
	 */
	private static final long serialVersionUID = 1160L;

	public InvalidAuthenticationTypeException() {
	}

}
