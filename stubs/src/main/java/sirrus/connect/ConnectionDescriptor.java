/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.connect;

import java.security.KeyStore;

/**
 * Where a dispatcher is and how to reach it. The stand-in only keeps the values.
 */
public class ConnectionDescriptor {

    private final String host;
    private final int port;
    private final int sslConnType;
    private final KeyStore keyStore;
    private final KeyStore trustStore;
    private final String keyAlias;
    private final String keyPassphrase;
    private final int timeout;

    public ConnectionDescriptor(String host, int port, int sslConnType, KeyStore keyStore,
            KeyStore trustStore, String keyAlias, String keyPassphrase, int timeout) {
        this.host = host;
        this.port = port;
        this.sslConnType = sslConnType;
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.keyAlias = keyAlias;
        this.keyPassphrase = keyPassphrase;
        this.timeout = timeout;
    }
}
