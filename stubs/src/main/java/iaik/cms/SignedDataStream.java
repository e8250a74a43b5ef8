// Stand-in for the toolkit's iaik.cms.SignedDataStream (the toolkit can't be had here): encoding
// and verifying are handed on to Bouncy Castle's CMS classes.
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * CMS SignedData: content, certificates and SignerInfos.
 */
public class SignedDataStream implements Content {

  /** The encapsulated content. */
  byte[] content;
  ObjectID contentType;
  /** 1: the content is included (implicit); 2: it is not (explicit). */
  int mode;
  final List<SignerInfo> signerInfos = new ArrayList<SignerInfo>();
  X509Certificate[] certificates;
  SecurityProvider securityProvider = new IaikProvider();
  /** The encoded form; null after a change. */
  CMSSignedData signedData;

  SignedDataStream() {
  }

  public ObjectID getContentType() {
    return ObjectID.cms_signedData;
  }

  public ObjectID getEncapsulatedContentType() {
    return contentType;
  }

  /** Returns the included certificates, or null if there are none. */
  public X509Certificate[] getX509Certificates() {
    return certificates;
  }

  public void setCertificates(X509Certificate[] certificates) {
    this.certificates = certificates;
    signedData = null;
  }

  public SignerInfo[] getSignerInfos() {
    return signerInfos.toArray(new SignerInfo[0]);
  }

  /**
   * Returns the included certificate that the given identifier identifies.
   *
   * @exception CMSException if no included certificate matches
   */
  public X509Certificate getCertificate(CertificateIdentifier certId) throws CMSException {
    for (int i = 0; certificates != null && i < certificates.length; i++) {
      try {
        if (certId.identifies(certificates[i])) {
          return certificates[i];
        }
      } catch (Exception ex) {
        throw new CMSException("Can't read certificate: " + ex);
      }
    }
    throw new CertificateNotFoundException("No included certificate matches " + certId);
  }

  /**
   * Verifies the signature and the message digest of the SignerInfo that the given certificate
   * identifies.
   *
   * @exception SignatureException if no SignerInfo is the certificate's or the verification fails
   */
  public void verify(X509Certificate cert) throws SignatureException {
    for (SignerInfo signerInfo : signerInfos) {
      boolean verified;
      try {
        if (!signerInfo.isSignerCertificate(cert) || signerInfo.signerInformation == null) {
          continue;
        }
        JcaSimpleSignerInfoVerifierBuilder verifier = new JcaSimpleSignerInfoVerifierBuilder();
        if (securityProvider.providerName != null) {
          verifier.setProvider(securityProvider.providerName);
        }
        verified = signerInfo.signerInformation.verify(verifier.build(cert));
      } catch (Exception ex) {
        throw new SignatureException("Signature verification error: " + ex.getMessage(), ex);
      }
      if (!verified) {
        throw new SignatureException("Signature verification failed");
      }
      return;
    }
    throw new SignatureException("No SignerInfo for certificate " + cert.getSubjectX500Principal());
  }

  public void setSecurityProvider(SecurityProvider securityProvider) {
    this.securityProvider = securityProvider;
  }

  public SecurityProvider getSecurityProvider() {
    return securityProvider;
  }

  public ASN1Object toASN1Object() {
    try {
      if (signedData == null) {
        List<SignerInformation> signed = new ArrayList<SignerInformation>();
        for (SignerInfo signerInfo : signerInfos) {
          signed.add(signerInfo.signerInformation);
        }
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSigners(new SignerInformationStore(signed));
        if (certificates != null) {
          generator.addCertificates(new JcaCertStore(Arrays.asList(certificates)));
        }
        signedData = generator.generate(new CMSProcessableByteArray(
            new ASN1ObjectIdentifier(contentType.getID()), content), mode == 1);
      }
      return Utils.fromBC(signedData.toASN1Structure().getContent());
    } catch (Exception ex) {
      throw new IllegalStateException("Can't encode SignedData: " + ex, ex);
    }
  }
}
