// Stand-in for the toolkit's iaik.smime.ess.ESSCertIDv2 (the toolkit can't be had here).
package iaik.smime.ess;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

/**
 * ESSCertIDv2 ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier DEFAULT {algorithm id-sha256},
 * certHash Hash, issuerSerial IssuerSerial OPTIONAL }
 */
public class ESSCertIDv2 extends ESSCertID {

  private final AlgorithmID hashAlgorithm;

  /**
   * @exception CodingException if the object is no ESSCertIDv2
   */
  public ESSCertIDv2(ASN1Object essCertID) throws CodingException {
    super(essCertID, startsWithAlgorithm(essCertID) ? 1 : 0);
    hashAlgorithm = startsWithAlgorithm(essCertID)
        ? new AlgorithmID(((SEQUENCE) essCertID).getComponentAt(0)) : AlgorithmID.sha256;
  }

  private static boolean startsWithAlgorithm(ASN1Object essCertID) {
    return essCertID.isA(ASN.SEQUENCE) && ((SEQUENCE) essCertID).countComponents() > 0
        && ((SEQUENCE) essCertID).getComponentAt(0).isA(ASN.SEQUENCE);
  }

  public AlgorithmID getHashAlgorithm() {
    return hashAlgorithm;
  }

  public String toString() {
    return "hashAlgorithm: " + hashAlgorithm + "\n" + super.toString();
  }
}
