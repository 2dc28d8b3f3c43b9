/*
 * Turns the result map returned by an access-control check into either a normal return or an
 * exception, so callers only need to catch failures. The single static method reads one result
 * code from the map, logs allow codes at debug level and returns. Each deny code is logged at warn
 * level and raised as an exception whose type depends on the kind of failure. Credential and
 * lockout problems raise AuthenticationException, and entitlement or resource denials raise
 * AuthorizationException. Property codes raise java.security.AccessControlException, while custom
 * failures and unrecognized codes raise AccessControlSystemException.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;
import com.minozo.appsec.util.AppSecLogger;

import java.security.AccessControlException;
import java.util.Map;

/** Helper object for centralizing return result handling 
 * 
 *
 */
public class CTResultHelper  {
	
	//***** Constants **********************************************
	private static final String CUSTOM_FAILURE_REASON = "CUSTOM_FAILURE_REASON";
	/**
	 * Message texts appended to the "(user, resource)" header, both in the log entry and in the
	 * thrown message. Each is chosen by the result code of the same name in the if-chain below.
	 * CUSTOM_FAILURE_REASON above is a map key, not a message.
	 */
	private static final String ACCESS_DENIED =	"Access Denied."; 
	private static final String ADMIN_LOCKOUT = "Access Locked Out.";
	private static final String CACHED_DENY = "Cached Access Deny.";
	private static final String EXPIRED_CREDENTIAL ="Expired credentials.";
	private static final String GROUP_ENTITLEMENT_DENY ="Access was denied due to a group-level explicit entitlement.";
	private static final String INVALID_PASSWORD ="Invalid user name or password";
	private static final String NO_ENTITLEMENT_DENY ="Access Denied to resource.";
	private static final String PASSIVE_DENY ="Access was denied because the resource lacking explicit entitlement.";
	private static final String REALM_ENTITLEMENT_DENY ="Access was denied due to a realm-level explicit entitlement.";
	private static final String SMART_RULE_DENY ="Access denied due to smart rule entitlement.";
	private static final String UNKNOWN_USER ="Invalid user name or password.";
	private static final String UNKNOWN_RESOURCE ="Unknown Resource";
	private static final String USER_ENTITLEMENT_DENY ="Access to resource denied";
	private static final String PROPERTY_READ_FAILED = "Failed to retrieve property for unknown reasons.";
	private static final String PROPERTY_NOT_FOUND = "The specified property that does not correspond to any exportable property.";

