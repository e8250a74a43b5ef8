// Stand-in for the toolkit's iaik.asn1.ASN1Object (the toolkit can't be had here); DER coding is
// handed on to Bouncy Castle through DerCoder.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * An ASN.1 value.
 */
public abstract class ASN1Object {

  /** Returns the ASN.1 type of this object. */
  public abstract ASN getAsnType();

  /** Returns the value of this object. */
  public abstract Object getValue();

  /** Converts this object into its Bouncy Castle form. */
  abstract ASN1Encodable toBC();

  /**
   * Tells whether this object is of the given type; {@link ASN#CON_SPEC} matches every
   * context-specific object, whatever its tag.
   */
  public boolean isA(ASN type) {
    ASN own = getAsnType();
    return own.contextSpecific == type.contextSpecific
        && (type == ASN.CON_SPEC || own.getTag() == type.getTag());
  }

  public String toString() {
    return getAsnType() + ": " + getValue();
  }
}
