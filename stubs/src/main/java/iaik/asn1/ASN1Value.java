// Part of the stand-in for the toolkit's iaik.asn1 (the toolkit can't be had here): a decoded
// value of a type that has no class of its own, kept as Bouncy Castle read it.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

class ASN1Value extends ASN1Object {

  private final ASN1Primitive value;

  ASN1Value(ASN1Primitive value) {
    this.value = value;
  }

  public ASN getAsnType() {
    return new ASN(DerCoder.encodeBC(value)[0] & 0x1f, value.getClass().getSimpleName(), false);
  }

  public Object getValue() {
    return value;
  }

  ASN1Encodable toBC() {
    return value;
  }
}
