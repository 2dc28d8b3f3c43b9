/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.connect;

import java.security.KeyStore;

/**
 * Where a dispatcher is and how to reach it. The stand-in never connects,
 * so it keeps none of the values.
 */
public class ConnectionDescriptor {

    public ConnectionDescriptor(String host, int port, int sslConnType, KeyStore keyStore,
            KeyStore trustStore, String keyAlias, String keyPassphrase, int timeout) {
    }
}
