// Stand-in for the toolkit's iaik.asn1.UTF8String (the toolkit can't be had here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The ASN.1 type UTF8String; its value is a String.
 */
public class UTF8String extends ASN1Object {

  private final String value;

  public UTF8String(String value) {
    this.value = value;
  }

  public ASN getAsnType() {
    return ASN.UTF8String;
  }

  public Object getValue() {
    return value;
  }

  ASN1Encodable toBC() {
    return new DERUTF8String(value);
  }
}
