/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.runtime;

import java.security.KeyStore;

/**
 * Where an authorization server is and how to reach it. The stand-in only keeps the values.
 */
public class ServerDescriptor {

    private final String host;
    private final int port;
    private final int sslConnType;
    private final KeyStore keyStore;
    private final KeyStore trustStore;
    private final String keyAlias;
    private final String keyPassphrase;
    private final String locationClass;
    private final int timeout;

    public ServerDescriptor(String host, int port, int sslConnType, KeyStore keyStore,
            KeyStore trustStore, String keyAlias, String keyPassphrase, String locationClass,
            int timeout) {
        this.host = host;
        this.port = port;
        this.sslConnType = sslConnType;
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.keyAlias = keyAlias;
        this.keyPassphrase = keyPassphrase;
        this.locationClass = locationClass;
        this.timeout = timeout;
    }
}
