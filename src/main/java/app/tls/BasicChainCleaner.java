package app.tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * Builds a leaf-to-root chain by repeatedly finding the signer of the last certificate, first
 * among trusted roots and then among the remaining certificates the server sent.
 */
public final class BasicChainCleaner extends ChainCleaner {
  private final TrustRootIndex rootFinder;

  public BasicChainCleaner(TrustRootIndex rootFinder) {
    this.rootFinder = rootFinder;
  }

  /**
   * Returns true if {@code toVerify} was signed by {@code signingCert}'s public key.
   */
  private boolean isSignedBy(X509Certificate toVerify, X509Certificate signingCert) {
    // The cheap name comparison runs first, so the signature check only runs when the issuer
    // matches the subject.
    if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
      return false;
    }

    try {
      toVerify.verify(signingCert.getPublicKey());
      return true;
    } catch (GeneralSecurityException verifyFailed) {
      return false;
    }
  }

  @Override public List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException {
    // The deque is a copy, so removing signers below does not change the caller's list.
    Deque<Certificate> queue = new ArrayDeque<Certificate>(chain);

    List<Certificate> result = new ArrayList<Certificate>();
    // The first certificate is taken as the leaf. An empty chain throws NoSuchElementException
    // here.
    result.add(queue.removeFirst());
    boolean foundTrustedCertificate = false;

    // Append each cert that signed the current last element.
    search:
    for (int c = 0; c < 9; c++) {
      // There are at most 9 passes, and each pass appends one certificate. Going past that ends in
      // "Certificate chain too long".
      X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

      // If this cert has been signed by a trusted cert, use that. Add the trusted certificate to
      // the end of the chain unless it's already present. (That would happen if the first
      // certificate in the chain is itself self-signed and it's also the most-trusted certificate.)
      X509Certificate trustedCert = rootFinder.findByIssuerAndSignature(toVerify);
      if (trustedCert != null) {
        // This avoids listing the leaf twice when the leaf itself is the trusted root.
        if (result.size() > 1 || !toVerify.equals(trustedCert)) {
          result.add(trustedCert);
        }
        if (isSignedBy(trustedCert, trustedCert)) {
          return result; // The last cert is self-signed. Chain complete!
        }
        foundTrustedCertificate = true;
        // The search goes on from a trusted certificate that is not self-signed, to find its
        // issuer.
        continue;
      }

      // Search the remaining certificates for a signer.
      for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
        X509Certificate signingCert = (X509Certificate) i.next();
        if (isSignedBy(toVerify, signingCert)) {
          // Removing the signer means no server certificate can be appended twice.
          i.remove();
          result.add(signingCert);
          continue search;
        }
      }

      // We've reached the end of the chain supplied by the server.
      if (!foundTrustedCertificate) {
        throw new SSLPeerUnverifiedException(
            "Failed to find a trusted cert that signed " + toVerify);
      }

      // The chain ends at a trusted certificate that is not self-signed, which is allowed.
      return result;
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  @Override public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof BasicChainCleaner
        && ((BasicChainCleaner) other).rootFinder.equals(rootFinder);
  }

  @Override public int hashCode() {
    return rootFinder.hashCode();
  }
}
