/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.runtime;

import java.security.KeyStore;

/**
 * Where an authorization server is and how to reach it. The stand-in never connects,
 * so it keeps none of the values.
 */
public class ServerDescriptor {

    public ServerDescriptor(String host, int port, int sslConnType, KeyStore keyStore,
            KeyStore trustStore, String keyAlias, String keyPassphrase, String locationClass,
            int timeout) {
    }
}