	//***** Variables **********************************************
	  private static AppSecLogger logger = AppSecLogger.getLogger(CTResultHelper.class);

	
    /** Verify the results map from CT     
     * 
     * @param authResultMap
     * @param userId
     * @param resource
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws AccessControlSystemException
     */
    protected static void verifyResultMap(Map authResultMap, String userId, String resource) throws AuthenticationException, AuthorizationException, AccessControlSystemException{
    	
    	// Prefix shared by most log entries and exception messages. For example, userId "u1" and
    	// resource "/app" give "For (u1, /app) : ", and a null argument prints as "null".
    	String msgHeader = new StringBuilder("For (").append(userId)
    	                                             .append(", ")
    	                                             .append(resource)
    	                                             .append(") : ").toString();
    	
    	// A non-null authentication result takes precedence, and the authorization key is only
    	// consulted when it is absent or null. A non-String value makes the cast throw
    	// ClassCastException. If both keys are missing, authResult stays null and falls through to
    	// the final else branch.
    	String authResult = (String) authResultMap.get("AUTHENTICATION_RESULT");
    	if(authResult == null) authResult = (String) authResultMap.get("AUTHORIZATION_RESULT");
    	
    	// Successful Result
  		if ("VALID_USER".equals(authResult) || 
    			"USER_ENTITLEMENT_ALLOW".equals(authResult) || 
  			    "GROUP_ENTITLEMENT_ALLOW".equals(authResult) ||
  			    "REALM_ENTITLEMENT_ALLOW".equals(authResult) ||
  			    "SMART_RULE_ALLOW".equals(authResult) ||
  			    "PASSIVE_ALLOW".equals(authResult)  || 
    			"CACHED_ALLOW".equals(authResult)  || 
    			"UNPROTECTED_RESOURCE".equals(authResult) ||
    			"PROPERTY_READ_SUCCEEDED".equals(authResult)){

    		// Allowed outcomes are logged at debug level only, so successful checks leave no trace
    		// at warn or error level.
    		logger.debug(msgHeader + authResult);
    		return;
    	} 
    	
    	// Unsuccessful result
    	if("ACCESS_DENIED".equals(authResult)){
			logger.warn(msgHeader + ACCESS_DENIED);
			throw new AuthorizationException(msgHeader + ACCESS_DENIED);
				 				 
		} else if("ADMIN_LOCKOUT".equals(authResult)){
			logger.warn(msgHeader + ADMIN_LOCKOUT);
			// Unlike the other branches, this message omits the user and resource header, so the
			// caller receives only generic lockout text. The header still appears in the warn log
			// entry above.
			throw new AuthenticationException("Your access has been locked, " + " try again later or contact your web Administrator");
    	} else if("CACHED_DENY".equals(authResult)){
			logger.warn(msgHeader + CACHED_DENY);
			throw new AuthorizationException(msgHeader + CACHED_DENY);
			
		} else if("EXPIRED_PASSWORD".equals(authResult)){
			logger.warn(msgHeader + EXPIRED_CREDENTIAL);
			throw new AuthenticationException(msgHeader +EXPIRED_CREDENTIAL);
			
		} else if("GROUP_ENTITLEMENT_DENY".equals(authResult)){
			logger.warn(msgHeader + GROUP_ENTITLEMENT_DENY);
			throw new AuthorizationException(msgHeader + GROUP_ENTITLEMENT_DENY);
			
		} else if("INVALID_PASSWORD".equals(authResult)){
			logger.warn(msgHeader + INVALID_PASSWORD);
			throw new AuthenticationException(msgHeader + INVALID_PASSWORD);
			
		} else if("NO_ENTITLEMENT_DENY".equals(authResult)){
				logger.warn(msgHeader +NO_ENTITLEMENT_DENY);
				throw new AuthorizationException(msgHeader +NO_ENTITLEMENT_DENY);
		
		} else if("PASSIVE_DENY".equals(authResult)){
			logger.warn(msgHeader + PASSIVE_DENY);
			throw new AuthorizationException(msgHeader + PASSIVE_DENY);
				
		} else if("REALM_ENTITLEMENT_DENY".equals(authResult)){
			logger.warn(msgHeader + REALM_ENTITLEMENT_DENY);
			throw new AuthorizationException(msgHeader + REALM_ENTITLEMENT_DENY);
		
		} else if("SMART_RULE_DENY".equals(authResult)){
			logger.warn(msgHeader + SMART_RULE_DENY);
			throw new AuthorizationException(msgHeader + SMART_RULE_DENY);
			
		} else if("UNKNOWN_USER".equals(authResult)){
			logger.warn(msgHeader + UNKNOWN_USER);
			throw new AuthenticationException(msgHeader + UNKNOWN_USER);
			
		} else if("UNKNOWN_RESOURCE".equals(authResult)){
			logger.warn(msgHeader + UNKNOWN_RESOURCE);
			throw new AuthorizationException(msgHeader + UNKNOWN_RESOURCE);
			
		} else if("USER_ENTITLEMENT_DENY".equals(authResult)){
			logger.warn(msgHeader + USER_ENTITLEMENT_DENY);
			throw new AuthorizationException(msgHeader + USER_ENTITLEMENT_DENY);

		} else if("PROPERTY_READ_FAILED".equals(authResult)){
			logger.warn(msgHeader + PROPERTY_READ_FAILED);
			// java.security.AccessControlException is unchecked, which is why it can be thrown
			// here without appearing in the method's throws clause.
			throw new AccessControlException(msgHeader + PROPERTY_READ_FAILED);

		} else if("PROPERTY_NOT_FOUND".equals(authResult)){
			logger.warn(msgHeader + PROPERTY_NOT_FOUND);
			throw new AccessControlException(msgHeader + PROPERTY_NOT_FOUND);
			
			// Custom authentication errors
		} else if("CUSTOM_AUTH_FAILED".equals(authResult)){
			// The reason is read from the same map under the CUSTOM_FAILURE_REASON key. If that
			// key is absent, the message contains "Failure reason = null".
			String failureReason = (String) authResultMap.get(CUSTOM_FAILURE_REASON);
			String errMessage = new StringBuilder("Custom Authentication Error for user ").append(userId)
			                                                                               .append(". Result code = ").append(authResult)
			                                                                               .append(", Failure reason = ").append(failureReason).toString();
			// Custom failures are logged at error level rather than warn, since they are raised as
			// system exceptions rather than ordinary denials.
			logger.error(errMessage);
			throw new AccessControlSystemException(errMessage);
			
		
		} else {
			// Reached for any code not matched above, including a null code from a map with
			// neither result key. The string literals are compared first, so a null code never
			// causes a NullPointerException in the chain.
			logger.error("Unexpected Result Code. ResultCode = " + authResult);
			throw new AccessControlSystemException("Unexpected Result Code,  Contact Application Security Team. ResultCode = " + authResult);
		
		}	
		
		
    }

}
