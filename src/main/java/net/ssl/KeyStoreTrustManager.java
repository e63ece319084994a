/*
 * X509TrustManager that delegates to the platform's default trust-manager algorithm, initialized
 * with a single KeyStore. Subclasses such as ClientTrustManager add their own checks and then call
 * into it.
 */
package net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 以给定KeyStore(为空时用系统证书)校验证书链
 */
public class KeyStoreTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public KeyStoreTrustManager(KeyStore keyStore) throws GeneralSecurityException {
        // getDefaultAlgorithm picks the platform's standard algorithm, and init with a null store
        // loads the system trust store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // Takes the first trust manager the factory returns and casts it, which relies on the
        // default algorithm putting an X509TrustManager first.
        delegate = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
