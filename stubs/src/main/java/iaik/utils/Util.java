// Stand-in for the toolkit's iaik.utils.Util (the toolkit can't be had here).
package iaik.utils;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Helpers for certificates and byte arrays.
 */
public final class Util {

  private Util() {
  }

  /**
   * Returns the given certificate as an iaik.x509.X509Certificate: itself if it is one, else one
   * parsed from its encoding.
   */
  public static iaik.x509.X509Certificate convertCertificate(X509Certificate cert) throws CertificateException {
    if (cert instanceof iaik.x509.X509Certificate) {
      return (iaik.x509.X509Certificate) cert;
    }
    return new iaik.x509.X509Certificate(cert.getEncoded());
  }

  /** Converts each certificate of the chain with {@link #convertCertificate}. */
  public static iaik.x509.X509Certificate[] convertCertificateChain(X509Certificate[] certs) throws CertificateException {
    iaik.x509.X509Certificate[] converted = new iaik.x509.X509Certificate[certs.length];
    for (int i = 0; i < certs.length; i++) {
      converted[i] = convertCertificate(certs[i]);
    }
    return converted;
  }

  /** Returns the bytes in hex, a colon between two bytes. */
  public static String toString(byte[] bytes) {
    StringBuilder hex = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      hex.append(i == 0 ? "" : ":").append(String.format("%02X", bytes[i] & 0xff));
    }
    return hex.toString();
  }

  /** Reads the bytes as ASCII characters. */
  public static String toASCIIString(byte[] bytes) {
    return new String(bytes, StandardCharsets.US_ASCII);
  }

  public static int calculateHashCode(byte[] bytes) {
    return Arrays.hashCode(bytes);
  }
}
