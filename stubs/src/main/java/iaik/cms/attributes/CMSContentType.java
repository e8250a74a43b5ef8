// Stand-in for the toolkit's iaik.cms.attributes.CMSContentType (the toolkit can't be had here).
package iaik.cms.attributes;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;

/**
 * The value of the CMS content-type attribute (1.2.840.113549.1.9.3).
 */
public class CMSContentType extends AttributeValue {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.3", "ContentType");

  private final ObjectID contentType;

  public CMSContentType(ObjectID contentType) {
    this.contentType = contentType;
  }

  public ObjectID getAttributeType() {
    return oid;
  }

  public ASN1Object toASN1Object() {
    return contentType;
  }
}
