package com.minozo.appsec.actrl.exception;

/** Exception thrown when a user fails authentication. This is thrown mostly
 *  when the credential is incorrect or the user is not allowed to access the
 *  related authentication target. For instance, this could be thrown in the 
 *  access control system because a user has reached the maximum number of 
 *  failed authentications for the related authentication target or access
 *  rule window.
 *  
 */
public class AuthenticationException extends SecurityException {
	/**
	 * Extends SecurityException, so it is unchecked, and no constructor keeps a cause.
	 */
	private static final long serialVersionUID = 1140L;

	public AuthenticationException() {
		super();
	}
	
	public AuthenticationException(String s) {
		super(s);
	}


}
