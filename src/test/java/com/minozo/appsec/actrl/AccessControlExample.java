package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * What a calling application does: gets the AccessControl for the environment and application
 * named by the system properties, authenticates the user given as arguments, authorizes that user
 * for a function of the application with tokens on, then prints the user's groups and personal
 * info properties.
 *
 * Arguments: user password function
 */
public class AccessControlExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.out.println("Arguments: user password function");
			return;
		}
		String applName = System.getProperty(AccessControlConfiguration.applNameProp);
		AccessControl accessControl = AccessControlFactory.getInstance();
		try {
			Credential credential = new BasicCredential(args[0], args[1]);
			System.out.println("authenticate " + args[0] + ": " + accessControl.authenticate(credential)
					+ " (tokens off)");

			accessControl.setTokenEnabled(true);
			CTAuthToken token = accessControl.authorize(credential, new CTApplication(applName, args[2]));
			System.out.println("authorize " + applName + "-" + args[2] + ": token " + token.getCredential()
					+ " for user " + token.getIdentifier());

			System.out.println("groups: " + Arrays.asList(accessControl.getGroups(args[0])));
			Hashtable properties = accessControl.getUserProperties(args[0],
					CTAccessControl.PERSONAL_INFO_PROPERTIES);
			for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
				Map.Entry property = (Map.Entry) i.next();
				System.out.println(property.getKey() + ": " + Arrays.asList((String[]) property.getValue()));
			}
		}
		catch (SecurityException exc) {
			// AuthenticationException and AuthorizationException
			System.out.println(exc.getClass().getSimpleName() + ": " + exc.getMessage());
		}
		catch (InvalidCredentialException exc) {
			System.out.println(exc.getClass().getSimpleName() + ": " + exc.getMessage());
		}
	}
}
