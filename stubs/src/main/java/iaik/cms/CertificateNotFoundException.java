// Stand-in for the toolkit's iaik.cms.CertificateNotFoundException (the toolkit can't be had here).
package iaik.cms;

/**
 * Thrown when a certificate that is looked for is not there.
 */
public class CertificateNotFoundException extends CMSException {

  public CertificateNotFoundException(String msg) {
    super(msg);
  }
}
