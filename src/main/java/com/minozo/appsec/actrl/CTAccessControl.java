/*
 * Wraps a ClearTrust RuntimeAPI connection so that callers can authenticate credentials, authorize
 * them against application functions or web resources, and look up group membership, user
 * properties and groups. The constructor first loads the configuration for an environment and
 * application. It then builds dispatcher or server descriptors from the configured host list,
 * creates the RuntimeAPI and tries one login as a tracker user with a fixed wrong password. Each
 * public call turns its arguments into the string-keyed maps RuntimeAPI takes and converts
 * RuntimeAPIException and most other failures into AccessControlSystemException. The
 * configuration, host type and token flag are static, so every instance shares them; the token
 * flag decides whether authenticate and authorize return a CTAuthToken or null.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;
import com.minozo.appsec.actrl.exception.InvalidAuthenticationTypeException;
import com.minozo.appsec.actrl.exception.InvalidCredentialException;
import com.minozo.appsec.util.AppSecLogger;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sirrus.connect.ConnectionDescriptor;
import sirrus.runtime.APIFactory;
import sirrus.runtime.RuntimeAPI;
import sirrus.runtime.RuntimeAPIException;
import sirrus.runtime.ServerDescriptor;
import sirrus.runtime.TokenException;

/**
 * <pre>
 * Implementation of AccessControl using the ClearTrust (Sirrus) runtime API.
 * 
 * @see sirrus.runtime.ServerDescriptor
 * @see sirrus.connect.ConnectionDescriptor
 * </pre>
 */
public class CTAccessControl implements AccessControl
{

    /**
     * The tracker user name is built from this prefix, the library version and the application
     * name, so each application probes the servers under its own name.
     */
    private static final String TRACKER_PREFIX = "JavaCTRuntimeApiTracker-";
    private static final String TRACKER_VERSION = AccessControlInfo
            .getVersion();
    /**
     * Fixed password for the tracker login; initialize counts a rejected login as proof that the
     * servers answered.
     */
    private static final String TRACKER_WRONG_PASSWD = "tracker-wrong-passwd";
    /**
     * Ready-made property-name arrays whose type matches the userProperties argument of
     * getUserProperties.
     */
    public static final String[] PERSONAL_INFO_PROPERTIES = { "x-ctfirstname",
            "x-ctlastname", "x-ctemail", "telephonenumber" };
    public static final String[] GROUP_PROPERTY =
    { "x-ctallgroups" };
    public static final String[] MANAGER_PROPERTY =
    { "manager" };
    public static final String[] MANAGER_LIST_PROPERTY =
    { "x-managerlist" };

    private static AppSecLogger logger = AppSecLogger.getLogger(CTAccessControl.class);
    /**
     * Static, so each new instance replaces the configuration for all instances;
     * getConnectionDescriptors and getServerDescriptors read it, so initialize must assign it
     * before calling them.
     */
    private static AccessControlConfiguration accessControlConfiguration = null;
    /**
     * Static and false by default; setTokenEnabled on any instance changes token handling in
     * authenticate and authorize for every instance.
     */
    private static boolean tokenEnabled = false;
    /**
     * Static and overwritten by each initialize; "D" selects dispatcher-based creation and "A"
     * selects a direct server list.
     */
    private static String hostType = null;
    private String applName = null;

    /**
     * Set only by initialize; every RuntimeAPI call in this class goes through it.
     */
    private RuntimeAPI runtimeAPI = null;

