package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;
import com.minozo.appsec.util.AppSecLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import sirrus.util.crypt.SecurityProviderLoader;

/**
 * Description:  Handles the Access Control configuration file.
 **/

public class AccessControlConfiguration {

	/** The Revision System ID for this file. **/
	public static final transient String RCS_ID =
		"$Id: AccessControlConfiguration.java,v 1.5 2008/06/06 19:32:34 devuser Exp $";

	/** Logging Class **/
	private static AppSecLogger logger = 
		AppSecLogger.getLogger(AccessControlConfiguration.class);

	/**
	 * The content of Configuration file
	 **/
	private java.util.Properties props = null;
	
	public static final String PartnerDevEnv = "partner.dev";
	public static final String PartnerTestEnv = "partner.test";
	public static final String PartnerProdEnv = "partner.prod";
	public static final String EmpDevEnv = "employee.dev";
	public static final String EmpTestEnv = "employee.test";
	public static final String EmpProdEnv = "employee.prod";
	public static final String VirtualDevEnv = "virtual.dev";
	public static final String VirtualTestEnv = "virtual.test";
	public static final String VirtualProdEnv = "virtual.prod";
	public static final String ConsumerDevEnv = "consumer.dev";
	public static final String ConsumerTestEnv = "consumer.test";
	public static final String ConsumerProdEnv = "consumer.prod";
	
	private ArrayList alHosts = null;
	private String hosts = null;
	private String port = null;
	private String prefLocation = null;
	private String roundRobin = null;
	private String keyAlias = null;
	private String retryCount = null;
	private String dispatcherTimeout = null;
	private String authServerTimeout = null;
	private KeyStore keyStore = null;
	private String certFile = null;
	private String hostType = null;
	private String dispMode = null;
	private String locationClass = null;
	private String sslConnType = null; 
	//   The value for the passphrase to the keystore, which generally equals the value of privkey
	//   password, unless the privkey password is overridden by the user.
	private String ksCertMsg = null;
	//   The value for the passphrase to the private key.
	public String certMsg = null;
	private String instanceValue = null;
	private String envValue = null;
	private String applName = null;
	
	private static final String devAlias = "OffSite";
	private static final String prodAlias = "cleartrust";
	private static final String devCertFile = "OffSite.jks";
	private static final String prodCertFile = "JavaCTRuntimeAPI.jks";

	private static final String devError = "Development Keystore Error";
	private static final String devPassphrase = "DEV_KEYSTORE_PASSPHRASE";
	private static final String prodError = "Production Keystore Error";
	private static final String prodPassphrase = "PROD_KEYSTORE_PASSPHRASE";
	
	//   This flag indicates whether or not keystore is defined by user.
	private boolean userDefCert = false;

	// System property names
	public static final String userDefCfgProp = "com.minozo.appsec.actrl.userCfg";
	public static final String ctEnvProp = "com.minozo.appsec.actrl.ctenv";
	public static final String applNameProp = "com.minozo.appsec.actrl.applName";
	// Default Config file name.
	private static final String defCfgName = "ClearTrust.config";

	/*
	 * -----------------------------Methods--------------------------------------------
	 */

	/**
	 * Construct a AccessControlConfiguration using the environment and application
	 * name from the system properties or the configuration file.
	 *
	 * @throws          AccessCtrlConfigException When config file cannot be found or is invalid.
	 **/
	public AccessControlConfiguration() throws AccessCtrlConfigException {
		this(null /*env*/, null /*applName*/);
	}
	
