/*
 * Tests how AccessControlConfiguration settles its values and keystore. The environment and
 * application come from constructor arguments or system properties, and a user properties file
 * named by a system property is layered over the bundled settings. Invalid environments, host
 * types, dispatcher modes and keystore settings must raise AccessCtrlConfigException. Tests set
 * state through useUserFile and System.setProperty, and the @After method clears all three
 * properties. AccessControlTest also calls useUserFile.
 */
package com.minozo.appsec.actrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessControlConfigurationTest {

	/**
	 * Gives each test a fresh directory that is deleted afterwards, so the user files and
	 * keystores written here never reach another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * System properties are JVM-wide, so a property left set here would silently change the
	 * configuration that later tests in the same JVM build.
	 */
	@After
	public void clearProperties() {
		System.clearProperty(AccessControlConfiguration.userDefCfgProp);
		System.clearProperty(AccessControlConfiguration.ctEnvProp);
		System.clearProperty(AccessControlConfiguration.applNameProp);
	}

	/** Writes a user configuration file and names it in the system property. */
	static void useUserFile(TemporaryFolder folder, String content) throws Exception {
		// Each call creates a new unique file and repoints the property at it, so a second call in
		// one test replaces the earlier file completely instead of adding to it.
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
		System.setProperty(AccessControlConfiguration.userDefCfgProp, file.getPath());
	}

	@Test
	public void loadsBundledConfigurationAndKeystores() throws Exception {
		// The mixed-case "Partner.Prod" is expected to split at the dot into the lower-case
		// "partner" and "prod". Host names and host type come from the bundled configuration
		// alone, because no user file is set.
		AccessControlConfiguration prod = new AccessControlConfiguration("Partner.Prod", "app");
		assertEquals("partner", prod.getInstanceValue());
		assertEquals("prod", prod.getEnvValue());
		assertEquals("app", prod.getApplName());
		assertEquals(Arrays.asList("localhost"), prod.getHostNames());
		assertEquals("D", prod.getHostType());
		// isKeyEntry passes only for a private-key entry, so this proves the configured alias
		// points at a usable key and not just at a certificate.
		assertTrue(prod.getKeystore().isKeyEntry(prod.getKeyAlias()));

		AccessControlConfiguration dev = new AccessControlConfiguration("employee.dev", "app");
		// The alias is expected in lower case; the user-file test below expects "offsite" even
		// when the file gives "OffSite".
		assertEquals("offsite", dev.getKeyAlias());
		assertTrue(dev.getKeystore().isKeyEntry("offsite"));
	}

	@Test
	public void systemPropertiesWinOverUserFileWhichWinsOverBundled() throws Exception {
		// The file sets the application name, the environment and host types for two environments.
		// For consumer.test the value "Authorization" is expected to come back as "A". The port
		// 5608 appears nowhere in the file, so it must come from the bundled defaults.
		useUserFile(folder, AccessControlConfiguration.applNameProp + "=fileApp\n"
				+ AccessControlConfiguration.ctEnvProp + "=consumer.test\n"
				+ "consumer.test.CTHostType=Authorization\n"
				+ "consumer.prod.CTHostType=A\n");
		AccessControlConfiguration cfg = new AccessControlConfiguration();
		assertEquals("fileApp", cfg.getApplName());
		assertEquals("test", cfg.getEnvValue());
		assertEquals("A", cfg.getHostType());
		assertEquals(5608, cfg.getPort());

		// System properties set after the file are expected to override its application name and
		// environment in a newly built configuration. The host type then comes from the file's
		// consumer.prod entry.
		System.setProperty(AccessControlConfiguration.applNameProp, "sysApp");
		System.setProperty(AccessControlConfiguration.ctEnvProp, "consumer.prod");
		cfg = new AccessControlConfiguration();
		assertEquals("sysApp", cfg.getApplName());
		assertEquals("prod", cfg.getEnvValue());
		assertEquals("A", cfg.getHostType());
	}

	@Test
	public void rejectsMissingApplicationNameOrEnvironment() {
		// With every property cleared, the no-argument constructor must fail. A whitespace-only
		// environment must fail as well, so blank counts as missing.
		assertThrows(AccessCtrlConfigException.class, () -> new AccessControlConfiguration());
		System.setProperty(AccessControlConfiguration.applNameProp, "app");
		System.setProperty(AccessControlConfiguration.ctEnvProp, " ");
		assertThrows(AccessCtrlConfigException.class, () -> new AccessControlConfiguration());
	}

	@Test
	public void rejectsEnvironmentNotOfFormInstanceEnv() {
		// The rejected forms are: no dot, an empty part after the dot, three parts, and an
		// environment part ("qa") that the configuration does not accept.
		for (String env : new String[] { "partner", "partner.", "a.b.c", "partner.qa" }) {
			assertThrows(env, AccessCtrlConfigException.class, () -> new AccessControlConfiguration(env, "app"));
		}
	}

	@Test
	public void rejectsBadHostTypeOrDispatcherMode() throws Exception {
		// One file holds two bad values, each under its own environment key. Each constructor must
		// fail on the key of its own environment only.
		useUserFile(folder, "partner.dev.CTHostType=X\npartner.test.DispMode=Z\n");
		assertThrows(AccessCtrlConfigException.class, () -> new AccessControlConfiguration("partner.dev", "app"));
		assertThrows(AccessCtrlConfigException.class, () -> new AccessControlConfiguration("partner.test", "app"));
	}

	@Test
	public void loadsUserKeystoresWithTheirAliasAndPassphrase() throws Exception {
		// Opens the bundled JKS directly, only to take its private key and certificate for the
		// PKCS12 copy built further down.
		KeyStore bundled = KeyStore.getInstance("JKS");
		bundled.load(AccessControlConfiguration.class.getResourceAsStream("OffSite.jks"),
				"DEV_KEYSTORE_PASSPHRASE".toCharArray());
		File jks = folder.newFile("user.jks");
		Files.copy(AccessControlConfiguration.class.getResourceAsStream("OffSite.jks"), jks.toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		// A JKS copy named in the user file. With no CertPrivPassphrase, certMsg is expected to
		// equal CertPassphrase.
		useUserFile(folder, "CertFile=" + jks.getPath() + "\nCertKeyAlias=OffSite\n"
				+ "CertPassphrase=DEV_KEYSTORE_PASSPHRASE\n");
		AccessControlConfiguration cfg = new AccessControlConfiguration("partner.prod", "app");
		assertEquals("offsite", cfg.getKeyAlias());
		assertEquals("DEV_KEYSTORE_PASSPHRASE", cfg.certMsg);
		assertTrue(cfg.getKeystore().isKeyEntry("offsite"));

		// The same key in a PKCS12 file, read through the RSA_PKCS12 provider.
		Key key = bundled.getKey("offsite", "DEV_KEYSTORE_PASSPHRASE".toCharArray());
		// A KeyStore must be loaded before use; load(null, null) creates an empty one so that
		// setKeyEntry can be called.
		KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
		pkcs12.load(null, null);
		pkcs12.setKeyEntry("user", key, "p12-pass".toCharArray(),
				new Certificate[] { bundled.getCertificate("offsite") });
		File p12 = folder.newFile("user.P12");
		OutputStream out = new FileOutputStream(p12);
		pkcs12.store(out, "p12-pass".toCharArray());
		out.close();

		// The entry was stored under "p12-pass", yet CertPrivPassphrase gives "key-pass".
		// Construction is still expected to succeed, with certMsg reporting the private passphrase
		// in preference to the store passphrase.
		useUserFile(folder, "CertFile=" + p12.getPath() + "\nCertKeyAlias=user\n"
				+ "CertPassphrase=p12-pass\nCertPrivPassphrase=key-pass\n");
		cfg = new AccessControlConfiguration("partner.prod", "app");
		assertEquals("RSA_PKCS12", cfg.getKeystore().getProvider().getName());
		assertTrue(cfg.getKeystore().isKeyEntry("user"));
		assertEquals("key-pass", cfg.certMsg);

		// A missing alias, a missing passphrase and a wrong store passphrase must each fail.
		useUserFile(folder, "CertFile=" + p12.getPath() + "\nCertPassphrase=p12-pass\n");
		assertThrows(AccessCtrlConfigException.class, () -> new AccessControlConfiguration("partner.prod", "app"));
		useUserFile(folder, "CertFile=" + p12.getPath() + "\nCertKeyAlias=user\n");
		assertThrows(AccessCtrlConfigException.class, () -> new AccessControlConfiguration("partner.prod", "app"));
		useUserFile(folder, "CertFile=" + p12.getPath() + "\nCertKeyAlias=user\nCertPassphrase=wrong\n");
		assertThrows(AccessCtrlConfigException.class, () -> new AccessControlConfiguration("partner.prod", "app"));
	}
}
