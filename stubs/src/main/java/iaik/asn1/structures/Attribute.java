// Stand-in for the toolkit's iaik.asn1.structures.Attribute (the toolkit can't be had here).
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;

/**
 * An attribute: SEQUENCE { type OBJECT IDENTIFIER, values SET OF AttributeValue }. Values read from
 * an encoding give back their ASN.1 through toASN1Object().
 */
public class Attribute {

  private final ObjectID type;
  private final AttributeValue[] values;

  /** Creates an attribute with one value; its type is taken from the value. */
  public Attribute(AttributeValue value) {
    type = value.getAttributeType();
    values = new AttributeValue[] { value };
  }

  /**
   * @exception CodingException if the object is no Attribute
   */
  public Attribute(ASN1Object attribute) throws CodingException {
    if (!attribute.isA(ASN.SEQUENCE) || ((SEQUENCE) attribute).countComponents() != 2
        || !((SEQUENCE) attribute).getComponentAt(0).isA(ASN.OBJECT_ID)
        || !((SEQUENCE) attribute).getComponentAt(1).isA(ASN.SET)) {
      throw new CodingException("No Attribute!");
    }
    type = (ObjectID) ((SEQUENCE) attribute).getComponentAt(0);
    ConstructedType set = (ConstructedType) ((SEQUENCE) attribute).getComponentAt(1);
    values = new AttributeValue[set.countComponents()];
    for (int i = 0; i < values.length; i++) {
      final ASN1Object value = set.getComponentAt(i);
      values[i] = new AttributeValue() {
        public ObjectID getAttributeType() {
          return type;
        }

        public ASN1Object toASN1Object() {
          return value;
        }
      };
    }
  }

  public ObjectID getType() {
    return type;
  }

  public AttributeValue[] getAttributeValues() {
    return values;
  }

  public ASN1Object toASN1Object() {
    SET set = new SET();
    for (AttributeValue value : values) {
      set.addComponent(value.toASN1Object());
    }
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(type);
    seq.addComponent(set);
    return seq;
  }
}