    /**
     * Loads the configuration, creates runtimeAPI for the configured host type, then checks
     * connectivity by authenticating the tracker user; every failure path other than a refused
     * login ends in AccessControlSystemException.
     */
    private void initialize(String ctEnv, String appName)
            throws AccessCtrlConfigException, AccessControlSystemException
    {

        applName = appName;
        accessControlConfiguration = new AccessControlConfiguration(
                ctEnv, applName);

        // These options go to APIFactory at creation; each authenticate and authorize call sets
        // its own TOKENS_OPTION from isTokenEnabled.
        Map options = new HashMap();
        options.put("PROPERTIES_OPTION", "OFF");
        options.put("TOKENS_OPTION", "OFF");

        // Both descriptor sets are built whatever the host type, so configuration errors in either
        // one raise AccessCtrlConfigException before any connection is tried.
        ConnectionDescriptor[] dispatchers = getConnectionDescriptors();
        ArrayList authServers = getServerDescriptors();

        // The configured preference value is wrapped in a one-element array, which both factory
        // methods accept.
        String[] locationPrefList = new String[] { accessControlConfiguration
                .getPrefList() };
        hostType = accessControlConfiguration.getHostType();

        // check tracker, if the client was unable to connect to the cleartrust
        // proxy server
        String userName = new StringBuilder(TRACKER_PREFIX).append(
                TRACKER_VERSION).append("-").append(applName).toString();

        // Example tracker name: for application "payroll" the user is the prefix, the version, a
        // dash and "payroll".
        try
        {
            logger.debug(new StringBuilder(182).append(
                            "Creating the connection to the CT servers.  Host type is ")
                    .append(hostType).toString());

            // Any other host type leaves runtimeAPI null; the tracker login then fails inside
            // authenticateWithCredential, and construction ends with AccessControlSystemException.
            if (hostType.compareTo("D") == 0)
            {
                runtimeAPI = APIFactory.createFromServerDispatchers(
                        options, dispatchers, accessControlConfiguration
                                .getAuthServerTimeout(), true,
                        locationPrefList, accessControlConfiguration
                                .getRetryCount());
            }
            else if (hostType.compareTo("A") == 0)
            {
                runtimeAPI = APIFactory.createFromServerList(options,
                        authServers, true, accessControlConfiguration
                                .getRetryCount(), locationPrefList);
            }

            // The tracker login goes through the public authenticate path, so when tokens are
            // enabled it also asks for a token.
            BasicCredential cliCred = new BasicCredential(userName,
                    TRACKER_WRONG_PASSWD);
            authenticate(cliCred);

            logger.info(new StringBuilder(103).append(
                            "Connection to ClearTrust initialized; TRACKER set to \"").append(
                            userName).append("\"").toString());
        }
        catch (AuthenticationException authExc)
        {
            // we were able to connect
            logger.debug(new StringBuilder(81).append("authenticate of ")
                    .append(TRACKER_PREFIX).toString());
        }
        catch (InvalidCredentialException e)
        {
            // swallow this error
        }
        catch (RuntimeAPIException rtExc)
        {
            // Log the error
            logger.error("System Error initializing connection to ClearTrust.",
                    rtExc);
            throw new AccessControlSystemException(
                    "System Error initializing connection to ClearTrust.",
                    rtExc);
        }
        catch (Exception exc)
        {
            // got some other error
            logger.error("System Error initializing connection to ClearTrust.",
                    exc);
            throw new AccessControlSystemException(
                    "System Error initializing connection to ClearTrust. ", exc);

        }
    }

    /**
     * This is the only constructor available for this class.
     * 
     * @param ctEnv
     *            CT environment ("instance.env") passed to the access control configuration
     * @param appName
     *            name of the application
     * @throws AccessCtrlConfigException
     * @throws AccessControlSystemException
     */
    CTAccessControl(String ctEnv, String appName)
            throws AccessCtrlConfigException, AccessControlSystemException
    {
        // The constructor is package-private and does all of its work in initialize, so a returned
        // instance has passed the tracker check.
        initialize(ctEnv, appName);
    }

    /**
     * Authenticates a user..
     * 
     * @param credential
     *            Credential of the user
     * @return a <code>CTAuthToken</code> representing a SecToken, or
     *         null if tokens are not enabled.
     * 
     * @exception AuthenticationException
     * @exception InvalidCredentialException
     * @exception AccessControlSystemException
     * @exception InvalidAuthenticationTypeException
     * 
     * @see com.minozo.appsec.actrl.Credential
     */
    public CTAuthToken authenticate(Credential credential)
            throws AuthenticationException, AccessControlSystemException,
            InvalidCredentialException, InvalidAuthenticationTypeException
    {

        // Checks are done in this order: BasicCredential logs in with type SC_BASIC, CTAuthToken
        // is validated against the server, and CustomCredential supplies its own authentication
        // type; any other class raises AccessControlSystemException.
        if (credential instanceof BasicCredential)
        {
            return authenticateWithCredential(credential.getIdentifier(),
                    (String) credential.getCredential(), "SC_BASIC");

        }

        if (credential instanceof CTAuthToken)
        {
            // A token credential always returns a CTAuthToken, even when tokens are disabled,
            // because validateToken gives back a token to wrap.
            return authenticateWithToken((String) credential.getCredential());
        }

        if (credential instanceof CustomCredential)
        {
            return authenticateWithCredential(credential.getIdentifier(),
                    (String) credential.getCredential(),
                    ((CustomCredential) credential).getAuthType());
        }

        String msg = new StringBuilder(53).append(
                        "Credential class not implemented: ").append(
                        credential.getClass().getName()).toString();
        logger.error(msg);
        throw new AccessControlSystemException(msg);
    }

