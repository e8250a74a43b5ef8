// Stand-in for the toolkit's iaik.cms.Utils (the toolkit can't be had here).
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.structures.AlgorithmID;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;

/**
 * Makes the ESS signing-certificate attributes (RFC 2634, RFC 5035).
 */
public final class Utils {

  private Utils() {
  }

  /**
   * Makes a SigningCertificate attribute with one ESSCertID (SHA-1 of the encoding) per certificate.
   *
   * @param policies the PolicyInformation values to add, or null
   * @exception CMSException if a certificate can't be hashed
   */
  public static SigningCertificate makeSigningCertificate(X509Certificate[] certs, ASN1Object[] policies,
      boolean includeIssuerSerial, SecurityProvider provider) throws CMSException {
    try {
      return new SigningCertificate(makeSigningCertificate(certs, null, policies, includeIssuerSerial, provider));
    } catch (CodingException ex) {
      throw new CMSException(ex.getMessage());
    }
  }

  /**
   * Makes a SigningCertificateV2 attribute with one ESSCertIDv2 in the given hash per certificate.
   *
   * @param policies the PolicyInformation values to add, or null
   * @exception CMSException if a certificate can't be hashed
   */
  public static SigningCertificateV2 makeSigningCertificateV2(X509Certificate[] certs, AlgorithmID hashAlgorithm,
      ASN1Object[] policies, boolean includeIssuerSerial, SecurityProvider provider) throws CMSException {
    try {
      return new SigningCertificateV2(makeSigningCertificate(certs, hashAlgorithm, policies, includeIssuerSerial, provider));
    } catch (CodingException ex) {
      throw new CMSException(ex.getMessage());
    }
  }

  /** Makes a SigningCertificate, or a SigningCertificateV2 when a hash algorithm is given. */
  private static ASN1Object makeSigningCertificate(X509Certificate[] certs, AlgorithmID hashAlgorithm,
      ASN1Object[] policies, boolean includeIssuerSerial, SecurityProvider provider) throws CMSException {
    try {
      ASN1EncodableVector certIDs = new ASN1EncodableVector();
      for (X509Certificate cert : certs) {
        byte[] hash = provider.getMessageDigest(hashAlgorithm != null ? hashAlgorithm : AlgorithmID.sha1)
            .digest(cert.getEncoded());
        IssuerSerial issuerSerial = !includeIssuerSerial ? null : new IssuerSerial(new GeneralNames(
            new GeneralName(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()))),
            cert.getSerialNumber());
        certIDs.add(hashAlgorithm == null ? new ESSCertID(hash, issuerSerial)
            : new ESSCertIDv2(AlgorithmIdentifier.getInstance(toBC(hashAlgorithm.toASN1Object())), hash, issuerSerial));
      }
      ASN1EncodableVector signingCertificate = new ASN1EncodableVector();
      signingCertificate.add(new DERSequence(certIDs));
      if (policies != null) {
        ASN1EncodableVector policyInformation = new ASN1EncodableVector();
        for (ASN1Object policy : policies) {
          policyInformation.add(toBC(policy));
        }
        signingCertificate.add(new DERSequence(policyInformation));
      }
      return fromBC(new DERSequence(signingCertificate));
    } catch (Exception ex) {
      throw new CMSException("Can't make signing certificate attribute: " + ex);
    }
  }

  static ASN1Primitive toBC(ASN1Object obj) {
    try {
      return ASN1Primitive.fromByteArray(DerCoder.encode(obj));
    } catch (IOException ex) {
      throw new IllegalStateException(ex);
    }
  }

  static ASN1Object fromBC(ASN1Encodable obj) throws CodingException {
    try {
      return DerCoder.decode(obj.toASN1Primitive().getEncoded());
    } catch (IOException ex) {
      throw new CodingException(ex.getMessage());
    }
  }
}
