// Stand-in for the toolkit's iaik.x509.X509Certificate (the toolkit can't be had here): the
// certificate is parsed by the JDK, which every method hands on to.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.KeyUsage;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * An X.509 certificate.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private final java.security.cert.X509Certificate cert;

  /**
   * @exception CertificateException if the bytes are no certificate
   */
  public X509Certificate(byte[] encoding) throws CertificateException {
    cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(encoding));
  }

  /**
   * Returns the ExtendedKeyUsage or KeyUsage extension with the given object identifier, or null
   * if the certificate has none (or the identifier names another extension).
   *
   * @exception X509ExtensionInitException if the extension can't be parsed
   */
  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    byte[] value = cert.getExtensionValue(oid.getID());
    V3Extension extension;
    if (value == null) {
      return null;
    } else if (oid.equals(ExtendedKeyUsage.oid)) {
      extension = new ExtendedKeyUsage();
    } else if (oid.equals(KeyUsage.oid)) {
      extension = new KeyUsage();
    } else {
      // The toolkit's X509Certificate also returns its other implemented extensions here, such as
      // BasicConstraints; this stub builds only ExtendedKeyUsage and KeyUsage.
      return null;
    }
    try {
      extension.init(ASN1OctetString.getInstance(value).getOctets());
    } catch (X509ExtensionException | RuntimeException ex) {
      throw new X509ExtensionInitException(ex.getMessage());
    }
    extension.setCritical(cert.getCriticalExtensionOIDs() != null && cert.getCriticalExtensionOIDs().contains(oid.getID()));
    return extension;
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity(date);
  }

  public int getVersion() {
    return cert.getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert.getSerialNumber();
  }

  public Principal getIssuerDN() {
    return cert.getIssuerDN();
  }

  public Principal getSubjectDN() {
    return cert.getSubjectDN();
  }

  public Date getNotBefore() {
    return cert.getNotBefore();
  }

  public Date getNotAfter() {
    return cert.getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert.getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert.getSignature();
  }

  public String getSigAlgName() {
    return cert.getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return cert.getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert.getBasicConstraints();
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return cert.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key, sigProvider);
  }

  public String toString() {
    return cert.toString();
  }

  public PublicKey getPublicKey() {
    return cert.getPublicKey();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return cert.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return cert.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return cert.getExtensionValue(oid);
  }
}