    /**
     * Validates the token, reads the user id from the token the server returns, and wraps both.
     * TokenException becomes InvalidCredentialException, and every other failure becomes
     * AccessControlSystemException.
     */
    private CTAuthToken authenticateWithToken(String token)
            throws AccessControlSystemException, InvalidCredentialException
    {
        try
        {
            // The returned token can differ from the one passed in, and the new CTAuthToken
            // carries the returned value.
            String updateToken = runtimeAPI.validateToken(token);
            logger.debug("Returned token from validateToken.");
            // Read from the updated token so the user id matches the token being returned; a
            // failure here is caught by the same handlers.
            String userId = getUseridFromToken(updateToken);
            return new CTAuthToken(userId, updateToken);
        }
        catch (TokenException tokenExc)
        {
            logger.error(new StringBuilder(8).append("Validating the token: ")
                    .append(tokenExc.getMessage()).toString());
            throw new InvalidCredentialException("Validating the token: ",
                    tokenExc);
        }
        catch (RuntimeAPIException rtExc)
        {
            // Log the error
            logger.error("Problem during authentication.", rtExc);
            throw new AccessControlSystemException(new StringBuilder(34).append(
                    "Problem during authentication. Error: ").append(
                    rtExc.getMessage()).toString());
        }
        catch (Exception exc)
        {
            // exception, we need to warn the client and stop the execution
            logger.error("System Error during authentication.", exc);
            throw new AccessControlSystemException(
                    "System Error during authentication.", exc);
        }
    }

    /**
     * Sends user id, authentication type and password to RuntimeAPI.authenticate, then checks the
     * result map. It returns a CTAuthToken only when tokens are enabled and the server supplied
     * one.
     */
    private CTAuthToken authenticateWithCredential(String userName,
            String password, String authType) throws AuthenticationException,
            AccessControlSystemException, InvalidCredentialException,
            InvalidAuthenticationTypeException
    {
        logger.debug(new StringBuilder(15).append("authenticate ").append(
                userName).toString());

        Map user = new HashMap();
        Map authResult = null;

        user.put("SC_USER_ID", userName);
        user.put("AUTHENTICATION_TYPE", authType);
        user.put("CREDENTIALS", password);
        // Requests a token in the result only when tokens are enabled.
        if (isTokenEnabled())
        {
            user.put("TOKENS_OPTION", "ON");
        }
        else
        {
            user.put("TOKENS_OPTION", "OFF");
        }
        try
        {
            authResult = runtimeAPI.authenticate(user);
        }
        catch (RuntimeAPIException rtExc)
        {
            // Log the error
            logger.error("Problem during authentication.", rtExc);
            throw new AccessControlSystemException(new StringBuilder(34).append(
                    "Problem during authentication. Error: ").append(
                    rtExc.getMessage()).toString());

        }
        catch (Exception exc)
        {
            // exception, we need to warn the client and stop the execution
            logger.error("System Error during authentication.", exc);
            throw new AccessControlSystemException(
                    "System Error during authentication.", exc);
        }
        // This check sits outside the try, so the exceptions it raises for a refused login reach
        // the caller directly instead of being wrapped as system errors.
        CTResultHelper.verifyResultMap(authResult, userName, null);

        String token = (String) authResult.get("SC_TOKEN");
        // With tokens enabled, a null or empty SC_TOKEN is a system error even though
        // authentication succeeded.
        if (isTokenEnabled())
        {
            if (token == null || "".equals(token))
            {
                logger.error("No token returned although token enabled.");
                throw new AccessControlSystemException("No token returned.");
            }
            logger.debug("Returned token from authentication.");

            return new CTAuthToken(userName, token);
        }
        logger.info(new StringBuilder(35).append(
                        "Authentication Success, username = ").append(userName).toString());
        // With tokens disabled, a successful login returns null, so callers must not treat null as
        // failure.
        return null;
    }