	/**
	 * Explicit arguments are used as given; only when ctEnv is null are the environment and
	 * application name read from system properties or the config file, and appName is then
	 * overwritten.
	 */
	public AccessControlConfiguration(String ctEnv, String appName) throws AccessCtrlConfigException {

		applName = appName;

		String userPropsFile = System.getProperty(userDefCfgProp);

		// Format the message error
		String propErr = "";
		
		// Both loads share one catch, so propErr is reset before each step to log the message for
		// the step that failed.
		try {
			Properties defProps = new Properties();
			propErr = "Default property file " + defCfgName + " is missing or wrong file name was given.";

			// A missing default resource gives a null stream; BufferedInputStream then throws
			// IOException on the first read, which lands in the catch below.
			try (InputStream defIn = new BufferedInputStream(this.getClass().getResourceAsStream(defCfgName))) {
				defProps.load(defIn);
			}
			
			propErr = "Property file " + userPropsFile + " is missing, wrong file name was given, or not readable.";
			
			if (userPropsFile == null || userPropsFile.length() == 0) {
				//	No user defined prop file, use defaults.
				props = defProps;
			}
			else {
				//   User defined prop file, use it and get rest from defProps.
				logger.info("User defined file named " + userPropsFile + " defined.");
				// The default properties become the fallback, so keys in the user file win and
				// absent keys come from the default file.
				props = new Properties(defProps);
				try (InputStream userIn = new BufferedInputStream(new FileInputStream(userPropsFile))) {
					props.load(userIn);
				}
			}
		}
		catch (IOException exc) {
			logger.error(propErr);
			throw new AccessCtrlConfigException(exc);
		}


		// abort if env is NULL *and* no appropriate system properties are set
		// N.B. - also overwrites applName
		if (ctEnv == null) {
			// A system property takes precedence over the config file; blank or whitespace-only
			// values count as unset.
			applName = System.getProperty(applNameProp);
			if (applName == null || applName.trim().length() == 0) {
				applName = props.getProperty(applNameProp);
				if (applName == null || applName.trim().length() == 0) {
					String msg = "The application name was not set in the system properties or the configuration file.";
					logger.error(msg);
					throw new AccessCtrlConfigException("The application name must be set as \"-D" + applNameProp 
								+ "=xyz\" for an environment variable or in the config file.");
				}
			}
			
			ctEnv = System.getProperty(ctEnvProp);
			if (ctEnv == null || ctEnv.trim().length() == 0) {
				ctEnv = props.getProperty(ctEnvProp);
				
				if (ctEnv == null || ctEnv.trim().length() == 0) {
					String msg = "The CT Environment was not set in the system properties or the configuration file.";
					logger.error(msg);
					throw new AccessCtrlConfigException("The CT Environment must be set as \"-D" + ctEnvProp + "=<environment>\" for an environment variable or in the config file. CT Environment must be of form ctinstance.deploymentEnv");
				}
			}
		}

		// Lower-casing makes "Partner.Prod" and "partner.prod" the same environment and the same
		// property prefix.
		ctEnv = ctEnv.toLowerCase();
		
		String errMsg = "Environment " + ctEnv + " is not valid."
						+ " CT Environment must be of form ctinstance.deploymentEnv";
		
		// Splits on a literal dot, e.g. "partner.prod" gives ["partner", "prod"]; "partner",
		// "a.b.c" and "partner." (trailing empty token dropped) all fail the length check.
		String[] toks = ctEnv.split("[.]");

		if (toks.length!=2) {
			logger.error(errMsg);
			throw new AccessCtrlConfigException(errMsg);
		}

		instanceValue = toks[0];
		envValue = toks[1];
		
		// Check for overriding keystore properties
		String userDefCertFile = getPropValue("CertFile",
				false);

		// A user-defined keystore overrides the environment defaults; once CertFile is set, alias
		// and keystore passphrase become required.
		if (userDefCertFile != null && userDefCertFile.trim().length() != 0) {
			//   Then all need to be defined and error if not.
			keyAlias = getPropValue("CertKeyAlias", true);
			certFile = userDefCertFile;
			ksCertMsg = getPropValue("CertPassphrase", true);
			// 	If priv key passphrase is given, then use it instead of
			//	generic keystore passphrase.

			String userDefPrivPassphrase = getPropValue("CertPrivPassphrase", false);
			// The private-key passphrase falls back to the keystore passphrase when absent or
			// blank.
			if (userDefPrivPassphrase != null && userDefPrivPassphrase.trim().length() != 0) {
				certMsg = userDefPrivPassphrase;
			}
			else {
				certMsg = ksCertMsg;
			}

			userDefCert = true;
		}

		else {
			// Only the second token chooses the bundled keystore: "dev" one set, "test" and "prod"
			// share another, anything else is rejected.
			if ("dev".equals(envValue)) {
				keyAlias = devAlias;
				certFile = devCertFile;
				certMsg = devPassphrase;
				ksCertMsg = devPassphrase;
			}

			else if ("test".equals(envValue) || "prod".equals(envValue)) {
				keyAlias = prodAlias;
				certFile = prodCertFile;
				certMsg = prodPassphrase;
				ksCertMsg = prodPassphrase;
			}

			else {
				logger.error(errMsg);
				throw new AccessCtrlConfigException(errMsg);
			}
		}

		// Every connection property is looked up under the full environment, e.g.
		// "partner.prod.CTHosts".
		String envPre = ctEnv + ".";

		logger.info("Environment:  " + ctEnv);
		try {
			hosts = getPropValue(envPre + "CTHosts", true);
			// Hosts are split on commas without trimming, so "h1, h2" yields " h2"; this list is
			// the one getHostNames returns.
			alHosts = new ArrayList(Arrays.asList(hosts.split(",")));

			port = getPropValue(envPre + "CTPort", true);
			// Non-numeric values throw NumberFormatException, wrapped below; only negatives are
			// rejected here, so 0 passes.
			if (Integer.parseInt(port) < 0) {
				throw new AccessCtrlConfigException("Value for port must be numeric and greater than 0.");
			}
			
			// Only the first letter is kept after upper-casing, e.g. "dispatcher" becomes "D"; an
			// empty value throws StringIndexOutOfBoundsException, wrapped below.
			hostType = getPropValue(envPre + "CTHostType", true).toUpperCase()
					.substring(0, 1);

			if (hostType.compareTo("D") != 0 && hostType.compareTo("A") != 0) {
				throw new AccessCtrlConfigException(
						"Value for CTHostType must be D (Dispatcher) or A (Authorization Server).");
			}

			dispMode = getPropValue(envPre + "DispMode", true).toUpperCase()
					.substring(0, 1);

			if (dispMode.compareTo("R") != 0 && dispMode.compareTo("S") != 0) {
					throw new AccessCtrlConfigException(
							"Value for DispMode must be R (RANDOMIZED) or S (STANDARD).");
			}
				// The preferred location is never read from configuration, so getPrefList always
				// returns null.
				prefLocation = null;

			roundRobin = getPropValue(envPre + "CTRoundRobin", true);
			// Accepted case-insensitively but stored as written, so callers must compare ignoring
			// case.
			if (roundRobin.compareToIgnoreCase("true") != 0 && roundRobin.compareToIgnoreCase("false") != 0) {
				throw new AccessCtrlConfigException("Value for CTRoundRobin must be true or false.");
			}

			retryCount = getPropValue(envPre + "CTRetryCount", true);
			if (Integer.parseInt(retryCount) < 0) {
				throw new AccessCtrlConfigException(
						"Value for CTRetryCount must be numeric and greater than 0.");
			}
			dispatcherTimeout = getPropValue(envPre + "CTDispTimeout", true);
			if (Integer.parseInt(dispatcherTimeout) < 0) {
				throw new AccessCtrlConfigException("Value for CTDispTimeout must be numeric and greater than 0");
			}
			
			authServerTimeout = getPropValue(envPre + "CTAuthTimeout", true);
			if (Integer.parseInt(authServerTimeout) < 0) {
				throw new AccessCtrlConfigException("Value for CTAuthTimeout must be numeric and greater than 0");
			}

			locationClass = getPropValue(envPre + "CTLocationClass", true);

			// Unlike the other checks this match is case-sensitive; "omaha" is rejected.
			if (locationClass.compareTo("Default") != 0 && locationClass.compareTo("Omaha") != 0
					&& locationClass.compareTo("Denver") != 0) {
				throw new AccessCtrlConfigException("Value for CTLocationClass must be \"Default\", \"Omaha\", or \"Denver\".");
			}

			sslConnType = getPropValue(envPre + "SSLConnType", true);

			if(sslConnType.compareToIgnoreCase("auth") != 0 && sslConnType.compareToIgnoreCase("anon") != 0){
				throw new AccessCtrlConfigException("Value for SSLConnType must be \"Auth\" or \"Anon\".");
			}
			logger.debug("Properties loaded from configuration files.");

			// The keystore loads only after every property has been validated; its
			// SecurityException is also caught below.
			loadCert();
		}
		
		catch (Exception e) {
			// Every failure in this block, including the AccessCtrlConfigException thrown above,
			// is wrapped again in a new AccessCtrlConfigException.
			logger.error(e.getMessage());
			throw new AccessCtrlConfigException(e);
		}
	}

