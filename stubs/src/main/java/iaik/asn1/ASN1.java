// Stand-in for the toolkit's iaik.asn1.ASN1 (the toolkit can't be had here).
package iaik.asn1;

/**
 * An ASN.1 value decoded from its encoding.
 */
public class ASN1 {

  private final ASN1Object asn1Object;

  /**
   * @exception CodingException if the bytes are no ASN.1 value
   */
  public ASN1(byte[] encoding) throws CodingException {
    asn1Object = DerCoder.decode(encoding);
  }

  public ASN1Object toASN1Object() {
    return asn1Object;
  }
}