    /**
     * Authorizes a user
     * 
     * @param credential
     *            credential of the user (basic credential or ClearTrust token)
     * @param resource
     *            Protected resource being accesed
     * @return a <code>CTAuthToken</code> representing a SecToken, or
     *         null if tokens are not enabled.
     * 
     * @exception AuthenticationException
     * @exception AccessControlSystemException
     * @exception InvalidCredentialException
     * @exception AuthorizationException
     * 
     * @see com.minozo.appsec.actrl.Credential
     */
    public CTAuthToken authorize(Credential credential, Resource resource)
            throws AuthenticationException, AccessControlSystemException,
            InvalidCredentialException, AuthorizationException
    {
        Map user = new HashMap();
        Map ctResource = new HashMap();
        Map authResult = null;
        if (isTokenEnabled())
        {
            user.put("TOKENS_OPTION", "ON");
        }
        else
        {
            user.put("TOKENS_OPTION", "OFF");
        }

        // A BasicCredential sends a user id and a password; a CTAuthToken sends only its token,
        // with type SC_USER_CHECK.
        if (credential instanceof BasicCredential)
        {
            // then it's a basic cred.
            user.put("AUTHENTICATION_TYPE", "SC_BASIC");
            user.put("SC_USER_ID", credential.getIdentifier());
            user.put("CREDENTIALS", credential
                    .getCredential());

        }
        else if (credential instanceof CTAuthToken)
        {
            user.put("AUTHENTICATION_TYPE",
                    "SC_USER_CHECK");
            user.put("SC_TOKEN", credential.getCredential());

        }
        else
        {
            String msg = new StringBuilder(21).append(
                    credential.toString()).append(" is not implemented in ")
                    .append(getClass().getName()).toString();

            logger.error(new StringBuilder(19).append(
                    "Programming error ").append(msg).toString());
            // An unsupported credential type raises InvalidCredentialException here, while an
            // unsupported resource type below raises AccessControlSystemException.
            throw new InvalidCredentialException(msg);
        }

        if (resource instanceof CTApplication)
        {
            // it's an app
            ctResource.put("TYPE", "APP_FUNCTION");
            ctResource
                    .put("APPLICATION_NAME", resource.getTarget());
            ctResource.put("FUNCTION_NAME", resource.getName());

        }
        else if (resource instanceof CTWebServer)
        {
            // it's a web resource
            ctResource.put("TYPE", "WEB_RESOURCE");
            ctResource.put("WEB_SERVER_NAME", resource.getTarget());
            ctResource.put("URI", resource.getName());

        }
        else
        {
            String msg = new StringBuilder(42).append(
                            "Programming error Authentication type ").append(
                            resource.getClass().getName()).append(
                            " not supported.").toString();

            logger.error(msg);
            throw new AccessControlSystemException(msg);
        }

        try
        {
            authResult = runtimeAPI.authorize(user, ctResource);
        }
        catch (RuntimeAPIException rtExc)
        {
            // Log the error
            logger.error("Problem during authorization.", rtExc);
            throw new AccessControlSystemException(new StringBuilder(34).append(
                    "Problem during authorization. Error: ").append(
                    rtExc.getMessage()).toString());

        }
        catch (Exception exc)
        {
            // exception, we need to warn the client and stop the execution
            logger.error("System Error during authorization.", exc);
            throw new AccessControlSystemException(
                    "System Error during authorization.", exc);
        }
        // For a CTAuthToken made with the one-argument constructor, getIdentifier may be null
        // here.
        CTResultHelper.verifyResultMap(authResult, credential
                .getIdentifier(), new StringBuilder(10).append(
                resource.getTarget()).append("-").append(
                resource.getName()).toString());

        // Same token rule as authentication: with tokens enabled, a missing or empty token is a
        // system error; otherwise the method returns null.
        if (isTokenEnabled())
        {
            String token = (String) authResult.get("SC_TOKEN");
            if (token == null || "".equals(token))
            {
                logger.error("No token returned although token enabled.");
                throw new AccessControlSystemException("No token returned.");
            }
            logger.debug(new StringBuilder(34).append(
                            "Returned token from authorization.").append(
                            " Authorized for resource = ").append(
                            resource.getTarget()).append("-").append(
                            resource.getName()).toString());

            String userId = null;
            try
            {
                // A failed user-id lookup is only logged, so the returned token can carry a null
                // user id while the authorization itself still counts as successful.
                userId = getUseridFromToken(token);
            }
            catch (Exception ex)
            {
                logger.error("Failed to get userid from new token", ex);
            }
            return new CTAuthToken(userId, token);

        }
        logger.info(new StringBuilder(52).append(
                        "Authorization Success for resources = ").append(resource.getTarget()).append("-").append(
                resource.getName()).toString());
        return null;
    }

