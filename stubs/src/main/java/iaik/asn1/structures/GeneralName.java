// Stand-in for the toolkit's iaik.asn1.structures.GeneralName (the toolkit can't be had here);
// reading and printing are handed on to Bouncy Castle.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

/**
 * A GeneralName (RFC 5280).
 */
public class GeneralName {

  private final org.bouncycastle.asn1.x509.GeneralName name;

  /**
   * @exception CodingException if the object is no GeneralName
   */
  public GeneralName(ASN1Object generalName) throws CodingException {
    try {
      name = org.bouncycastle.asn1.x509.GeneralName.getInstance(DerCoder.encode(generalName));
    } catch (RuntimeException ex) {
      throw new CodingException("No GeneralName: " + ex.getMessage());
    }
  }

  public ASN1Object toASN1Object() {
    try {
      return DerCoder.decode(name.getEncoded());
    } catch (Exception ex) {
      throw new IllegalStateException("Can't encode GeneralName", ex);
    }
  }

  public String toString() {
    return name.toString();
  }
}
