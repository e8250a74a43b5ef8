// Stand-in for the toolkit's iaik.asn1.SEQUENCE (the toolkit can't be had here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

/**
 * The ASN.1 type SEQUENCE.
 */
public class SEQUENCE extends ConstructedType {

  public ASN getAsnType() {
    return ASN.SEQUENCE;
  }

  ASN1Encodable toBC() {
    return new DERSequence(componentsToBC());
  }
}
