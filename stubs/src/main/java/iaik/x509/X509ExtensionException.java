// Stand-in for the toolkit's iaik.x509.X509ExtensionException (the toolkit can't be had here).
package iaik.x509;

/**
 * Thrown when a certificate extension is missing or wrong.
 */
public class X509ExtensionException extends Exception {

  public X509ExtensionException(String msg) {
    super(msg);
  }
}
