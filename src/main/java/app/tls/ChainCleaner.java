package app.tls;

import okhttp3.internal.platform.Platform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Orders and trims a peer's certificate chain against a set of trusted roots.
 */
public abstract class ChainCleaner {
  /**
   * Returns a ChainCleaner that relies on {@code trustManager} to identify trusted roots and
   * cleans up chains accordingly.
   */
  public static ChainCleaner create(X509TrustManager trustManager) {
    // The platform supplies the index of roots the trust manager accepts.
    return new BasicChainCleaner(Platform.get().buildTrustRootIndex(trustManager));
  }

  /**
   * Returns a cleaned up version of {@code chain} sorted from leaf to CA. The resulting chain
   * should contain a self-signed CA certificate but that is not required.
   */
  public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}