    /**
     * Performs the same operations as authorize(Credential, Resource) but with
     * no need of a valid set of credentials.
     * 
     * @exception AccessControlSystemException
     * @exception AuthenticationException
     * @exception AuthorizationException
     */
    public void testAuthorize(String userName, Resource resource)
            throws AccessControlSystemException, AuthenticationException,
            AuthorizationException
    {
        Map user = new HashMap();
        Map ctResource = new HashMap();
        Map authResult = null;

        // Always off here, whatever isTokenEnabled says, because this method returns nothing.
        user.put("TOKENS_OPTION", "OFF");

        user.put("AUTHENTICATION_TYPE",
                "SC_USER_CHECK");
        user.put("SC_USER_ID", userName);

        if (resource instanceof CTApplication)
        {
            // it's an app
            ctResource.put("TYPE", "APP_FUNCTION");
            ctResource
                    .put("APPLICATION_NAME", resource.getTarget());
            ctResource.put("FUNCTION_NAME", resource.getName());

        }
        else if (resource instanceof CTWebServer)
        {
            // it's a web resource
            ctResource.put("TYPE", "WEB_RESOURCE");
            ctResource.put("WEB_SERVER_NAME", resource.getTarget());
            ctResource.put("URI", resource.getName());

        }
        else
        {
            // This message uses the resource's toString, while authorize uses the class name.
            String msg = new StringBuilder(42).append(
                            "Programming error Authentication type ").append(
                    resource.toString()).append(" not supported.").toString();

            logger.error(msg);
            throw new AccessControlSystemException(msg);
        }

        try
        {
            authResult = runtimeAPI.authorize(user, ctResource);
        }
        catch (RuntimeAPIException rtExc)
        {
            // Log the error
            logger.error("Problem during authorization.", rtExc);
            throw new AccessControlSystemException(new StringBuilder(34).append(
                    "Problem during authorization. Error: ").append(
                    rtExc.getMessage()).toString());

        }
        catch (Exception exc)
        {
            // exception, we need to warn the client and stop the execution
            logger.error("System Error during authorization.", exc);
            throw new AccessControlSystemException(
                    "System Error during authorization.", exc);
        }
        // Runs outside the try, so refusals reach the caller as AuthenticationException and
        // AuthorizationException, as in authorize.
        CTResultHelper.verifyResultMap(authResult, userName,
                new StringBuilder(10).append(resource.getTarget()).append(
                        "-").append(resource.getName()).toString());
        logger.info(new StringBuilder(55).append(
                        "Authorization successful. Username = ").append(userName).append(" Resource = ").append(
                        resource.getTarget()).append("-").append(resource.getName()).toString());
    }

    /**
     * Checks the membership of a user in a group
     * 
     * @param userName
     *            the name of the user
     * @param groupName
     *            name of the group
     * @return true if user belongs to group, false otherwise.
     * @exception AccessControlSystemException
     */

    public boolean isUserInGroup(String userName, String groupName)
            throws AccessControlSystemException
    {
        // The initial true is never returned unchanged: invalid input throws, and valid input
        // overwrites it with the server's answer.
        boolean result = true;
        // Null or empty user or group names are rejected before any server call.
        if (userName != null && !"".equals(userName) && groupName != null
                && !"".equals(groupName))
        {
            Map user = new HashMap();
            user.put("SC_USER_ID", userName);

            try
            {
                // RuntimeAPI failures keep only their message; any other exception is passed on as
                // the cause.
                result = runtimeAPI.isUserInGroup(user, groupName);
                if (!result)
                {
                    logger.info(new StringBuilder(132).append(
                                    "Authorization failed. User = ").append(userName).append(
                                    " does not belong to ").append(groupName).toString());
                    return false;
                }
                logger.info(new StringBuilder(41).append(
                                "Authorization Success. User = ").append(userName).append(" Group = ").append(
                                groupName).toString());

            }
            catch (RuntimeAPIException rtExc)
            {
                // Log the error
                logger.error("Problem during authorization.", rtExc);
                throw new AccessControlSystemException(
                        new StringBuilder(34).append(
                                "Problem during authorization. Error: ")
                                .append(rtExc.getMessage()).toString());

            }
            catch (Exception exc)
            {
                // exception, we need to warn the client and stop the execution
                logger.error("System Error verifying user in group.", exc);
                throw new AccessControlSystemException(
                        "System Error verifying user in group.", exc);

            }
        }
        else
        {
            String msg = new StringBuilder(79).append(
                            "UserName and GroupName can neither be null nor empty. UserName = ").append(userName).append(
                            " GroupName = ").append(groupName).toString();

            throw new AccessControlSystemException(msg);
        }
        return result;
    }

