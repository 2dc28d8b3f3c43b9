/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.util.crypt;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * Installs the provider <code>RSA_PKCS12</code>, whose PKCS12 keystore is the JDK's own.
 */
public class SecurityProviderLoader {

    public static final String PROVIDER_NAME = "RSA_PKCS12";

    public static void loadCryptoProviders() {
        install();
    }

    public static void loadCertificateProviders() {
        install();
    }

    /** Builds and adds the provider only when it is not installed yet. */
    private static synchronized void install() {
        if (Security.getProvider(PROVIDER_NAME) == null) {
            Security.addProvider(new Pkcs12Provider());
        }
    }

    private static class Pkcs12Provider extends Provider {

        private static final long serialVersionUID = 1L;

        Pkcs12Provider() {
            super(PROVIDER_NAME, "1.0", "PKCS12 keystore handed on to the JDK");
            final Provider.Service jdkService;
            try {
                jdkService = KeyStore.getInstance("PKCS12").getProvider()
                        .getService("KeyStore", "PKCS12");
            } catch (KeyStoreException e) {
                throw new IllegalStateException("The JDK has no PKCS12 keystore", e);
            }
            putService(new Provider.Service(this, "KeyStore", "PKCS12",
                    jdkService.getClassName(), null, null) {
                public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                    return jdkService.newInstance(parameter);
                }
            });
        }
    }
}
