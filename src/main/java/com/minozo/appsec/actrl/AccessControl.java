package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;
import com.minozo.appsec.actrl.exception.InvalidAuthenticationTypeException;
import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.util.Hashtable;

/**
 * BaseStandard Interfce for a class that controls the acess of Users to information based on what
 * groups that they belong to.
 */

public interface AccessControl {
	/**
	 * Authenticate the Credential object, <code>cred</code>.
	 * Return a token if successful. The token has two possible vaules.
	 * A token is returned only if it is successfully authenticated or dummy AuthToken when token is not enabled
	 * In any case it generates an AuthenticationException when it fails.
	 * @param cred  a Credential object which contains the identifier and the password in a Java object.
	 *              Note that if an application wants to store it in the encrypted form, the password 
	 *              should be encrypted before it is put into the Credential object.
	 *              The identifier is in clear text.
	 * @return The token
	 */
	
	public CTAuthToken authenticate(Credential cred)
			throws AuthenticationException, AccessControlSystemException, InvalidCredentialException, InvalidAuthenticationTypeException ;
	/** 
	 * This method does authentication of the Credential object <code>cred</code> and checks if the user has access
	 * to the specified resource, <code>req</code>. It will generate an Authentication Exception 
	 * if authentication fails, or An Authorization Exception if authorization fails else it returns a token.
	 *
	 * @param cred : The Credential object represents the identifier and the password.
	 * @param req    : The Resource identifying the specific resource to be checked.
	 * @return The token
	 */
	public CTAuthToken authorize(Credential cred, Resource req)
		throws AuthenticationException,AccessControlSystemException,
				InvalidCredentialException,AuthorizationException;

        /**
	 * This method does a simple authorization check to see if the user is allowed to access this resource.  
	 * It does not return any security token to the caller.
	 * @param userID: The userID to do authorization for.
	 * @param req    : The Resource identifying the specific resource to be checked.
	 */

	public void testAuthorize(String userID, Resource req)
	    throws AuthenticationException,AccessControlSystemException,
	    	AuthorizationException;


	/**
	 * Return if the user is in the sepecified group, at the present moment.
	 *
	 * @param identifier The account name of the user.
	 * @param groupName  The group name.
	 */
	public boolean isUserInGroup(
		String identifier,
		String groupName)
		throws AccessControlSystemException;

	/**
	 * Return a list of all the group names that the user is currently in.
	 *
	 * @param identifier The account name of the user.
	 */
	public String[] getGroups(String identifier)
			throws AccessControlSystemException;

	/**
	 * Retrieve the values of the named attributes. The paramter <I>userProperties</I> is an array
	 * of String objects in which each object represents an attribute name.
	 *
	 * @param identifier The account name of the user.
	 * @param userProperties An array of property names.
	 */
	public Hashtable getUserProperties(
		String identifier,
		String[] userProperties)
		throws AccessControlSystemException;

	/**
	 * Enable/disable token.
	 */
	public void setTokenEnabled(boolean enabled);
	/**
	 *  returns true/false.
	 */
	public boolean isTokenEnabled(); 
}
