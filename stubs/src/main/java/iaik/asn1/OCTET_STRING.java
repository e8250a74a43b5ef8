// Stand-in for the toolkit's iaik.asn1.OCTET_STRING (the toolkit can't be had here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.encoders.Hex;

/**
 * The ASN.1 type OCTET STRING; its value is a byte array.
 */
public class OCTET_STRING extends ASN1Object {

  private final byte[] value;

  public OCTET_STRING(byte[] value) {
    this.value = value;
  }

  public ASN getAsnType() {
    return ASN.OCTET_STRING;
  }

  public Object getValue() {
    return value;
  }

  ASN1Encodable toBC() {
    return new DEROctetString(value);
  }

  public String toString() {
    return getAsnType() + ": " + Hex.toHexString(value);
  }
}
