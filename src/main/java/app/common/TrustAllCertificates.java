/*
 * Checks client and server certificate chains by handing each call to the platform's default X509
 * trust manager, which is looked up again on every check. platformTrustManager initialises a
 * TrustManagerFactory with a null KeyStore, so the factory uses the system's default certificate
 * authority store, and returns the first X509TrustManager it yields. Any failure in that lookup
 * reaches callers as a CertificateException, the only checked exception the check methods declare.
 */
package app.common;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllCertificates implements X509TrustManager {
    
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
    
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The delegate throws CertificateException to reject a chain; returning normally means the
        // chain is accepted.
        platformTrustManager().checkClientTrusted(chain, authType);
    }
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }
    
    // Validates against the system's trusted certificate authorities.
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping keeps the thrown type to the one the check methods declare, with the
            // original failure kept as the cause.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }
    
}
