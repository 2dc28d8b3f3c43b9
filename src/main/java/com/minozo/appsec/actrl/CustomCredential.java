package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidAuthenticationTypeException;
import com.minozo.appsec.actrl.exception.InvalidCredentialException;

/** 
 *  Used for custom authentication methods
 */
public class CustomCredential extends Credential {
	private static final long serialVersionUID = 10003L;
	private String authType = null;
	
	/**
	 * The credential is checked first, so an empty credential fails before authType is examined.
	 */
	public CustomCredential(String userName, String credential, String authType) throws InvalidCredentialException,
                                                                                        InvalidAuthenticationTypeException {
		super(userName, credential);
		validateAuthType(authType);
		this.authType = authType;
	}

    /** {@inheritDoc}
    * @see com.minozo.appsec.actrl.Credential#validateCredential(java.lang.Object)
    */
	@Override
	protected void validateCredential(Object credential) throws InvalidCredentialException {
		// Only an exact empty string is rejected; whitespace-only values pass.
		if(credential == null || "".equals((String) credential)){
			throw new InvalidCredentialException();
		}
	}

	/** Verify the authentication type is not null or empty
	 * 
	 * @param authType
	 * @throws InvalidAuthenticationTypeException 
	 */
	protected void validateAuthType(String authType) throws InvalidAuthenticationTypeException {
		// A whitespace-only authType is accepted.
		if(authType == null || "".equals(authType)){
			throw new InvalidAuthenticationTypeException();
		}
		
	}

	/** Returns the String password value.
	 * This method overrides super.
	 * 
	 * @return the credential
	 */
	@Override
	public Object getCredential() {    
		// The constructor admits only Strings, so the cast holds. The return type stays Object.
		return (String) super.getCredential();
	}
	
	/** Returns the authentication type.
	* 
	* @return the authentication type
	*/
	public String getAuthType(){    
	  return authType;
	}
	
}
