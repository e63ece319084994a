/*
 * Checks a TLS host name by asking each TrustVerifier from client.getCookies() in order. The first
 * non-null answer decides, and the certificate-based verifier is used only when all of them return
 * null.
 */
package net.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import app.tls.CertHostnameVerifier;
import net.HttpClient;
import tls.TrustVerifier;

/**
 * 客户端登记的校验器先作答,没有结论时按证书校验主机名
 */
public class ClientHostnameVerifier implements HostnameVerifier {
    private final HttpClient client;

    public ClientHostnameVerifier(HttpClient client) {
        this.client = client;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        for (TrustVerifier verifier : client.getCookies()) {
            Boolean verified = verifier.verify(hostname, session);
            if (verified != null) {
                return verified;
            }
        }
        return CertHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
