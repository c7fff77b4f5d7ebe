/*
 * Builds a TLS SSLSocketFactory whose single trust manager checks certificates against two lists
 * of X509 trust managers: the platform defaults, from a TrustManagerFactory initialised with a
 * null KeyStore, and custom ones from a caller-supplied KeyStore. A server chain passes as soon as
 * any default manager accepts it, and otherwise if any custom manager does. Client chains are
 * checked against the default list only. On rejection, the first CertificateException seen is
 * rethrown. Accepted issuers are the union of both lists.
 */
package com.branovex.android.network;

import com.branovex.utils.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class CustomX509TrustManager implements X509TrustManager {
    private static final String TAG = "CustomX509TrustManager";

    private final ArrayList<X509TrustManager> defaultX509TrustManagers;
    private final ArrayList<X509TrustManager> customX509TrustManagers;

    /**
     * Both lists are built once, here. If a factory cannot be created, its list stays empty, and
     * checks against that list reject instead of throwing from the constructor.
     */
    private CustomX509TrustManager(KeyStore customKeyStore) {
        defaultX509TrustManagers = getX509TrustManagers(null);
        customX509TrustManagers = getX509TrustManagers(customKeyStore);
    }

    /**
     * Null key managers and a null SecureRandom in init let the installed providers supply the
     * defaults; only trust decisions are replaced.
     */
    public static SSLSocketFactory createSSLSocketFactory(KeyStore keyStore) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null,
                    new TrustManager[] {
                            new CustomX509TrustManager(keyStore)
                    },
                    null);
            sslSocketFactory = context.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Log.e(TAG, "Error creating SSL socket factory: " + e.getMessage());
        }
        // Returns null when no TLS context could be set up, so callers must test for null before
        // using the result.
        return sslSocketFactory;
    }

    /**
     * A null keyStore yields the platform's default trust managers. Errors are logged and give an
     * empty list rather than an exception.
     */
    private ArrayList<X509TrustManager> getX509TrustManagers(KeyStore keyStore) {
        ArrayList<X509TrustManager> trustManagers = new ArrayList<>();
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                // Any trust manager that is not an X509TrustManager is skipped, so the list may be
                // shorter than the factory's array.
                if (trustManager instanceof X509TrustManager) {
                    trustManagers.add((X509TrustManager) trustManager);
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            Log.w(TAG, "Error getting trust managers: " + e.getMessage());
        }
        return trustManagers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        CertificateException firstException = null;

        for (X509TrustManager defaultX509TrustManager : defaultX509TrustManagers) {
            try {
                defaultX509TrustManager.checkClientTrusted(x509Certificates, s);
                return;
            } catch (CertificateException e) {
                if (firstException == null) {
                    firstException = e;
                }
            }
        }

        if (firstException != null) {
            throw firstException;
        }

        // Reached only when the default list is empty, so a client chain is rejected rather than
        // silently accepted.
        throw new CertificateException();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        CertificateException firstException = null;

        for (X509TrustManager defaultX509TrustManager : defaultX509TrustManagers) {
            try {
                defaultX509TrustManager.checkServerTrusted(x509Certificates, s);
                return;
            } catch (CertificateException e) {
                if (firstException == null) {
                    firstException = e;
                }
            }
        }

        // Custom managers are asked only after every default manager has rejected the chain; the
        // first acceptance from either list returns at once.
        for (X509TrustManager customX509TrustManager : customX509TrustManagers) {
            try {
                customX509TrustManager.checkServerTrusted(x509Certificates, s);
                return;
            } catch (CertificateException e) {
                if (firstException == null) {
                    firstException = e;
                }
            }
        }

        // When any default manager exists, this is the default list's first error, so the
        // platform's reason is the one reported.
        if (firstException != null) {
            throw firstException;
        }

        // Both lists were empty, so there is nothing that could vouch for the chain and it is
        // rejected.
        throw new CertificateException();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ArrayList<X509Certificate> acceptedIssuers = new ArrayList<>();

        for (X509TrustManager defaultX509TrustManager : defaultX509TrustManagers) {
            acceptedIssuers.addAll(Arrays.asList(defaultX509TrustManager.getAcceptedIssuers()));
        }

        for (X509TrustManager customX509TrustManager : customX509TrustManagers) {
            acceptedIssuers.addAll(Arrays.asList(customX509TrustManager.getAcceptedIssuers()));
        }

        // Issuers found in both the default and custom stores appear twice, because the lists are
        // concatenated without removing duplicates.
        return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
    }
}
