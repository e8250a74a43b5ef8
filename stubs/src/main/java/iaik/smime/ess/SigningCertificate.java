// Stand-in for the toolkit's iaik.smime.ess.SigningCertificate (the toolkit can't be had here).
package iaik.smime.ess;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.SecurityProvider;

/**
 * SigningCertificate ::= SEQUENCE { certs SEQUENCE OF ESSCertID, policies SEQUENCE OF
 * PolicyInformation OPTIONAL } (RFC 2634)
 */
public class SigningCertificate extends AttributeValue {

  private final ASN1Object signingCertificate;
  private final ESSCertID[] certIDs;
  private SecurityProvider securityProvider;

  /**
   * @exception CodingException if the object is no SigningCertificate
   */
  public SigningCertificate(ASN1Object signingCertificate) throws CodingException {
    if (!signingCertificate.isA(ASN.SEQUENCE) || ((SEQUENCE) signingCertificate).countComponents() < 1
        || ((SEQUENCE) signingCertificate).countComponents() > 2
        || !((SEQUENCE) signingCertificate).getComponentAt(0).isA(ASN.SEQUENCE)) {
      throw new CodingException("No " + getClass().getSimpleName() + "!");
    }
    this.signingCertificate = signingCertificate;
    SEQUENCE certs = (SEQUENCE) ((SEQUENCE) signingCertificate).getComponentAt(0);
    certIDs = new ESSCertID[certs.countComponents()];
    for (int i = 0; i < certIDs.length; i++) {
      certIDs[i] = createCertID(certs.getComponentAt(i));
    }
  }

  ESSCertID createCertID(ASN1Object certID) throws CodingException {
    return new ESSCertID(certID);
  }

  public ESSCertID[] getESSCertIDs() {
    return certIDs;
  }

  public void setSecurityProvider(SecurityProvider securityProvider) {
    this.securityProvider = securityProvider;
  }

  public ObjectID getAttributeType() {
    return ObjectID.signingCertificate;
  }

  public ASN1Object toASN1Object() {
    return signingCertificate;
  }
}
