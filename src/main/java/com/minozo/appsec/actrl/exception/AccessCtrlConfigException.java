package com.minozo.appsec.actrl.exception;

/** Exception thrown by the access control layer when an invalid
 *  configuration file or System property is used to initialize the library.
 *   
 *
 */

public class AccessCtrlConfigException extends Exception {
	/**
	 * Checked exception, so initialization callers must catch or declare it.
	 */
	private static final long serialVersionUID = 1110L;

	public AccessCtrlConfigException() {
	}

	public AccessCtrlConfigException(String message) {
		super(message);
	}

	public AccessCtrlConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public AccessCtrlConfigException(Throwable cause) {
		super(cause);
	}

}
