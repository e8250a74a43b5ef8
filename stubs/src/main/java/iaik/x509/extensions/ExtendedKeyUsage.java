// Stand-in for the toolkit's iaik.x509.extensions.ExtendedKeyUsage (the toolkit can't be had
// here); parsing is handed on to Bouncy Castle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;

import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * The ExtendedKeyUsage certificate extension.
 */
public class ExtendedKeyUsage extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.37", "ExtendedKeyUsage");
  /** The key purpose id-kp-timeStamping. */
  public static final ObjectID timeStamping = new ObjectID("1.3.6.1.5.5.7.3.8", "timeStamping");

  private ObjectID[] keyPurposeIDs;

  protected void init(byte[] value) throws X509ExtensionException {
    try {
      KeyPurposeId[] usages = org.bouncycastle.asn1.x509.ExtendedKeyUsage.getInstance(value).getUsages();
      keyPurposeIDs = new ObjectID[usages.length];
      for (int i = 0; i < usages.length; i++) {
        keyPurposeIDs[i] = new ObjectID(usages[i].getId());
      }
    } catch (RuntimeException ex) {
      throw new X509ExtensionInitException("Can't parse ExtendedKeyUsage: " + ex.getMessage());
    }
  }

  public ObjectID[] getKeyPurposeIDs() {
    return keyPurposeIDs;
  }
}
