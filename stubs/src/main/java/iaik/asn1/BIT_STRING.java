// Stand-in for the toolkit's iaik.asn1.BIT_STRING (the toolkit can't be had here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;

/**
 * The ASN.1 type BIT STRING; its value is a byte array.
 */
public class BIT_STRING extends ASN1Object {

  private final byte[] bytes;
  private final int padBits;

  /**
   * Creates a BIT STRING from a string of '0' and '1' characters; the first character is bit 0.
   */
  public BIT_STRING(String binaryString) {
    int length = binaryString.length();
    bytes = new byte[(length + 7) / 8];
    padBits = bytes.length * 8 - length;
    for (int i = 0; i < length; i++) {
      char c = binaryString.charAt(i);
      if (c == '1') {
        bytes[i / 8] |= 0x80 >> (i % 8);
      } else if (c != '0') {
        throw new NumberFormatException("Not a binary string: " + binaryString);
      }
    }
  }

  BIT_STRING(byte[] bytes, int padBits) {
    this.bytes = bytes;
    this.padBits = padBits;
  }

  /** Returns the bits as a string of '0' and '1' characters; the first character is bit 0. */
  public String getBinaryString() {
    StringBuilder bits = new StringBuilder();
    for (int i = 0; i < bytes.length * 8 - padBits; i++) {
      bits.append((bytes[i / 8] & (0x80 >> (i % 8))) != 0 ? '1' : '0');
    }
    return bits.toString();
  }

  public ASN getAsnType() {
    return ASN.BIT_STRING;
  }

  public Object getValue() {
    return bytes;
  }

  ASN1Encodable toBC() {
    return new DERBitString(bytes, padBits);
  }

  public String toString() {
    return getAsnType() + ": " + getBinaryString();
  }
}
