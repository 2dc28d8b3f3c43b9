package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;
import com.minozo.appsec.util.AppSecLogger;

import java.util.HashMap;
import java.util.Map;

/**
 ** Description:      <p>
 ** The AccessControlFactory provides a single point for
 **  creating instances of AccessControl objects.
 **                                                                                <p>
 ** This class allows support for multiple CT Environments to be
 ** gathered in a single implementation of the AccessControl object.
 **      E.g. support for Partner, Employee, and Consumer users.
 **
 ** The getInstance method should be called with the CT instance, the
 ** deployment environment and the Application name.
 **  If getInstance is called without parameters, the values are taken from
 **  the system properties or the configuration file.
 */

public class AccessControlFactory {

	/**
	 * Logger
	 **/
	private static AppSecLogger logger =
		AppSecLogger.getLogger(AccessControlFactory.class);

	/**
	 * Keys are lower-cased "instance.env" strings; the map is only touched inside the synchronized
	 * static methods.
	 */
	private static Map instanceMap = new HashMap();
	private static AccessControl compatibleInstance = null;

	/**
	 * -----------------------------Methods--------------------------------------------
	 */

	/**
	 * Get the AccessControl instance for the given CT instance and environment.
	 * If the requested instance is not found, then create one.
	 *
	 * @param inst The CT instance.
	 * @param env The deployment environment.
	 * @param applName The application name.
	 * @throws Exception when the instance cannot be created.
	 * @return The AccessControl object.
	 */
	public synchronized static AccessControl getInstance(String inst, String env, String applName)
	throws Exception {

		// Return the specific instance of CTAccessControl if defined.
		// Otharwise create a new instance of the CTAccessControl class.
		String key = inst + "." + env;
		logger.debug("AccessControlFactory.getInstance(" + key + ", " + applName + ")");

		// Keys are stored in lower case.
		key = key.toLowerCase();

		// Only one instance exists per key; applName is used only when that instance is first
		// created and ignored afterwards.
		AccessControl instance =
			(AccessControl) instanceMap.get(key);
		if(instance == null){

			try {
				// The instance is stored only after construction succeeds, so a failed key is
				// attempted again on the next call.
				instance = new CTAccessControl(key, applName);
				logger.debug("Created the AccessControl instance for " + key);
				instanceMap.put(key, instance);
			}
			catch (Exception exc) {
				logger.error("Failed creating AccessControl class: ", exc);
				throw exc;
			}
		}

		return instance;
	}

        /**
         *  Returns a single shared instance configured from the system properties
         *  or the configuration file.
         */

        public synchronized static AccessControl getInstance()
            throws LinkageError,
                   ExceptionInInitializerError,
                   ClassNotFoundException,
                   AccessCtrlConfigException,
                   Exception {

	    // Configuration is read only on the first call; the result is also registered in
	    // instanceMap, so the matching getInstance(inst, env, applName) returns this same object.
	    if (compatibleInstance==null) {

		// assume that if null, then first call, need to load files
		AccessControlConfiguration cfg = new AccessControlConfiguration();

		String applName = cfg.getApplName();
		String ctInst = cfg.getInstanceValue();
		String ctEnv = cfg.getEnvValue();

		logger.debug("getInstance() - applName = " + applName +
			     ", ctInst = " + ctInst + ", ctEnv = " + ctEnv);

		compatibleInstance = getInstance(ctInst, ctEnv, applName);
	    }

	    return compatibleInstance;
        }

}
