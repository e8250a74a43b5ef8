// Stand-in for the toolkit's iaik.cms.CertificateIdentifier (the toolkit can't be had here);
// matching is handed on to Bouncy Castle.
package iaik.cms;

import iaik.x509.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;

/**
 * Identifies a signer's certificate.
 */
public abstract class CertificateIdentifier {

  abstract SignerId toSignerId();

  /** Builds a generator of SignerInfos that carry this identifier. */
  abstract SignerInfoGenerator build(SignerInfoGeneratorBuilder builder, ContentSigner signer) throws Exception;

  static CertificateIdentifier of(SignerId sid) {
    return sid.getSubjectKeyIdentifier() != null ? (CertificateIdentifier) new SubjectKeyID(sid.getSubjectKeyIdentifier())
        : new IssuerAndSerialNumber(sid.getIssuer(), sid.getSerialNumber());
  }

  /** Tells whether this identifies the given certificate. */
  boolean identifies(X509Certificate cert) throws Exception {
    return toSignerId().match(new X509CertificateHolder(cert.getEncoded()));
  }
}
