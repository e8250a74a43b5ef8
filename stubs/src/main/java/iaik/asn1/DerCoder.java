// Stand-in for the toolkit's iaik.asn1.DerCoder (the toolkit can't be had here): DER coding is
// handed on to Bouncy Castle.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.BERTags;

/**
 * DER encoder and decoder.
 */
public final class DerCoder {

  private DerCoder() {
  }

  /** Returns the DER encoding of the given object. */
  public static byte[] encode(ASN1Object obj) {
    return encodeBC(obj.toBC());
  }

  /**
   * Decodes the given DER (or BER) encoding.
   *
   * @exception CodingException if the bytes are no single ASN.1 value
   */
  public static ASN1Object decode(byte[] encoding) throws CodingException {
    ASN1Primitive decoded;
    try {
      decoded = ASN1Primitive.fromByteArray(encoding);
    } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
      throw new CodingException("Can't decode ASN.1 value: " + ex.getMessage());
    }
    if (decoded == null) {
      throw new CodingException("No ASN.1 value");
    }
    return fromBC(decoded);
  }

  static byte[] encodeBC(ASN1Encodable obj) {
    try {
      return obj.toASN1Primitive().getEncoded(ASN1Encoding.DER);
    } catch (IOException ex) {
      throw new IllegalStateException("Can't encode ASN.1 value", ex);
    }
  }

  static ASN1Object fromBC(ASN1Primitive p) {
    if (p instanceof ASN1Sequence || p instanceof ASN1Set) {
      ConstructedType c = p instanceof ASN1Set ? new SET() : new SEQUENCE();
      for (ASN1Encodable e : p instanceof ASN1Set ? ((ASN1Set) p).toArray() : ((ASN1Sequence) p).toArray()) {
        c.addComponent(fromBC(e.toASN1Primitive()));
      }
      return c;
    }
    if (p instanceof ASN1Integer) {
      return new INTEGER(((ASN1Integer) p).getValue());
    }
    if (p instanceof ASN1OctetString) {
      return new OCTET_STRING(((ASN1OctetString) p).getOctets());
    }
    if (p instanceof ASN1BitString) {
      return new BIT_STRING(((ASN1BitString) p).getBytes(), ((ASN1BitString) p).getPadBits());
    }
    if (p instanceof ASN1UTF8String) {
      return new UTF8String(((ASN1UTF8String) p).getString());
    }
    if (p instanceof ASN1ObjectIdentifier) {
      return new ObjectID(((ASN1ObjectIdentifier) p).getId());
    }
    if (p instanceof ASN1Boolean) {
      return new BOOLEAN(((ASN1Boolean) p).isTrue());
    }
    if (p instanceof ASN1GeneralizedTime) {
      return new GeneralizedTime((ASN1GeneralizedTime) p);
    }
    if (p instanceof ASN1TaggedObject && ((ASN1TaggedObject) p).getTagClass() == BERTags.CONTEXT_SPECIFIC) {
      return new CON_SPEC((ASN1TaggedObject) p);
    }
    // Values of any type not handled above, such as NULL or UTCTime, come back as an ASN1Value in
    // this stub, while the toolkit decodes them into classes of their own, like NULL and UTCTime.
    return new ASN1Value(p);
  }
}
