// Stand-in for the toolkit's iaik.asn1.ASN (the toolkit can't be had here): the ASN.1 type of an object.
package iaik.asn1;

/**
 * An ASN.1 type: a universal tag number, or a context-specific tag.
 */
public final class ASN {

  public static final ASN BOOLEAN = new ASN(1, "BOOLEAN", false);
  public static final ASN INTEGER = new ASN(2, "INTEGER", false);
  public static final ASN BIT_STRING = new ASN(3, "BIT STRING", false);
  public static final ASN OCTET_STRING = new ASN(4, "OCTET STRING", false);
  public static final ASN OBJECT_ID = new ASN(6, "OBJECT IDENTIFIER", false);
  public static final ASN UTF8String = new ASN(12, "UTF8String", false);
  public static final ASN SEQUENCE = new ASN(16, "SEQUENCE", false);
  public static final ASN SET = new ASN(17, "SET", false);
  public static final ASN GeneralizedTime = new ASN(24, "GeneralizedTime", false);
  /** Any context-specific type, whatever its tag. */
  public static final ASN CON_SPEC = new ASN(-1, "CON_SPEC", true);

  private final int tag;
  private final String name;
  final boolean contextSpecific;

  ASN(int tag, String name, boolean contextSpecific) {
    this.tag = tag;
    this.name = name;
    this.contextSpecific = contextSpecific;
  }

  /** Returns the tag number: the universal tag, or the context-specific one. */
  public int getTag() {
    return tag;
  }

  public String toString() {
    return contextSpecific && tag >= 0 ? "[" + tag + "]" : name;
  }
}
