// Stand-in for the toolkit's iaik.asn1.SET (the toolkit can't be had here): what a decoded SET
// becomes; DER sorts its components.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSet;

/**
 * The ASN.1 type SET (OF).
 */
public class SET extends ConstructedType {

  public ASN getAsnType() {
    return ASN.SET;
  }

  ASN1Encodable toBC() {
    return new DERSet(componentsToBC());
  }
}
