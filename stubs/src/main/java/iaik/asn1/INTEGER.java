// Stand-in for the toolkit's iaik.asn1.INTEGER (the toolkit can't be had here).
package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * The ASN.1 type INTEGER; its value is a BigInteger.
 */
public class INTEGER extends ASN1Object {

  private final BigInteger value;

  public INTEGER(int value) {
    this(BigInteger.valueOf(value));
  }

  public INTEGER(BigInteger value) {
    this.value = value;
  }

  public ASN getAsnType() {
    return ASN.INTEGER;
  }

  public Object getValue() {
    return value;
  }

  ASN1Encodable toBC() {
    return new ASN1Integer(value);
  }
}
