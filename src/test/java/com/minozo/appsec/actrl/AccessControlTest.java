/*
 * Exercises an AccessControl from AccessControlFactory against the user directory file named by
 * the sirrus.directory property. It covers per-environment caching, retry after a failed
 * connection, authentication by password, custom type and token, and authorization of functions
 * and web resources. It also covers testAuthorize, refusal of unsupported classes, groups and user
 * properties. The factory hands back a shared instance, so the token setting and the properties
 * are reset after each test.
 */
package com.minozo.appsec.actrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;
import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of an AccessControl got from the factory, against stubs/directory.properties. */
public class AccessControlTest {

	/**
	 * The RuntimeAPI builds the key app.payroll.view from this resource and looks it up in the
	 * directory to find the users and groups allowed.
	 */
	private static final CTApplication PAYROLL_VIEW = new CTApplication("payroll", "view");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AccessControl accessControl;

	@Before
	public void connect() throws Exception {
		// Every test gets this same cached instance, which is why state left on it must be undone
		// in reset.
		accessControl = AccessControlFactory.getInstance("partner", "dev", "payroll");
	}

	@After
	public void reset() {
		// Left on, the shared instance would make later successful authentications return tokens
		// instead of the null those tests expect.
		accessControl.setTokenEnabled(false);
		System.clearProperty(AccessControlConfiguration.userDefCfgProp);
		System.clearProperty(AccessControlConfiguration.ctEnvProp);
		System.clearProperty(AccessControlConfiguration.applNameProp);
	}

	@Test
	public void factoryKeepsOneInstancePerEnvironment() throws Exception {
		// The cache is expected to ignore the case of the instance name and the application name:
		// "PARTNER" with another application still gives the same object. A different environment
		// gives a new one, and so does the no-argument form when given "Partner.Dev" through
		// system properties.
		assertSame(accessControl, AccessControlFactory.getInstance("PARTNER", "dev", "other"));
		assertNotSame(accessControl, AccessControlFactory.getInstance("partner", "test", "payroll"));

		System.setProperty(AccessControlConfiguration.ctEnvProp, "Partner.Dev");
		System.setProperty(AccessControlConfiguration.applNameProp, "payroll");
		assertSame(accessControl, AccessControlFactory.getInstance());
	}

	@Test
	public void connectsThroughAuthorizationServers() throws Exception {
		// Host type A makes the configuration use authorization servers. The RuntimeAPI answers
		// from the same directory either way, so a valid password with tokens off still yields
		// null.
		AccessControlConfigurationTest.useUserFile(folder, "employee.test.CTHostType=A\n");
		AccessControl servers = AccessControlFactory.getInstance("employee", "test", "payroll");
		assertNull(servers.authenticate(new BasicCredential("bob", "bob-pw")));
	}

	@Test
	public void failedConnectionIsSystemErrorAndTriedAgain() throws Exception {
		// A directory path that does not exist makes creation of the RuntimeAPI fail, and the
		// factory must report that as AccessControlSystemException. Once the property is restored,
		// the same call must succeed, so a failed connection is not cached.
		String directory = System.getProperty("sirrus.directory");
		System.setProperty("sirrus.directory", folder.getRoot() + "/missing.properties");
		try {
			assertThrows(AccessControlSystemException.class,
					() -> AccessControlFactory.getInstance("virtual", "prod", "payroll"));
		}
		finally {
			System.setProperty("sirrus.directory", directory);
		}
		assertNull(AccessControlFactory.getInstance("virtual", "prod", "payroll")
				.authenticate(new BasicCredential("bob", "bob-pw")));
	}

	@Test
	public void authenticatesByPasswordWithTokensOffAndOn() throws Exception {
		// With tokens off, a successful authentication returns null, not a token.
		assertFalse(accessControl.isTokenEnabled());
		assertNull(accessControl.authenticate(new BasicCredential("alice", "alice-pw")));

		accessControl.setTokenEnabled(true);
		assertTrue(accessControl.isTokenEnabled());
		CTAuthToken token = accessControl.authenticate(new BasicCredential("alice", "alice-pw"));
		assertEquals("alice", token.getIdentifier());
		assertFalse("".equals(token.getCredential()));

		// The RuntimeAPI answers INVALID_PASSWORD for a wrong password and UNKNOWN_USER for a
		// missing user. Both codes must surface as AuthenticationException.
		assertThrows(AuthenticationException.class,
				() -> accessControl.authenticate(new BasicCredential("alice", "bob-pw")));
		assertThrows(AuthenticationException.class,
				() -> accessControl.authenticate(new BasicCredential("nobody", "alice-pw")));
	}

	@Test
	public void authenticatesByCustomType() throws Exception {
		// The PIN is compared with the directory's alice.PIN value. A wrong PIN, or a user such as
		// bob with no PIN entry, yields CUSTOM_AUTH_FAILED.
		assertNull(accessControl.authenticate(new CustomCredential("alice", "2468", "PIN")));
		// A refused custom login is reported as a system error.
		assertThrows(AccessControlSystemException.class,
				() -> accessControl.authenticate(new CustomCredential("alice", "1111", "PIN")));
		assertThrows(AccessControlSystemException.class,
				() -> accessControl.authenticate(new CustomCredential("bob", "2468", "PIN")));
	}

