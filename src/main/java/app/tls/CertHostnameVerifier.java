package app.tls;

import okhttp3.internal.Util;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class CertHostnameVerifier implements HostnameVerifier {

  /**
   * The class has no state, so one shared instance serves every caller.
   */
  public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

  private CertHostnameVerifier() {
  }

  /**
   * IP entries (type 7) are listed before DNS entries (type 2), following the GeneralName tags of
   * X.509.
   */
  public static List<String> getSubjectAltNames(X509Certificate cert) {
    List<String> ips = getSubjectAltNamesOfType(cert, 7);
    List<String> dns = getSubjectAltNamesOfType(cert, 2);
    List<String> names = new ArrayList<String>(ips.size() + dns.size());
    names.addAll(ips);
    names.addAll(dns);
    return names;
  }

  private static List<String> getSubjectAltNamesOfType(X509Certificate cert, int type) {
    List<String> names = new ArrayList<String>();
    try {
      Collection<List<?>> subjectAltNames = cert.getSubjectAlternativeNames();
      // A certificate with no subjectAltName extension yields an empty list, not null.
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (List<?> subjectAltName : subjectAltNames) {
        // Malformed entries are skipped, not rejected.
        if (subjectAltName == null || subjectAltName.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) subjectAltName.get(0);
        if (altNameType == null || altNameType != type) {
          continue;
        }
        String altName = (String) subjectAltName.get(1);
        if (altName != null)  {
          names.add(altName);
        }
      }
      return names;
    } catch (CertificateParsingException e) {
      // A parse failure gives no names, so the match fails instead of throwing.
      return Collections.emptyList();
    }
  }


  
  /**
   * Check if the hostname matches one of the DNS alt names
   */
  private boolean matchesDnsName(String thisDomain, X509Certificate cert) {
    // The template is lowercased inside matchesHostname, so both sides compare in lower case.
    String domain = thisDomain.toLowerCase(Locale.US);
    List<String> altNames = getSubjectAltNamesOfType(cert, 2);
    for (String thisAltName : altNames) {
      if (matchesHostname(domain, thisAltName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Verify if ip of the target exists in subject alternative names of SSL certificate
   *
   * @param ip              IP address of hostname
   * @param cert            X509 certificate
   * @return                true, if verification succeeded; false otherwise
   */
  private boolean matchesIpAddress(String ip, X509Certificate cert) {
    List<String> rfc2459Names = getSubjectAltNamesOfType(cert, 7);
    final int iPaddressesNumber = rfc2459Names.size();
    for (int i = 0; i < iPaddressesNumber; i++) {
        // The comparison ignores case, so IPv6 hex digits match in either case.
        if (ip.equalsIgnoreCase(rfc2459Names.get(i))) {
            return true;
        }
    }

    return false;
  }
  
  public boolean matchesCertificate(String host, X509Certificate cert) {
    // IP literals are checked only against IP entries, and names only against DNS entries. The
    // subject CN is never consulted.
    if (Util.verifyAsIpAddress(host)) {
      return matchesIpAddress(host, cert);
    } else {
      return matchesDnsName(host, cert);
    }
  }

  /**
   * verifies 'hostname' as a match to 'hostNameTemplate'
   * 
   * <p>Hostname matches the DNS name if it is the same as the DNS name or
   * if it is the same in everything except the first component of the DNS name and
   * the hostname has a non-empty first component.
   * For example, "foo" matches "foo" and "foo.example.com" matches "*.example.com",
   * but "bar.foo.example.com" does NOT match "*.example.com".
   */
	public boolean matchesHostname(String hostname, String hostNameTemplate) {
		// Check to make sure both arguments are valid.
		if (	
			(hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith(".."))
			||
			(hostNameTemplate == null || hostNameTemplate.length() == 0 || hostNameTemplate.startsWith(".") || hostNameTemplate.endsWith(".."))
		) {
			return false;
		}
		// Append a dot to the end of the hostname (if it doesn't exist already)
		if (!hostname.endsWith(".")) {
			// The trailing dot makes "a.com" and "a.com." compare equal.
			hostname += ".";
		}
		// Append a dot to the end of the dnsName (if it doesn't exist already)
		if (!hostNameTemplate.endsWith(".")) {
			hostNameTemplate += ".";
		}
		// Change the template to lowercase before matching for case-insensitive match
		hostNameTemplate = hostNameTemplate.toLowerCase(Locale.US);
		// Check for the absence of wildcard character in the dnsName, in which case
		// ensure that both names match exactly.
		// DNS names are case-insensitive
		if (hostNameTemplate.indexOf('*') == -1) { // No wildcard found
			// Ensure that both domain names match exactly.
			return hostname.equals(hostNameTemplate);
		}
		// Check to ensure that the dnsName is in the correct format
		if ((!hostNameTemplate.startsWith("*.")) || (hostNameTemplate.indexOf('*',1) != -1)) {
			return false;
		}
		// The hostname must be at least as long as the template.
		if (hostname.length() < hostNameTemplate.length()) {
			return false;
		}
		// A bare "*." template matches nothing.
		if ("*.".equals(hostNameTemplate)) {
			return false;
		}
		// Trim the "*" component from our matching string.
		String hostString = hostNameTemplate.substring(1);
		if (!hostname.endsWith(hostString)) {
			return false;
		}
		// Ensure the wildcard covers only a single label.
		int linesBreakIndex = hostname.length() - hostString.length();
		if (linesBreakIndex > 0) {
			if (hostname.lastIndexOf('.', linesBreakIndex - 1) != -1) {
				return false;
			}
		}
		// It's a match.
		return true;
	}

  
  
  
  @Override public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // Only the leaf certificate is matched. A session without peer certificates throws an
      // SSLException subclass and yields false.
      return matchesCertificate(host, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }
}
