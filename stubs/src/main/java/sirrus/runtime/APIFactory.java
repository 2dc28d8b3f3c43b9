/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.runtime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import sirrus.connect.ConnectionDescriptor;

/**
 * Makes a RuntimeAPI. Instead of connecting to the servers described, the stand-in reads the user
 * directory named by the system property <code>sirrus.directory</code>; the connection settings
 * are not used.
 */
public class APIFactory {

    public static final String DIRECTORY_PROPERTY = "sirrus.directory";

    public static RuntimeAPI createFromServerDispatchers(Map options,
            ConnectionDescriptor[] dispatchers, int authServerTimeout, boolean useDispatchers,
            String[] locationPrefList, int retryCount) throws RuntimeAPIException {
        return new RuntimeAPI(loadDirectory());
    }

    public static RuntimeAPI createFromServerList(Map options, List servers,
            boolean useServers, int retryCount, String[] locationPrefList)
            throws RuntimeAPIException {
        return new RuntimeAPI(loadDirectory());
    }

    private static Properties loadDirectory() throws RuntimeAPIException {
        String file = System.getProperty(DIRECTORY_PROPERTY);
        if (file == null) {
            throw new RuntimeAPIException("No user directory: set the system property "
                    + DIRECTORY_PROPERTY);
        }
        Properties directory = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            directory.load(in);
        } catch (IOException e) {
            throw new RuntimeAPIException("Cannot read the user directory " + file + ": "
                    + e.getMessage());
        }
        return directory;
    }
}
