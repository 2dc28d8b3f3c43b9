package com.minozo.appsec.actrl.exception;

/** Exception to be thrown from the access control layer when a user passes
 *  authentication but is not authorized to access the requested resource.
 *  
 *
 */
public class AuthorizationException extends SecurityException {
	/**
	 * Unchecked through SecurityException; declaring it in throws is optional.
	 */
	private static final long serialVersionUID = 1150L;

	public AuthorizationException() {
		super();
	}

	public AuthorizationException(String s) {
		super(s);
	}
	
	
}
