// Stand-in for the toolkit's iaik.cms.SignedData (the toolkit can't be had here): parsing and
// signing are handed on to Bouncy Castle's CMS classes.
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * CMS SignedData whose content is held in memory.
 */
public class SignedData extends SignedDataStream {

  /**
   * @param mode 1: the content is included in the SignedData (implicit); 2: it is not (explicit)
   */
  public SignedData(byte[] content, ObjectID contentType, int mode) {
    this.content = content;
    this.contentType = contentType;
    this.mode = mode;
  }

  /**
   * Reads a SignedData.
   *
   * @exception CodingException if the object is no SignedData
   */
  public SignedData(ASN1Object signedData) throws CodingException {
    try {
      this.signedData = new CMSSignedData(new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.signedData,
          org.bouncycastle.asn1.cms.SignedData.getInstance(Utils.toBC(signedData))));
      contentType = new ObjectID(this.signedData.getSignedContentTypeOID());
      content = this.signedData.getSignedContent() == null ? null : (byte[]) this.signedData.getSignedContent().getContent();
      mode = content == null ? 2 : 1;
      for (SignerInformation signerInformation : this.signedData.getSignerInfos()) {
        signerInfos.add(new SignerInfo(signerInformation, securityProvider));
      }
      List<X509Certificate> certs = new ArrayList<X509Certificate>();
      for (X509CertificateHolder holder : this.signedData.getCertificates().getMatches(null)) {
        certs.add(new X509Certificate(holder.getEncoded()));
      }
      if (!certs.isEmpty()) {
        certificates = certs.toArray(new X509Certificate[0]);
      }
    } catch (CodingException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new CodingException("No SignedData: " + ex);
    }
  }

  /** Returns the encapsulated content, or null if it is not included. */
  public byte[] getContent() {
    return content;
  }

  /**
   * Signs the content with the given SignerInfo, through this SignedData's security provider, and
   * adds it.
   *
   * @exception NoSuchAlgorithmException if the signature can't be made
   */
  public void addSignerInfo(SignerInfo signerInfo) throws NoSuchAlgorithmException {
    signerInfo.sign(content, contentType, securityProvider);
    signerInfos.add(signerInfo);
    signedData = null;
  }
}