    /**
     * Retrieves the user's properties.
     * 
     * <P>
     * Return will be a table with one entry per property. Each property will
     * return an array of string.
     * 
     * @param userName
     *            the name of the user
     * @param userProperties
     *            list of properties for the user
     * @return a Hashtable containing the properties in <code>userProperties</code>
     *         as keys and the corresponding property values in String[] format.
     * @exception AccessControlSystemException
     */
    public Hashtable getUserProperties(String userName,
            String[] userProperties) throws AccessControlSystemException
    {
        // An empty userProperties array passes this check and is sent as an empty set.
        if (userName != null && !"".equals(userName) && userProperties != null)
        {
            Map user = new HashMap();
            // Duplicate property names collapse into one request; example: {"x-ctemail",
            // "x-ctemail"} asks for a single property.
            Set properties = new HashSet();
            Hashtable result = new Hashtable();

            user.put("SC_USER_ID", userName);
            for (int i = 0; i < userProperties.length; ++i)
            {
                properties.add(userProperties[i]);
            }

            try
            {
                Map resultMap = runtimeAPI.getUserProperties(user,
                        properties);

                // Only keys present in the server's result are copied, so requested properties
                // that are missing from it are also missing from the returned table.
                Iterator resultIterator = resultMap.entrySet().iterator();
                Map.Entry propertyEntry;
                while (resultIterator.hasNext())
                {
                    propertyEntry = (Map.Entry) resultIterator.next();
                    String key = (String) propertyEntry.getKey();
                    Set valueSet = (Set) propertyEntry.getValue();
                    Iterator propValues = valueSet.iterator();
                    // Each value set becomes an array of the same size, filled in the set's
                    // iteration order; a property with two values becomes a two-element String[].
                    String[] propertyValues = new String[valueSet.size()];
                    int i = 0;
                    while (propValues.hasNext())
                    {
                        String propertyValue = (String) propValues.next();
                        propertyValues[i] = propertyValue;

                        logger.debug(new StringBuilder(41).append(
                                        "Property key = ").append(key).append(" - value = ").append(
                                        propertyValue).toString());

                        ++i;
                    }
                    result.put(key, propertyValues);
                }

            }
            catch (RuntimeAPIException rtapiExc)
            {
                String msg = new StringBuilder(96).append(
                                "CT Runtime API Exception caught during operation getUserProperties: ")
                        .append(rtapiExc.getMessage()).toString();

                logger.error(msg, rtapiExc);
                throw new AccessControlSystemException(msg);
            }
            catch (Exception exc)
            {
                // error
                logger.error("System Error retrieving user properties.", exc);
                throw new AccessControlSystemException(
                        "System Error retrieving user properties.", exc);
            }
            // Any exception while copying, including a failed cast, is wrapped as
            // AccessControlSystemException by the handlers above.
            return result;
        }
        String msg = new StringBuilder(79).append(
                        "UserName and GroupName can neither be null nor empty. UserName = ").append(userName).append(
                        " GroupName = ").append(userProperties).toString();

        throw new AccessControlSystemException(msg);
    }

