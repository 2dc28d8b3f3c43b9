/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers from a user directory instead of a ClearTrust server. The directory holds
 * <code>&lt;user&gt;.password</code>, <code>&lt;user&gt;.x-ctallgroups</code> (the user's
 * groups), other <code>&lt;user&gt;.&lt;property&gt;</code> values, the user's secret for a
 * custom authentication type as <code>&lt;user&gt;.&lt;authType&gt;</code>, and the users and
 * groups allowed to <code>app.&lt;application&gt;.&lt;function&gt;</code> and
 * <code>web.&lt;server&gt;&lt;uri&gt;</code>. Values that are lists are comma separated.
 */
public class RuntimeAPI {

    private final Properties directory;
    /** The tokens handed out, each mapped to its user id. */
    private final Map tokens = new ConcurrentHashMap();

    RuntimeAPI(Properties directory) {
        this.directory = directory;
    }

    public Map authenticate(Map user) throws RuntimeAPIException {
        Map result = new HashMap();
        String userId = (String) user.get("SC_USER_ID");
        String code = login(userId, (String) user.get("AUTHENTICATION_TYPE"),
                (String) user.get("CREDENTIALS"), result);
        result.put("AUTHENTICATION_RESULT", code);
        if ("VALID_USER".equals(code)) {
            addToken(user, userId, result);
        }
        return result;
    }

    public Map authorize(Map user, Map resource) throws RuntimeAPIException {
        Map result = new HashMap();
        String userId = (String) user.get("SC_USER_ID");
        String code;
        if ("SC_USER_CHECK".equals(user.get("AUTHENTICATION_TYPE"))) {
            if (user.get("SC_TOKEN") != null) {
                userId = getUserId((String) user.get("SC_TOKEN"));
            }
            code = isUser(userId) ? "VALID_USER" : "UNKNOWN_USER";
        } else {
            code = login(userId, (String) user.get("AUTHENTICATION_TYPE"),
                    (String) user.get("CREDENTIALS"), result);
        }
        if (!"VALID_USER".equals(code)) {
            result.put("AUTHENTICATION_RESULT", code);
            return result;
        }

        String key = "APP_FUNCTION".equals(resource.get("TYPE"))
                ? "app." + resource.get("APPLICATION_NAME") + "." + resource.get("FUNCTION_NAME")
                : "web." + resource.get("WEB_SERVER_NAME") + resource.get("URI");
        List allowed = values(key);
        if (allowed == null) {
            code = "UNKNOWN_RESOURCE";
        } else if (allowed.contains(userId)) {
            code = "USER_ENTITLEMENT_ALLOW";
        } else if (!Collections.disjoint(allowed, groups(userId))) {
            code = "GROUP_ENTITLEMENT_ALLOW";
        } else {
            code = "NO_ENTITLEMENT_DENY";
        }
        result.put("AUTHORIZATION_RESULT", code);
        if (code.endsWith("_ALLOW")) {
            addToken(user, userId, result);
        }
        return result;
    }

    public String validateToken(String token) throws TokenException, RuntimeAPIException {
        return newToken(getUserId(token));
    }

    public Map getTokenValues(String token) throws TokenException, RuntimeAPIException {
        Map values = new HashMap();
        values.put("SC_USER_ID", getUserId(token));
        return values;
    }

    public boolean isUserInGroup(Map user, String group) throws RuntimeAPIException {
        return groups(knownUser(user)).contains(group);
    }

    public List getGroupsForUser(Map user) throws RuntimeAPIException {
        return new ArrayList(groups(knownUser(user)));
    }

    public Map getUserProperties(Map user, Set names) throws RuntimeAPIException {
        String userId = knownUser(user);
        Map result = new HashMap();
        for (Object name : names) {
            List values = values(userId + "." + name);
            if (values != null) {
                result.put(name, new HashSet(values));
            }
        }
        return result;
    }

    /** The result code of a login with the given secret. */
    private String login(String userId, String authType, String secret, Map result) {
        if (!isUser(userId)) {
            return "UNKNOWN_USER";
        }
        if ("SC_BASIC".equals(authType)) {
            return secret != null && secret.equals(directory.getProperty(userId + ".password"))
                    ? "VALID_USER" : "INVALID_PASSWORD";
        }
        String expected = directory.getProperty(userId + "." + authType);
        if (expected == null || !expected.equals(secret)) {
            result.put("CUSTOM_FAILURE_REASON", expected == null
                    ? "No " + authType + " secret for the user" : "Wrong " + authType + " secret");
            return "CUSTOM_AUTH_FAILED";
        }
        return "VALID_USER";
    }

    private void addToken(Map user, String userId, Map result) {
        if ("ON".equals(user.get("TOKENS_OPTION"))) {
            result.put("SC_TOKEN", newToken(userId));
        }
    }

    private String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    private String getUserId(String token) throws TokenException {
        String userId = token == null ? null : (String) tokens.get(token);
        if (userId == null) {
            throw new TokenException("Unknown token");
        }
        return userId;
    }

    private boolean isUser(String userId) {
        return directory.getProperty(userId + ".password") != null;
    }

    private String knownUser(Map user) throws RuntimeAPIException {
        String userId = (String) user.get("SC_USER_ID");
        if (!isUser(userId)) {
            throw new RuntimeAPIException("Unknown user: " + userId);
        }
        return userId;
    }

    private List groups(String userId) {
        List groups = values(userId + ".x-ctallgroups");
        return groups == null ? Collections.EMPTY_LIST : groups;
    }

    /** The comma separated values under the key, or null when the directory has no such key. */
    private List values(String key) {
        String value = directory.getProperty(key);
        return value == null ? null : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }
}