	/**
	 * get the value of the property.
	 *
	 * @param propertyName Property Name.
	 * @return return the property value.
	 **/
	private String getPropValue(String propertyName,
			boolean required) throws AccessCtrlConfigException {
		// An optional property that is absent returns null, so callers check for null and blank
		// themselves.
		String property = props.getProperty(propertyName);

		if (property == null && required) {
			logger.debug("Property:  " + propertyName + " not defined.");
			throw new AccessCtrlConfigException("Property " + propertyName
					+ " is not defined.");
		}
		
		// Passphrase values are kept out of the log; every other looked-up value is logged at info
		// level.
		if (!(propertyName.equals("CertPassphrase") || propertyName.equals("CertPrivPassphrase"))) {
			logger.info("Property:  " + propertyName + "  Value:  " + property);
		}
		return property;
	}

	private void loadCert() {
		try {
			// The file suffix, ignoring case, picks the keystore type; any other suffix is
			// rejected.
			if (certFile.toLowerCase().endsWith(".jks")) {
				keyStore = KeyStore.getInstance("JKS");
				// JKS stores aliases in lower case, so the configured alias is lower-cased to
				// match.
				keyAlias = keyAlias.toLowerCase();
			}
			else if (certFile.toLowerCase().endsWith(".p12")) {
				// These loaders run before the provider-specific getInstance call that follows.
				SecurityProviderLoader.loadCryptoProviders();
				SecurityProviderLoader.loadCertificateProviders();
				keyStore = KeyStore.getInstance("PKCS12", "RSA_PKCS12");
			}
			else {
				throw new SecurityException("Unknown keystore suffix (expect .jks or .p12): " + certFile);
			}

			// A user keystore is read from the file system path; the default ones come from the
			// classpath next to this class.
			if (userDefCert) {
				try (InputStream certIn = new FileInputStream(certFile)) {
					keyStore.load(certIn, ksCertMsg.toCharArray());
				}
			}
			else {
				try (InputStream certIn = this.getClass().getResourceAsStream(certFile)) {
					keyStore.load(certIn, ksCertMsg.toCharArray());
				}
			}
			
			logger.info("KeyStore loaded.");
		}
		catch(Exception e) {
			// Only the message of the cause is carried over into the SecurityException.
			throw new SecurityException("Certificate Exception in Keystore: " + e.getMessage());
		}
	}

