/*
 * Checks how CTResultHelper.verifyResultMap turns result codes into outcomes. Allow codes return
 * normally, and each refusal code throws a particular exception class. An authentication result
 * takes precedence over an authorization result, and the exception messages follow fixed formats.
 */
package com.minozo.appsec.actrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;

import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CTResultHelperTest {

	private static Map result(String key, String code) {
		Map map = new HashMap();
		map.put(key, code);
		return map;
	}

	/**
	 * Puts each code under AUTHORIZATION_RESULT and requires the exact class thrown, not a
	 * subclass. The code serves as the failure message, so a failing run names the code that
	 * broke.
	 */
	private static void assertMaps(Class expected, String[] codes) {
		for (int i = 0; i < codes.length; i++) {
			Map map = result("AUTHORIZATION_RESULT", codes[i]);
			assertEquals(codes[i], expected,
					assertThrows(Throwable.class, () -> CTResultHelper.verifyResultMap(map, "u", "r")).getClass());
		}
	}

	@Test
	public void allowCodesPass() throws Exception {
		// Each allow code goes under AUTHENTICATION_RESULT; the test passes only if no call
		// throws.
		String[] codes = { "VALID_USER", "USER_ENTITLEMENT_ALLOW", "GROUP_ENTITLEMENT_ALLOW",
				"REALM_ENTITLEMENT_ALLOW", "SMART_RULE_ALLOW", "PASSIVE_ALLOW", "CACHED_ALLOW",
				"UNPROTECTED_RESOURCE", "PROPERTY_READ_SUCCEEDED" };
		for (int i = 0; i < codes.length; i++) {
			CTResultHelper.verifyResultMap(result("AUTHENTICATION_RESULT", codes[i]), "u", "r");
		}
	}

	@Test
	public void refusalsMapToTheirExceptions() {
		assertMaps(AuthenticationException.class,
				new String[] { "ADMIN_LOCKOUT", "EXPIRED_PASSWORD", "INVALID_PASSWORD", "UNKNOWN_USER" });
		assertMaps(AuthorizationException.class,
				new String[] { "ACCESS_DENIED", "CACHED_DENY", "GROUP_ENTITLEMENT_DENY", "NO_ENTITLEMENT_DENY",
						"PASSIVE_DENY", "REALM_ENTITLEMENT_DENY", "SMART_RULE_DENY", "UNKNOWN_RESOURCE",
						"USER_ENTITLEMENT_DENY" });
		// These two property-read codes map to java.security.AccessControlException from the JDK,
		// not to an exception of this package. A null code and any unlisted code fall through to
		// AccessControlSystemException.
		assertMaps(AccessControlException.class, new String[] { "PROPERTY_READ_FAILED", "PROPERTY_NOT_FOUND" });
		assertMaps(AccessControlSystemException.class, new String[] { "CUSTOM_AUTH_FAILED", "SOMETHING_ELSE", null });
	}

	@Test
	public void authenticationResultWinsAndCustomReasonIsReported() {
		// INVALID_PASSWORD wins although the authorization result allows. The message places the
		// user and resource passed to verifyResultMap in "For (u, r) : ".
		Map map = result("AUTHENTICATION_RESULT", "INVALID_PASSWORD");
		map.put("AUTHORIZATION_RESULT", "USER_ENTITLEMENT_ALLOW");
		assertEquals("For (u, r) : Invalid user name or password", assertThrows(AuthenticationException.class,
				() -> CTResultHelper.verifyResultMap(map, "u", "r")).getMessage());

		// For CUSTOM_AUTH_FAILED, the message carries the user, the code and the
		// CUSTOM_FAILURE_REASON value from the map.
		Map custom = result("AUTHENTICATION_RESULT", "CUSTOM_AUTH_FAILED");
		custom.put("CUSTOM_FAILURE_REASON", "card expired");
		assertEquals("Custom Authentication Error for user u. Result code = CUSTOM_AUTH_FAILED, "
				+ "Failure reason = card expired", assertThrows(AccessControlSystemException.class,
				() -> CTResultHelper.verifyResultMap(custom, "u", "r")).getMessage());
	}
}
