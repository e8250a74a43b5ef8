// Stand-in for the toolkit's iaik.asn1.BOOLEAN (the toolkit can't be had here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;

/**
 * The ASN.1 type BOOLEAN; its value is a Boolean.
 */
public class BOOLEAN extends ASN1Object {

  private final boolean value;

  public BOOLEAN(boolean value) {
    this.value = value;
  }

  public ASN getAsnType() {
    return ASN.BOOLEAN;
  }

  public Object getValue() {
    return Boolean.valueOf(value);
  }

  ASN1Encodable toBC() {
    return ASN1Boolean.getInstance(value);
  }
}