	/**
	 * Get the list of CT host names.
	 *
	 * @return ArrayList of host names
	 */
	public ArrayList getHostNames() {
		// Shuffle the list of hosts in randomized mode.
		if (getDispMode().equalsIgnoreCase("R")) {
			// The shared list is shuffled in place on every call, so a list returned earlier is
			// reordered too.
			Collections.shuffle(alHosts);
		}
		
		return alHosts;
	}

	/**
	 * Return the CT Port.
	 *
	 * @return   The CTPort value
	 */
         
	public int getPort() {
		// Parsed on each call; the constructor has already verified it is numeric.
		return Integer.parseInt(port);
	}
        

	/**
	 * Return the CT Host Type.
	 *
	 * @return   The CTHostType value
	 */
	public String getHostType() {
		return hostType;
	}

	/**
	 * Return the CT Dispatcher Mode.  Valid values are R - Randomized and S - Standard
	 *
	 * @return   The CTDispMode value
	 */
	public String getDispMode() {
		return dispMode;
	}

	/**
	 * Get the Preferred Location Values.
	 *
	 * @return String
	 */
	public String getPrefList() {
		return prefLocation;
	}

	/**
	 * Get the Round Robin Flag.
	 *
	 * @return String
	 */
	public String getRoundRobin() {
		return roundRobin;
	}

	/**
	 * Get KeyStore
	 *
	 * @return KeyStore
	 */
	public KeyStore getKeystore() {
		return keyStore;
	}

	/**
	 * Get the Certifice Key Alias
	 *
	 * @return String
	 */
	public String getKeyAlias() {
		return keyAlias;
	}

	/**
	 * getRetryCount
	 *
	 * @return int
	 */
	public int getRetryCount() {
		return Integer.parseInt(retryCount);
	}

	/**
	 * getDispatcherTimeout
	 *
	 * @return int
	 */
	public int getDispatcherTimeout() {
		return Integer.parseInt(dispatcherTimeout);
	}
	
	/**
	 * getAuthServerTimeout
	 *
	 * @return int
	 */
	public int getAuthServerTimeout() {
		return Integer.parseInt(authServerTimeout);
	}
	

	/**
	 * getLocationClass
	 *
	 * @return String
	 */
	public String getLocationClass() {
		return locationClass;
	}

	/**
	 * get CT instance specified at command-line/config.
	 *
	 * @return CT instance.
	 */
	public String getInstanceValue() {
		return instanceValue;
	}
	
	/**
	 * get CT environment value specified at command-line/config.
	 *
	 * @return environment value.
	 */
	public String getEnvValue() {
		return envValue;
	}

	/**
	 * get application name specified at command-line/config.
	 *
	 * @return application name.
	 */
	public String getApplName() {
		return applName;
	}

	// 1 for anonymous SSL connections, 2 for authenticated ones
	public int getSSLConnType(){
		// Any value other than "anon", ignoring case, returns 2; the constructor admits only
		// "auth" and "anon".
		if(sslConnType.compareToIgnoreCase("anon") == 0){
			return 1;
		}
		else{
			return 2;
		}
	}
        /**
	 *
	 * @return fully qualified name of CT Access Control implementation
	 */

	public String getActrlClassName()   {
		return "com.minozo.appsec.actrl.CTAccessControl";
	}
}