	@Test
	public void validatesTokenAndGivesFreshOne() throws Exception {
		accessControl.setTokenEnabled(true);
		CTAuthToken first = accessControl.authenticate(new BasicCredential("alice", "alice-pw"));
		// Each token validation issues a new random token for the same user, so the fresh token
		// differs from the first while naming the same user. An unknown token must become
		// InvalidCredentialException.
		CTAuthToken fresh = accessControl.authenticate(new CTAuthToken((String) first.getCredential()));
		assertEquals("alice", fresh.getIdentifier());
		assertNotEquals(first.getCredential(), fresh.getCredential());

		assertThrows(InvalidCredentialException.class,
				() -> accessControl.authenticate(new CTAuthToken("no-such-token")));
	}

	@Test
	public void authorizesPasswordOrTokenForFunctionOrWebResource() throws Exception {
		// Bob is allowed to view. Carol is denied with NO_ENTITLEMENT_DENY. Payroll edit is
		// refused. A wrong password fails authentication before any entitlement is checked.
		assertNull(accessControl.authorize(new BasicCredential("bob", "bob-pw"), PAYROLL_VIEW));
		assertThrows(AuthorizationException.class,
				() -> accessControl.authorize(new BasicCredential("carol", "carol-pw"), PAYROLL_VIEW));
		assertThrows(AuthorizationException.class, () -> accessControl.authorize(
				new BasicCredential("bob", "bob-pw"), new CTApplication("payroll", "edit")));
		assertThrows(AuthenticationException.class,
				() -> accessControl.authorize(new BasicCredential("bob", "alice-pw"), PAYROLL_VIEW));

		accessControl.setTokenEnabled(true);
		CTAuthToken token = accessControl.authorize(new BasicCredential("alice", "alice-pw"), PAYROLL_VIEW);
		assertEquals("alice", token.getIdentifier());
		// A token got from authorizing one resource is accepted for another, here the web key
		// web.intranet/reports. The user is found from the token, not from a password.
		CTAuthToken web = accessControl.authorize(new CTAuthToken((String) token.getCredential()),
				new CTWebServer("intranet", "/reports"));
		assertEquals("alice", web.getIdentifier());
	}

	@Test
	public void testAuthorizeReportsRefusalsAsSuch() throws Exception {
		// testAuthorize takes only a user id and returns nothing on success. A refusal still
		// throws AuthorizationException, and an unknown user throws AuthenticationException.
		accessControl.testAuthorize("bob", PAYROLL_VIEW);
		accessControl.testAuthorize("alice", new CTWebServer("intranet", "/reports"));
		assertThrows(AuthorizationException.class, () -> accessControl.testAuthorize("carol", PAYROLL_VIEW));
		assertThrows(AuthenticationException.class, () -> accessControl.testAuthorize("nobody", PAYROLL_VIEW));
	}

	@Test
	public void unsupportedCredentialOrResourceClassIsRefused() throws Exception {
		// Anonymous subclasses that the access control does not know. Authenticating with one is a
		// system error, but authorizing with the same credential is an InvalidCredentialException.
		// An unknown Resource type is a system error in both authorize and testAuthorize.
		Credential other = new Credential("alice", "alice-pw") {
			protected void validateCredential(Object credential) {
			}
		};
		Resource resource = new Resource("payroll", "view") {
		};
		assertThrows(AccessControlSystemException.class, () -> accessControl.authenticate(other));
		assertThrows(InvalidCredentialException.class, () -> accessControl.authorize(other, PAYROLL_VIEW));
		assertThrows(AccessControlSystemException.class,
				() -> accessControl.authorize(new BasicCredential("bob", "bob-pw"), resource));
		assertThrows(AccessControlSystemException.class, () -> accessControl.testAuthorize("bob", resource));
	}

	@Test
	public void checksGroupMembership() throws Exception {
		// Membership answers false only for a known user. An unknown user, an empty user or a null
		// group must throw instead.
		assertTrue(accessControl.isUserInGroup("alice", "payroll-admins"));
		assertFalse(accessControl.isUserInGroup("carol", "staff"));
		assertThrows(AccessControlSystemException.class, () -> accessControl.isUserInGroup("nobody", "staff"));
		assertThrows(AccessControlSystemException.class, () -> accessControl.isUserInGroup("", "staff"));
		assertThrows(AccessControlSystemException.class, () -> accessControl.isUserInGroup("alice", null));
	}

	@Test
	public void listsGroups() throws Exception {
		// The groups are expected in the order they are listed in the directory's x-ctallgroups
		// value.
		assertArrayEquals(new String[] { "staff", "payroll-admins" }, accessControl.getGroups("alice"));
		assertThrows(AccessControlSystemException.class, () -> accessControl.getGroups(""));
		assertThrows(AccessControlSystemException.class, () -> accessControl.getGroups("nobody"));
	}

	@Test
	public void readsUserProperties() throws Exception {
		// Property values come back as String arrays keyed by property name; bob has four of the
		// personal-info properties. A property with several comma-separated values, like alice's
		// telephone numbers, gives an array of that length. A property the user lacks is left out
		// rather than mapped to an empty array.
		Hashtable properties = accessControl.getUserProperties("bob", CTAccessControl.PERSONAL_INFO_PROPERTIES);
		assertEquals(4, properties.size());
		assertArrayEquals(new String[] { "Bob" }, (String[]) properties.get("x-ctfirstname"));
		assertArrayEquals(new String[] { "555-0102" }, (String[]) properties.get("telephonenumber"));
		assertEquals(2, ((String[]) accessControl.getUserProperties("alice",
				new String[] { "telephonenumber" }).get("telephonenumber")).length);
		assertFalse(accessControl.getUserProperties("carol", CTAccessControl.PERSONAL_INFO_PROPERTIES)
				.containsKey("telephonenumber"));
		// An empty user name must fail even when no properties are asked for.
		assertThrows(AccessControlSystemException.class, () -> accessControl.getUserProperties("", new String[0]));
	}
}
