// Stand-in for the toolkit's iaik.cms.IssuerAndSerialNumber (the toolkit can't be had here).
package iaik.cms;

import iaik.x509.X509Certificate;

import java.math.BigInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;

/**
 * Identifies a certificate by its issuer and serial number.
 */
public class IssuerAndSerialNumber extends CertificateIdentifier {

  private final X500Name issuer;
  private final BigInteger serialNumber;
  /** The certificate this was made from, or null if it was read. */
  private final X509Certificate cert;

  public IssuerAndSerialNumber(X509Certificate cert) {
    this.issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
    this.serialNumber = cert.getSerialNumber();
    this.cert = cert;
  }

  IssuerAndSerialNumber(X500Name issuer, BigInteger serialNumber) {
    this.issuer = issuer;
    this.serialNumber = serialNumber;
    this.cert = null;
  }

  SignerId toSignerId() {
    return new SignerId(issuer, serialNumber);
  }

  SignerInfoGenerator build(SignerInfoGeneratorBuilder builder, ContentSigner signer) throws Exception {
    if (cert == null) {
      throw new CMSException("No certificate to sign with");
    }
    return builder.build(signer, new X509CertificateHolder(cert.getEncoded()));
  }

  public String toString() {
    return "IssuerAndSerialNumber: " + issuer + ", " + serialNumber;
  }
}
