// Stand-in for the toolkit's iaik.asn1.CON_SPEC (the toolkit can't be had here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * A context-specific tagged value. A decoded one is implicit unless it is constructed and holds
 * exactly one value; until {@link #forceImplicitlyTagged} names its type, the value of an implicit
 * one is an OCTET_STRING (primitive) or a SEQUENCE (constructed).
 */
public class CON_SPEC extends ASN1Object {

  private final int tag;
  private ASN1Object value;
  private boolean implicit;
  /** The object as decoded, or null. */
  private final ASN1TaggedObject decoded;

  public CON_SPEC(int tag, ASN1Object value, boolean implicit) {
    this.tag = tag;
    this.value = value;
    this.implicit = implicit;
    this.decoded = null;
  }

  CON_SPEC(ASN1TaggedObject decoded) {
    this.tag = decoded.getTagNo();
    this.decoded = decoded;
    this.implicit = !decoded.isExplicit();
    if (implicit) {
      boolean constructed = (DerCoder.encodeBC(decoded)[0] & BERTags.CONSTRUCTED) != 0;
      value = DerCoder.fromBC(decoded.getBaseUniversal(false,
          constructed ? BERTags.SEQUENCE : BERTags.OCTET_STRING));
    } else {
      value = DerCoder.fromBC(decoded.getBaseObject().toASN1Primitive());
    }
  }

  public boolean isImplicitlyTagged() {
    return implicit;
  }

  /**
   * Reads the decoded contents of this object as the given universal type.
   */
  public void forceImplicitlyTagged(ASN type) {
    if (decoded != null) {
      value = DerCoder.fromBC(decoded.getBaseUniversal(false, type.getTag()));
      implicit = true;
    }
  }

  public ASN getAsnType() {
    return new ASN(tag, "CON_SPEC", true);
  }

  /** Returns the tagged value. */
  public Object getValue() {
    return value;
  }

  ASN1Encodable toBC() {
    return new DERTaggedObject(!implicit, tag, value.toBC());
  }
}
