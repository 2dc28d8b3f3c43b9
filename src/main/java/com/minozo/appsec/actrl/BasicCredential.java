package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

/**
 * The Credential object for a User identified by a password.
 *
 *
 */
public class BasicCredential extends Credential{

	/**
	 * The static UID for this class for serialization
	 */
	private static final long serialVersionUID = 10001L;

	public BasicCredential(String id, String password) throws InvalidCredentialException
	{
		super(id, password);
	}

	
	public Object getCredential()  {
		// The cast fails with ClassCastException if the stored credential is not a String.
		return (String) super.getCredential();
	}

	

	public void validateCredential (Object cred) throws InvalidCredentialException
	{
		
		// Rejects null and the empty string; a non-String argument throws ClassCastException.
		if (cred == null || "".equals((String)cred))
			throw new InvalidCredentialException();
	}

	
}
