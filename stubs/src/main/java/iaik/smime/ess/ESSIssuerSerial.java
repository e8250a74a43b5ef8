// Stand-in for the toolkit's iaik.smime.ess.ESSIssuerSerial (the toolkit can't be had here).
package iaik.smime.ess;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * IssuerSerial ::= SEQUENCE { issuer GeneralNames, serialNumber CertificateSerialNumber }
 */
public class ESSIssuerSerial {

  private final GeneralNames issuer;
  private final BigInteger serialNumber;

  /**
   * @exception CodingException if the object is no IssuerSerial
   */
  public ESSIssuerSerial(ASN1Object issuerSerial) throws CodingException {
    if (!issuerSerial.isA(ASN.SEQUENCE) || ((SEQUENCE) issuerSerial).countComponents() < 2
        || !((SEQUENCE) issuerSerial).getComponentAt(1).isA(ASN.INTEGER)) {
      throw new CodingException("No IssuerSerial!");
    }
    try {
      issuer = GeneralNames.getInstance(DerCoder.encode(((SEQUENCE) issuerSerial).getComponentAt(0)));
    } catch (RuntimeException ex) {
      throw new CodingException("No GeneralNames in IssuerSerial: " + ex.getMessage());
    }
    serialNumber = (BigInteger) ((INTEGER) ((SEQUENCE) issuerSerial).getComponentAt(1)).getValue();
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public String toString() {
    return "issuer: " + issuer.toString().trim() + ", serial number: " + serialNumber;
  }
}
