// Stand-in for the toolkit's iaik.x509.X509ExtensionInitException (the toolkit can't be had here).
package iaik.x509;

/**
 * Thrown when a certificate extension can't be parsed.
 */
public class X509ExtensionInitException extends X509ExtensionException {

  public X509ExtensionInitException(String msg) {
    super(msg);
  }
}
