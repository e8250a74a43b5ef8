// Stand-in for the toolkit's iaik.cms.SubjectKeyID (the toolkit can't be had here).
package iaik.cms;

import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.util.encoders.Hex;

/**
 * Identifies a certificate by its SubjectKeyIdentifier extension.
 */
public class SubjectKeyID extends CertificateIdentifier {

  private final byte[] keyIdentifier;

  /**
   * @exception X509ExtensionException if the certificate has no SubjectKeyIdentifier extension
   */
  public SubjectKeyID(X509Certificate cert) throws X509ExtensionException {
    byte[] value = cert.getExtensionValue("2.5.29.14");
    if (value == null) {
      throw new X509ExtensionException("Certificate has no SubjectKeyIdentifier extension");
    }
    try {
      keyIdentifier = SubjectKeyIdentifier.getInstance(ASN1OctetString.getInstance(value).getOctets()).getKeyIdentifier();
    } catch (RuntimeException ex) {
      throw new X509ExtensionException("Can't parse SubjectKeyIdentifier: " + ex.getMessage());
    }
  }

  SubjectKeyID(byte[] keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  SignerId toSignerId() {
    return new SignerId(keyIdentifier);
  }

  SignerInfoGenerator build(SignerInfoGeneratorBuilder builder, ContentSigner signer) throws Exception {
    return builder.build(signer, keyIdentifier);
  }

  public String toString() {
    return "SubjectKeyID: " + Hex.toHexString(keyIdentifier);
  }
}
