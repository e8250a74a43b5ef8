// Stand-in for the toolkit's iaik.x509.extensions.KeyUsage (the toolkit can't be had here).
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;

import org.bouncycastle.asn1.ASN1BitString;

/**
 * The KeyUsage certificate extension. Usages are masks in which the X.509 key usage bit n has the
 * value 1 &lt;&lt; n: digitalSignature is 1, nonRepudiation is 2.
 */
public class KeyUsage extends V3Extension {

  /**
   * The toolkit's KeyUsage names the usages as int constants such as digitalSignature; this stub
   * has none, so callers pass the masks from the class comment.
   */
  public static final ObjectID oid = new ObjectID("2.5.29.15", "KeyUsage");

  private int usages;

  protected void init(byte[] value) throws X509ExtensionException {
    try {
      ASN1BitString bits = ASN1BitString.getInstance(value);
      byte[] bytes = bits.getBytes();
      for (int n = 0; n < bytes.length * 8 - bits.getPadBits() && n < 31; n++) {
        if ((bytes[n / 8] & (0x80 >> (n % 8))) != 0) {
          usages |= 1 << n;
        }
      }
    } catch (RuntimeException ex) {
      throw new X509ExtensionInitException("Can't parse KeyUsage: " + ex.getMessage());
    }
  }

  /** Tells whether all usages of the given mask are set. */
  public boolean isSet(int usage) {
    return (usages & usage) == usage;
  }
}
