// Stand-in for the toolkit's iaik.asn1.structures.AttributeValue (the toolkit can't be had here).
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * The value of an attribute.
 */
public abstract class AttributeValue {

  /** Returns the type of the attribute this value belongs to. */
  public abstract ObjectID getAttributeType();

  public abstract ASN1Object toASN1Object();
}
