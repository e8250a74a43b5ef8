// Stand-in for the toolkit's iaik.x509.V3Extension (the toolkit can't be had here).
package iaik.x509;

/**
 * An X.509 v3 certificate extension.
 */
public abstract class V3Extension {

  private boolean critical;

  public boolean isCritical() {
    return critical;
  }

  /**
   * Public in the toolkit; in this stub only getExtension sets it.
   */
  void setCritical(boolean critical) {
    this.critical = critical;
  }

  /**
   * Reads the extension's value (the contents of extnValue).
   *
   * @exception X509ExtensionException if the value can't be parsed
   */
  protected abstract void init(byte[] value) throws X509ExtensionException;
}
