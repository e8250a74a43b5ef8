// Stand-in for the toolkit's iaik.smime.ess.ESSCertID (the toolkit can't be had here).
package iaik.smime.ess;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.utils.Util;

/**
 * ESSCertID ::= SEQUENCE { certHash Hash, issuerSerial IssuerSerial OPTIONAL }
 */
public class ESSCertID {

  private final byte[] certHash;
  private ESSIssuerSerial issuerSerial;

  /**
   * @exception CodingException if the object is no ESSCertID
   */
  public ESSCertID(ASN1Object essCertID) throws CodingException {
    this(essCertID, 0);
  }

  /**
   * Reads the certHash at the given index of the sequence, and the issuerSerial after it.
   */
  ESSCertID(ASN1Object essCertID, int index) throws CodingException {
    if (!essCertID.isA(ASN.SEQUENCE) || ((SEQUENCE) essCertID).countComponents() <= index
        || ((SEQUENCE) essCertID).countComponents() > index + 2
        || !((SEQUENCE) essCertID).getComponentAt(index).isA(ASN.OCTET_STRING)) {
      throw new CodingException("No ESSCertID!");
    }
    SEQUENCE seq = (SEQUENCE) essCertID;
    certHash = (byte[]) seq.getComponentAt(index).getValue();
    if (seq.countComponents() == index + 2) {
      issuerSerial = new ESSIssuerSerial(seq.getComponentAt(index + 1));
    }
  }

  public byte[] getCertHash() {
    return certHash;
  }

  /** Returns the issuerSerial, or null if it is absent. */
  public ESSIssuerSerial getIssuerSerial() {
    return issuerSerial;
  }

  public String toString() {
    return "certHash: " + Util.toString(certHash) + (issuerSerial == null ? "" : "\n" + issuerSerial);
  }
}
