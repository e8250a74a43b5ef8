// Stand-in for the toolkit's iaik.asn1.ObjectID (the toolkit can't be had here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The ASN.1 type OBJECT IDENTIFIER; its value is the dotted string. Two ObjectIDs are equal when
 * their identifiers are, whatever their names.
 */
public class ObjectID extends ASN1Object {

  /** id-ct-TSTInfo */
  public static final ObjectID tstInfo = new ObjectID("1.2.840.113549.1.9.16.1.4", "id-ct-TSTInfo");
  /** CMS signedData */
  public static final ObjectID cms_signedData = new ObjectID("1.2.840.113549.1.7.2", "signedData");
  /** id-aa-signingCertificate */
  public static final ObjectID signingCertificate = new ObjectID("1.2.840.113549.1.9.16.2.12", "SigningCertificate");

  private final String id;
  private final String name;

  /**
   * @exception IllegalArgumentException if the string is no object identifier
   */
  public ObjectID(String id) {
    this(id, null);
  }

  public ObjectID(String id, String name) {
    this.id = new ASN1ObjectIdentifier(id).getId();
    this.name = name;
  }

  /** Returns the dotted identifier. */
  public String getID() {
    return id;
  }

  /** Returns the name, or the dotted identifier when there is none. */
  public String getName() {
    return name != null ? name : id;
  }

  public ASN getAsnType() {
    return ASN.OBJECT_ID;
  }

  public Object getValue() {
    return id;
  }

  ASN1Encodable toBC() {
    return new ASN1ObjectIdentifier(id);
  }

  public boolean equals(Object obj) {
    return obj instanceof ObjectID && ((ObjectID) obj).id.equals(id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return name != null ? name + " (" + id + ")" : id;
  }
}