    /*
     * use this method to generate a ConnectionDescriptor collection based upon
     * the access control configuration
     * 
     * @exception AccessCtrlConfigException
     */
    private ConnectionDescriptor[] getConnectionDescriptors()
            throws AccessCtrlConfigException
    {
        logger.info("Creating Connection Descriptors...");
        // The same keystore object is passed for both keystore arguments of every descriptor.
        KeyStore keystore = accessControlConfiguration.getKeystore();
        ArrayList hostNames = accessControlConfiguration.getHostNames();
        int port = accessControlConfiguration.getPort();

        int index = 0;
        int size = hostNames.size();

        Iterator hostIterator = hostNames.iterator();
        // The array has one slot per configured host and is filled in list order; an empty host
        // list gives an empty array.
        ConnectionDescriptor[] dispatcherList = new ConnectionDescriptor[size];

        while (hostIterator.hasNext())
        {
            String hostName = (String) hostIterator.next();
            // All dispatchers share one port, SSL type, key alias and the dispatcher timeout; only
            // the host name differs.
            ConnectionDescriptor connectionDescriptor = new ConnectionDescriptor(
                    hostName, port, accessControlConfiguration
                            .getSSLConnType(), keystore, keystore,
                    accessControlConfiguration.getKeyAlias(),
                    accessControlConfiguration.certMsg,
                    accessControlConfiguration.getDispatcherTimeout());

            logger.info(new StringBuilder(111).append(
                            "Loaded ConnectionDescription for host: ").append(hostName).append(
                            " port: ").append(port).toString());
            dispatcherList[index++] = connectionDescriptor;
        }
        return dispatcherList;
    }

    /*
     * use this method to generate a ServerDescriptor collection based upon the
     * access control configuration
     * 
     * @exception AccessCtrlConfigException
     */
    private ArrayList getServerDescriptors() throws AccessCtrlConfigException
    {
        logger.info("Creating Server Descriptors...");
        // Mirrors getConnectionDescriptors, but adds the location class and uses the auth server
        // timeout instead of the dispatcher timeout.
        KeyStore keystore = accessControlConfiguration.getKeystore();
        ArrayList hostNames = accessControlConfiguration.getHostNames();
        int port = accessControlConfiguration.getPort();

        int size = hostNames.size();
        ArrayList serverDescs = new ArrayList(size);

        Iterator hostIterator = hostNames.iterator();

        while (hostIterator.hasNext())
        {
            String hostName = (String) hostIterator.next();
            ServerDescriptor serverDescriptor = new ServerDescriptor(
                    hostName, port, accessControlConfiguration
                            .getSSLConnType(), keystore, keystore,
                    accessControlConfiguration.getKeyAlias(),
                    accessControlConfiguration.certMsg,
                    accessControlConfiguration.getLocationClass(),
                    accessControlConfiguration.getAuthServerTimeout());

            logger.info(new StringBuilder(106).append(
                            "Loaded ServerDescription for host: ").append(hostName).append(" port: ").append(
                            port).toString());

            // Returned as a list because APIFactory.createFromServerList takes the collection
            // form.
            serverDescs.add(serverDescriptor);
        }
        return serverDescs;
    }

    public boolean isTokenEnabled()
    {
        return tokenEnabled;
    }

    public void setTokenEnabled(boolean enabled)
    {
        // Writes the static flag, so the change reaches all instances and calls that start later.
        tokenEnabled = enabled;
    }

    /**
     * Reads the user id stored in a ClearTrust token.
     * 
     * @param token
     *            the token value
     * @return the user id contained in the token
     * @throws TokenException
     * @throws SecurityException
     * @throws RuntimeAPIException
     */
    private String getUseridFromToken(String token) throws TokenException,
            SecurityException, RuntimeAPIException
    {
        // Returns null when the token values hold no SC_USER_ID entry.
        Map m = runtimeAPI.getTokenValues(token);
        return (String) m.get("SC_USER_ID");
    }

    /**
     * Get user's groups.
     * 
     * @param userName
     *            the name of the user
     * @return a String array containing groups of which the user is a member.
     * @exception AccessControlSystemException
     */
    public String[] getGroups(String userName)
            throws AccessControlSystemException
    {

        // check for input
        if (userName != null && !userName.equals(""))
        {
            Map user = new HashMap();
            List lGroups;
            user.put("SC_USER_ID", userName);
            try
            {
                // Only RuntimeAPIException is wrapped here; any other exception reaches the caller
                // unchanged.
                lGroups = runtimeAPI.getGroupsForUser(user);
            }
            catch (RuntimeAPIException rtapiExc)
            {
                String msg = new StringBuilder(96).append(
                                "CT Runtime API Exception caught during operation getUserProperties: ")
                        .append(rtapiExc.getMessage()).toString();

                logger.error(msg, rtapiExc);
                throw new AccessControlSystemException(msg);
            }
            // Keeps the order of the list returned by the server.
            String[] groups = (String[]) lGroups.toArray(new String[lGroups
                    .size()]);
            return groups;
        }
        // error if username is null
        String msg = "UserName can neither be null nor empty.";
        throw new AccessControlSystemException(msg);
    }

}
