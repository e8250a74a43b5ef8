// Stand-in for the toolkit's iaik.smime.ess.SigningCertificateV2 (the toolkit can't be had here).
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

/**
 * SigningCertificateV2 ::= SEQUENCE { certs SEQUENCE OF ESSCertIDv2, policies SEQUENCE OF
 * PolicyInformation OPTIONAL } (RFC 5035); its ESSCertIDs are ESSCertIDv2.
 */
public class SigningCertificateV2 extends SigningCertificate {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.47", "SigningCertificateV2");

  /**
   * @exception CodingException if the object is no SigningCertificateV2
   */
  public SigningCertificateV2(ASN1Object signingCertificate) throws CodingException {
    super(signingCertificate);
  }

  ESSCertID createCertID(ASN1Object certID) throws CodingException {
    return new ESSCertIDv2(certID);
  }

  public ObjectID getAttributeType() {
    return oid;
  }
}
