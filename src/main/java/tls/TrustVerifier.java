/*
 * Checks a peer name against an SSLSession and validates a server certificate chain, throwing on
 * rejection.
 */
package tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;

public interface TrustVerifier {
    Boolean verify(String peerName, SSLSession session);
    void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException;
}
