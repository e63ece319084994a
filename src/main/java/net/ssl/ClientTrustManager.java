/*
 * Checks a server chain in two stages: every TrustVerifier from client.getCookies() runs first,
 * and a CertificateException from any of them rejects the chain. After that, the system trust
 * store must also accept the chain.
 */
package net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import net.HttpClient;
import tls.TrustVerifier;

/**
 * 先交给客户端登记的校验器,再用系统证书校验
 */
public class ClientTrustManager extends KeyStoreTrustManager {
    private final HttpClient client;

    public ClientTrustManager(HttpClient client) throws GeneralSecurityException {
        // A null KeyStore makes the parent factory use the platform's default trusted
        // certificates.
        super((KeyStore) null);
        this.client = client;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (TrustVerifier verifier : client.getCookies()) {
            verifier.checkServerTrusted(chain, authType);
        }
        super.checkServerTrusted(chain, authType);
    }
}
