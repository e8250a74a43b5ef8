package iaik.tsp;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.asn1.structures.Attributes;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.CertificateIdentifier;
import iaik.cms.CertificateNotFoundException;
import iaik.cms.ContentInfo;
import iaik.cms.IaikProvider;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.cms.SubjectKeyID;
import iaik.cms.Utils;
import iaik.cms.attributes.CMSContentType;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.ESSCertIDv2;
import iaik.smime.ess.ESSIssuerSerial;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;
import iaik.utils.Util;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.KeyUsage;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * This class represents a TimeStampToken.
 * 
 * <pre>
 * 
 *   TimeStampToken ::= SignedData
 * 
 *    The fields of type EncapsulatedContentInfo of the SignedData
 *    construct have the following meanings:
 * 
 *     eContentType is an object identifier that uniquely specifies the
 *     content type.  For a time-stamp token it is defined as:
 * 
 *         id-ct-TSTInfo OBJECT IDENTIFIER ::= { iso(1) member-body(2)
 *            us(840) rsadsi(113549) pkcs(1) pkcs9(9) smime(16) id-ct(1) 4 }
 * 
 *     eContent is the content itself, carried as an octet string.  The
 *     eContent SHALL be the DER encoded TSTInfo.
 * 
 *   TSTInfo is defined as:
 * 
 *   TSTInfo ::= SEQUENCE  {
 *     version                      INTEGER  { v1(1) },
 *     policy                       TSAPolicyId,
 *     messageImprint               MessageImprint,
 *       -- MUST have the same value as the similar field in
 *       -- TimeStampReq
 *     serialNumber                 INTEGER,
 *      -- Time-Stamping users MUST be ready to accommodate integers
 *      -- up to 160 bits.
 *     genTime                      GeneralizedTime,
 *     accuracy                     Accuracy                 OPTIONAL,
 *     ordering                     BOOLEAN             DEFAULT FALSE,
 *     nonce                        INTEGER                  OPTIONAL,
 *       -- MUST be present if the similar field was present
 *       -- in TimeStampReq.  In that case it MUST have the same value.
 *     tsa                          [0] GeneralName          OPTIONAL,
 *     extensions                   [1] IMPLICIT Extensions   OPTIONAL  }
 *
 * 
 *   The MessageImprint field SHOULD contain the hash of the datum to be
 *     time-stamped.  The imprint MUST be calculated over the octets making
 *     up the encapContentInfo eContent OCTET STRING excluding the tag and
 *     length octets.
 * 
 *   The version field (currently v1(1)) describes the version of the
 *     time-stamp token.
 * 
 *   Accuracy represents the time deviation around the UTC time contained
 *     in GenTime.
 * 
 *    Accuracy ::= SEQUENCE {
 *       seconds        INTEGER           OPTIONAL;
 *       millis     [0] INTEGER  (1..999) OPTIONAL;
 *       micros     [1] INTEGER  (1..999) OPTIONAL;  }
 *
 *       The Accuracy represents the time deviation around the
 *       UTC time contained in GenTime.  If any of seconds, millis
 *       and micros is missed, a zero value should be taken for the missing
 *       field.
 * 
 *   Whenever the ordering field is absent or set to FALSE, the genTimes
 *      in different time-stamp tokens may be used to accurately determine
 *      the order in which the tokens were generated.
 * 
 *     Only if the ordering field is present and set to TRUE, the genTime
 *      in different time-stamp tokens accurately indicates the order in
 *      which the datums were time-stamped.
 * 
 *     If an accuracy is requested, then any time-stamp token that cannot
 *      comply with the accuracy requirement SHALL be rejected by the TSA.
 *      For example, if an accuracy of 1 sec, is requested then the TSA
 *      SHALL reject any time-stamp request where the calculated accuracy
 *      is larger than 1 second.
 * 
 *     The GeneralizedTime syntax can include fraction-of-second details.
 *      In X.208, if x is seconds, then 2 digits of x are formatted as tens
 *      and units.  A single digit also is formatted as tens and units,
 *      but with 0 as the first digit. But the accuracy field allows
 *      specification of unit in thousandths and microseconds. To provide
 *      a consistent encoding, only the fractional part of the Accuracy
 *      field may follow the decimal point. This way fractions of a second
 *      are indicated only by values that follow the decimal point.  For
 *      example, if x is in seconds, then x.1 is tenths (= 100 millis 10**-1)
 *      and x.01 is hundredths (= 10 millis = 10**-2). So, 10 millis may
 *      be represented as either 0.01 seconds or .01 seconds.  Also, 100
 *      millis may be represented by either 0.1seconds or .1 seconds.  For
 *      another example, if 100 micro seconds is desired, it may be
 *      represented by either 0.0001 seconds or .0001 seconds, but not as
 *      .1 millis, which shall be invalid.
 * 
 *      The time-stamp token must have its genTime field expressed in UTC
 *      (Universal Time Coordinate) or local time plus an offset
 *      value.  This means that it must either end with &quot;Z&quot; (Zulu, UTC,
 *      answer from TSA is also in UTC) or include a differential,
 *      e.g., &quot;-0500&quot; for New York.
 * 
 * </pre>
 */
public class TimeStampToken extends ContentInfo {

  /**
   * Constant indicating that an 'IssuerAndSerialNumber' structure should be used as signer identifier of the <code>SignerInfo</code> of a timestamp token
   * 
   * @see TimeStampToken#signTimeStampToken(String,AlgorithmID,int)
   */
  public static final int ISSUER_AND_SERIALNUMBER = 0;

  /**
   * Constant indicating that a 'SubjectKeyIdentifier' structure should be used as signer identifier of the <code>SignerInfo</code> of a timestamp token
   * 
   * @see TimeStampToken#signTimeStampToken(String,AlgorithmID,int)
   */
  public static final int SUBJECT_KEY_IDENTIFIER = 1;

  static {
    // Runs once, when the class is loaded, so the TSTInfo content type is registered with
    // ContentInfo before any constructor of this class can parse a token.
    registerTSTInfo();
  }

  /**
   * True if key usage has to be checked during verification.
   */
  private static boolean checkKeyUsageEnabled = true;

  /**
   * The used TSA Certificate
   */
  private X509Certificate signingCertificate;

  /**
   * The certificates carried in the TimeStampToken
   */
  private X509Certificate[] certificates;

  /**
   * The value of the DigestAlgorithmIdentifier.
   */
  private AlgorithmID hashAlgorithm = AlgorithmID.sha1;

  /**
   * The private key of the TSA used for signing.
   */
  private PrivateKey privateKey;

  /**
   * The underlying <code>SignedData</code> object
   */
  private SignedData signedData;

  /**
   * The encapsulated TSTInfo object
   */
  private TSTInfo tstInfo;

  /**
   * The <code>SignerInfo</code> of the <code>SignedData</code> object
   */
  private SignerInfo signerInfo;

  /**
   * If enabled, ESS CertIDs using SHA-1 are used
   */
  private boolean sha1ESSCertIDEnabled;

  /**
   * Creates a new TimeStampToken object. If the content to be parsed is not of the requested type, a <code>CMSParsingException</code> will be thrown.
   * 
   * @param asn1Object
   *          the ASN1Object to decode from
   * @exception CMSParsingException
   *              Either the content to be parsed is missing or of wrong type, or the implementation doesn't support the requested version.
   * @exception CodingException
   *              Any ASN.1 parsing errors
   * @throws ClassCastException
   *           if the specified ASN.1 object does not represent valid 'ContentInfo' object
   * @throws NullPointerException
   *           if the specified ASN1Object is null
   */
  public TimeStampToken(ASN1Object asn1Object) throws CMSParsingException, CodingException {
    // The superclass decodes the ContentInfo wrapper first, because parseTimeStampToken reads its
    // content type and decoded content.
    super(asn1Object);
    parseTimeStampToken(asn1Object);
  }

  /**
   * Creates a new, not yet signed TimeStampToken object.
   * 
   * @param tstInfo
   *          the TSTInfo object to encode in the TimeStampToken
   */
  public TimeStampToken(TSTInfo tstInfo) {
    // The ContentInfo starts out holding the bare TSTInfo. The setContent call below then replaces
    // it with the SignedData, so the outer type ends up as SignedData.
    super(tstInfo);
    this.tstInfo = tstInfo;
    // mode 1: the TSTInfo is included in the SignedData (implicit)
    signedData = new SignedData(this.tstInfo.getEncoded(), TSTInfo.ID_CT_TSTINFO, 1);
    // Without this the outer ContentInfo would still carry the TSTInfo instead of the SignedData
    // that wraps it.
    setContent(signedData);
  }

  /**
   * Creates a new TimeStampToken object from the given binary data.
   * 
   * @param binaryToken
   *          the DER encoded TimeStampToken contained in a <code>ContentInfo</code>
   * @exception CMSParsingException
   *              Either the content to be parsed is missing or of wrong type, or the implementation doesn't support the requested version.
   * @exception CodingException
   *              Any ASN.1 parsing errors
   * @throws ClassCastException
   *           if the DER encoded data does not represent valid 'ContentInfo' object
   * @throws NullPointerException
   *           if the specified <code>byte</code> data buffer is null
   */
  public TimeStampToken(byte[] binaryToken) throws CMSParsingException, CodingException {
    // A null array fails with NullPointerException while decoding, before any TimeStampToken state
    // is set.
    this(DerCoder.decode(binaryToken));
  }

  /**
   * Set flag indicating that in the certificate-identifier an <code>ESSCertID</code> with SHA-1 hash should be included as first/only ESSCertID. Per default,
   * this flag is disabled.
   * 
   * @param enable
   *          true for enabling the insertion, false otherwise
   */
  public void addSha1ESSCertID(boolean enable) {
    // Only read by signTimeStampToken with a non-SHA-1 hash. A SHA-1 token always gets the SHA-1
    // ESSCertID regardless of this flag. Changes apply from the next signing call on.
    sha1ESSCertIDEnabled = enable;
  }

  /**
   * Checks the (extended) key usage extensions of the given TSA certificate, if key usage checking is enabled.
   * 
   * @param cert
   *          the TSA certificate to check
   * @throws TspVerificationException
   *           if the key usage of the certificate is not suitable for time stamping
   */
  protected void checkKeyUsage(iaik.x509.X509Certificate cert) throws TspVerificationException {

    // The flag is static, so turning it off skips these checks for every token. Rules when
    // enabled: ExtendedKeyUsage must be present, critical and contain timeStamping. KeyUsage is
    // optional, but if present it must allow signing.
    if (checkKeyUsageEnabled == true) {
      boolean crit;
      boolean found = false;

      KeyUsage keyUsage;
      ExtendedKeyUsage exUsage;
      ObjectID[] keyPurposeIDs;

      try {
        exUsage = (ExtendedKeyUsage) cert.getExtension(ExtendedKeyUsage.oid);
        if (exUsage == null) {
          throw new TspVerificationException("TSA certificate does not contain ExtendedKeyUsage extension!");
        }
        crit = exUsage.isCritical();

        if (!crit) {
          throw new TspVerificationException("ExtendedKeyUsage extension of TSA certificate must be critical!");
        }

        keyPurposeIDs = exUsage.getKeyPurposeIDs();

        // A null purpose list counts as "timeStamping not found" and ends in the exception below.
        if (keyPurposeIDs != null) {
          for (int i = 0; i < keyPurposeIDs.length; i++) {
            if (ExtendedKeyUsage.timeStamping.equals(keyPurposeIDs[i])) {
              found = true;
              break;
            }
          }
        }
        if (!found) {
          throw new TspVerificationException("ExtendedKeyUsage extension of TSA certificate must contain timeStamping purpose id!");
        }
      } catch (final X509ExtensionInitException ex) {
        // TspVerificationException has only message constructors, so the parse error is kept as
        // the cause by overriding getCause in an anonymous subclass.
        throw new TspVerificationException("Error parsing ExtendedKeyUsage extension of TSA certificate: " + ex.toString()) {
          private final X509ExtensionInitException cause = ex;

          public Throwable getCause() {
            return cause;
          }
        };
      }

      try {
        keyUsage = (KeyUsage) cert.getExtension(KeyUsage.oid);
        // A certificate without a KeyUsage extension passes. Only ExtendedKeyUsage is mandatory.
        if (keyUsage != null) {
          // usage bits 1 and 2: digitalSignature / nonRepudiation
          if (!keyUsage.isSet(1) && !keyUsage.isSet(2)) {
            throw new TspVerificationException("KeyUsage extension of TSA certificate not eligible for signing!");
          }
        }
      } catch (final X509ExtensionInitException ex) {
        throw new TspVerificationException("Error parsing KeyUsage extension of TSA certificate: " + ex.toString()) {
          private final X509ExtensionInitException cause = ex;

          public Throwable getCause() {
            return cause;
          }
        };
      }

    }

  }

  /** Registers the TSTInfo class with its content type ObjectID to be parsed */
  private static void registerTSTInfo() {
    // register this content into the CMS. This enables decoding of this type via the
    // 'ContentInfo(ASN1Object)' constructor
      ContentInfo.register(TSTInfo.ID_CT_TSTINFO, TSTInfo.class);
  } // registerTSTInfo

  /**
   * Returns the <code>ESSCertID</code> included within the 'SigningCertificate' attribute. If the TimeStampToken contains no 'SigningCertificate' attribute,
   * the 'SigningCertificateV2' attribute is parsed and its ESSCertIDv2 returned.
   * 
   * @return the <code>ESSCertID</code> from the SigningCertificate (or SigningCertificateV2) attribute or null if none is present
   * @throws CodingException
   *           if an error occurs when parsing the ESSCertID
   */
  public ESSCertID getCertID() throws CodingException {
    SigningCertificate signingCert = null;
    ESSCertID esscertid = null;

    // A token without a SignerInfo, such as a new unsigned one, yields null rather than an error.
    if (signerInfo != null) {
      try {
        signingCert = findSigningCertificate();
      } catch (final CMSException ex) {
        // CodingException has no cause constructor, so the CMSException is attached by overriding
        // getCause.
        throw new CodingException("Error parsing SigningCertificate attribute: " + ex.toString()) {
          private final CMSException cause = ex;

          public Throwable getCause() {
            return cause;
          }
        };
      }
      // Only the first ESSCertID is returned. If the attribute is present but its ID list is null,
      // the result is null and the V2 attribute is not consulted.
      if (signingCert != null) {
        if (signingCert.getESSCertIDs() != null) {
          esscertid = (signingCert.getESSCertIDs())[0];
        }
      }
      else {
        // no SigningCertificate attribute; fall back to SigningCertificateV2
        esscertid = getCertIDv2();

      }

    }

    return esscertid;
  }

  /**
   * Returns the <code>ESSCertIDv2</code> included within the 'SigningCertificateV2' attribute.
   * 
   * @return the <code>ESSCertIDv2</code> from the SigningCertificateV2 attribute or null if the 'SigningCertificateV2' attribute is not present
   * @throws CodingException
   *           if an error occurs when parsing the ESSCertIDv2
   */
  public ESSCertIDv2 getCertIDv2() throws CodingException {
    SigningCertificate signingCert = null;
    ESSCertIDv2 esscertid = null;

    if (signerInfo != null) {
      try {
        // The V2 attribute is held in a SigningCertificate variable, since SigningCertificateV2 is
        // assignable to it.
        signingCert = findSigningCertificateV2();
      } catch (final CMSException ex) {
        throw new CodingException("Error parsing SigningCertificateV2 attribute: " + ex.toString()) {
          private final CMSException cause = ex;

          public Throwable getCause() {
            return cause;
          }
        };
      }
      if (signingCert != null) {
        if (signingCert.getESSCertIDs() != null) {
          // getESSCertIDs is typed for the V1 attribute, so the first element is cast back to
          // ESSCertIDv2. Further IDs are ignored.
          esscertid = (ESSCertIDv2) (signingCert.getESSCertIDs())[0];
        }

      }

    }

    return esscertid;
  }

  /**
   * Returns all certificates carried in the <code>TimeStampToken</code>
   * 
   * @return all certificates carried in the <code>TimeStampToken</code>
   */
  public X509Certificate[] getCertificates() {
    // Returns the stored array itself. It is null until setCertificates is called or a parsed
    // token carries certificates.
    return certificates;
  }

  /**
   * Returns the value of the DigestAlgorithmIdentifier
   * 
   * @return the hash AlgorithmID
   */
  public AlgorithmID getHashAlgorithm() {
    return hashAlgorithm;
  }

  /**
   * Returns the <code>ESSIssuerSerial</code> included within the 'SigningCertificate' attribute. If the TimeStampToken contains no 'SigningCertificate'
   * attribute, the 'SigningCertificateV2' is parsed and its ESSIssuerSerial returned.
   * 
   * @return the <code>ESSIssuerSerial</code> from the SigningCertificate attribute
   * @throws CodingException
   *           if an error occurs when parsing the ESSIssuerSerial
   */
  public ESSIssuerSerial getIssuerSerial() throws CodingException {
    ESSIssuerSerial essissuerserial = null;

    // Uses getCertID, so when no SigningCertificate attribute exists the issuer serial comes from
    // the V2 attribute. Null when neither attribute is present.
    ESSCertID esscertid = getCertID();
    if (esscertid != null) {
      essissuerserial = esscertid.getIssuerSerial();
    }

    return essissuerserial;
  }

  /**
   * Returns the <code>ESSIssuerSerial</code> included within the 'SigningCertificateV2' attribute.
   * 
   * @return the <code>ESSIssuerSerial</code> from the SigningCertificateV2 attribute
   * @throws CodingException
   *           if an error occurs when parsing the ESSIssuerSerial
   */
  public ESSIssuerSerial getIssuerSerialv2() throws CodingException {
    ESSIssuerSerial essissuerserial = null;
    ESSCertIDv2 esscertidv2 = null;

    esscertidv2 = getCertIDv2();
    if (esscertidv2 != null) {
      essissuerserial = esscertidv2.getIssuerSerial();
    }

    return essissuerserial;
  }

  /**
   * @return the underlying <code>SignedData</code> object of the encapsulated TimeStampToken
   */
  public SignedData getSignedData() {
    return signedData;
  }

  /**
   * Returns the <code>SignerInfo</code> of this TimeStampToken
   * 
   * @return the <code>SignerInfo</code> of this TimeStampToken
   */
  public SignerInfo getSignerInfo() {
    return signerInfo;
  }

  /**
   * @return the TSA signing certificate
   */
  public X509Certificate getSigningCertificate() {
    return signingCertificate;
  }

  /**
   * Find the signing certificate attribute in the signer info
   * 
   * @return the SigningCertificate attribute value or null if not present
   * @throws CMSException
   *           if the attribute is present more than once, is empty or cannot be parsed
   */
  private SigningCertificate findSigningCertificate() throws CMSException {
    Attribute[] signingCertificateAttributes = null;
    Attribute signingCertificateAttribute = null;

    SigningCertificate signingCertificate = null;
    AttributeValue[] attributeValues;

    int size;

    if (signerInfo != null) {
      signingCertificateAttributes = signerInfo.getSignedAttributes(ObjectID.signingCertificate);
      if (signingCertificateAttributes != null && signingCertificateAttributes.length > 0) {
        // More than one SigningCertificate attribute is rejected rather than one of them being
        // picked.
        if (signingCertificateAttributes.length > 1) {
          throw new CMSException("SignerInfo contains more than only one SigningCertificate attributes!");
        }

        try {
          signingCertificateAttribute = signingCertificateAttributes[0];
          attributeValues = signingCertificateAttribute.getAttributeValues();
          // A null value array is treated like an absent attribute, and null is returned.
          if (attributeValues != null) {
            size = attributeValues.length;
            if (size == 0) {
              // signingCertificate attribute must not be absent!
              throw new CMSException("SigningCertificate attribute must not be empty!");
            }
            if (size > 1) {
              throw new CMSException("SigningCertificate attribute contains more than only one value!");
            }

            // The value may already be decoded. Otherwise it is re-parsed from its ASN.1 form.
            if (attributeValues[0] instanceof SigningCertificate) {
              signingCertificate = (SigningCertificate) attributeValues[0];
            }
            else {
              signingCertificate = new SigningCertificate(attributeValues[0].toASN1Object());
            }
            // The decoded attribute gets the same security provider as the SignerInfo it came
            // from.
            signingCertificate.setSecurityProvider(signerInfo.getSecurityProvider());

          }

        } catch (final CodingException ex) {
          // Parse errors are reported as CMSException. Callers such as getCertID convert them back
          // into CodingException.
          throw new CMSException("Error when parsing SigningCertificate attribute: " + ex.getMessage());
        }

      }
    }

    return signingCertificate;
  }

  /**
   * Find the signing certificate attribute v2 in the signer info
   * 
   * @return the SigningCertificateV2 attribute value or null if not present
   * @throws CMSException
   *           if the attribute is present more than once, is empty or cannot be parsed
   */
  private SigningCertificateV2 findSigningCertificateV2() throws CMSException {
    Attribute[] signingCertificateAttributes = null;
    Attribute signingCertificateAttribute = null;

    SigningCertificateV2 signingCertificate = null;
    AttributeValue[] attributeValues;

    int size;

    if (signerInfo != null) {
      // Same rules as findSigningCertificate: at most one attribute, exactly one value, and null
      // when absent.
      signingCertificateAttributes = signerInfo.getSignedAttributes(SigningCertificateV2.oid);
      if (signingCertificateAttributes != null && signingCertificateAttributes.length > 0) {
        if (signingCertificateAttributes.length > 1) {
          throw new CMSException("SignerInfo contains more than only one SigningCertificateV2 attributes!");
        }

        try {
          signingCertificateAttribute = signingCertificateAttributes[0];
          attributeValues = signingCertificateAttribute.getAttributeValues();
          if (attributeValues != null) {
            size = attributeValues.length;
            if (size == 0) {
              // signingCertificate attribute must not be absent!
              throw new CMSException("SigningCertificateV2 attribute must not be empty!");
            }
            if (size > 1) {
              throw new CMSException("SigningCertificateV2 attribute contains more than only one value!");
            }

            if (attributeValues[0] instanceof SigningCertificateV2) {
              signingCertificate = (SigningCertificateV2) attributeValues[0];
            }
            else {
              signingCertificate = new SigningCertificateV2(attributeValues[0].toASN1Object());
            }
            signingCertificate.setSecurityProvider(signerInfo.getSecurityProvider());
          }

        } catch (final CodingException ex) {
          throw new CMSException("Error when parsing SigningCertificateV2 attribute: " + ex.getMessage());
        }

      }
    }

    return signingCertificate;
  }

  /**
   * Returns the <code>TSTInfo</code> structure contained in the <code>TimeStampToken</code>
   * 
   * @return the TSTInfo contained in this TimeStampToken
   */
  public TSTInfo getTSTInfo() {
    return tstInfo;
  }

  /**
   * Return true if the given <code>Certificate</code> matches to the TimeStampAuthority certificate that has signed the parsed TimestampToken.
   * 
   * @param cert
   *          the signer certificate
   * @return true if the given certificate matches to the signer certificate carried in this TimeStampToken
   * @exception CertificateException
   *              if a problem occured when trying to convert the specified certificate
   * @exception NullPointerException
   *              if no <code>SignerInfo</code> is present within the <code>TimestampToken</code>
   */
  public boolean isSigningCertificate(X509Certificate cert) throws CertificateException {
    // Checked explicitly so that an unsigned token fails with a clear message instead of inside
    // the comparison.
    if (signerInfo == null) {
      throw new NullPointerException("Cannot check signer cert. No SignerInfo present!");
    }

    try {
      // The certificate is converted to the IAIK type before comparing. A CertificateException is
      // rethrown unchanged; any other failure is wrapped in one.
      return signerInfo.isSignerCertificate(Util.convertCertificate(cert));
    } catch (final CertificateException ex) {
      throw ex;
    } catch (final Exception ex) {
      throw new CertificateException("Error checking signing certificate: " + ex.toString()) {
        private final Exception cause = ex;

        public Throwable getCause() {
          return cause;
        }
      };
    }

  }

  /**
   * Parses the content of this ContentInfo as SignedData encapsulating a TSTInfo.
   * 
   * @param asn1Object
   * @throws CodingException
   *           if the content is no SignedData with encapsulated TSTInfo or does not contain exactly one SignerInfo
   */
  private void parseTimeStampToken(ASN1Object asn1Object) throws CodingException {
    SignerInfo[] sInfos;
    ASN1 asn1;

    // Only SignedData is accepted as the outer content type. Anything else fails here before any
    // field is assigned.
    if (!getContentType().equals(ObjectID.cms_signedData)) {
      // this is no SignedData encoded ASN.1 object
      throw new CodingException("Can't decode the ASN.1 object");
    }

    // The content was already decoded by the superclass constructor. This only casts it.
    signedData = (SignedData) getContent();

    // The encapsulated content type must be id-ct-TSTInfo, otherwise the SignedData is not a
    // time-stamp token.
    if (!signedData.getEncapsulatedContentType().equals(ObjectID.tstInfo)) {
      // the encapsulated object is not a tstInfo
      throw new CodingException("Can't decode the ASN.1 object");
    }

    // get the encapsulated TSTInfo
    asn1 = new ASN1(signedData.getContent());
    // The TSTInfo is decoded from the eContent octets of the SignedData.
    tstInfo = new TSTInfo(asn1.toASN1Object());

    // setCertificates rejects null, so it is called only when the token actually carries
    // certificates.
    if (signedData.getX509Certificates() != null) {
      setCertificates(signedData.getX509Certificates());
    }

    // get the signerInfo
    sInfos = signedData.getSignerInfos();
    // Exactly one SignerInfo is required. Zero or several make the token unparseable.
    if (sInfos.length == 1) {
      signerInfo = sInfos[0];
      // Replaces the SHA-1 default with the digest algorithm the signer actually used.
      setHashAlgorithm(signerInfo.getDigestAlgorithm());

      try {
        // The signer certificate is looked up among the included certificates by signer
        // identifier. If the lookup fails, signingCertificate stays null and
        // verifyTimeStampToken() then throws CertificateNotFoundException.
        setSigningCertificate(signedData.getCertificate(signerInfo.getSignerIdentifier()));
      } catch (CMSException ex) {
      }

    }
    else {
      throw new CodingException("Illegal count of SignerInfos in the ASN.1 object");
    }

  }

  /**
   * Sets the certificates used for verification of the TimeStampToken.
   * 
   * @param cers
   *          the certificate array
   */
  public void setCertificates(X509Certificate[] cers) throws NullPointerException {
    if (cers == null) {
      throw new NullPointerException("Argument \"certs\" must not be null");
    }
    // Stores the caller's array. Signing later writes these certificates into the SignedData, but
    // only if the array is non-empty.
    certificates = cers;
  }

  /**
   * Switch on/off key usage checking of TSA certificate during verification, i.e. check extended key usage extension for "timeStamping" id is present and set
   * to critical, as well as check key usage contains 'digitalSignature' (or newer 'nonRepudiation') id is present. By default check is enabled.
   */
  public static void setCheckKeyUsage(boolean enabled) {
    // Static, so the setting applies to all TimeStampToken instances at once, including ones being
    // verified concurrently.
    checkKeyUsageEnabled = enabled;
  }

  /**
   * Sets the value of the DigestAlgorithmIdentifier.
   * 
   * @param algorithm
   *          the DigestAlgorithmID object
   */
  public void setHashAlgorithm(AlgorithmID algorithm) throws NullPointerException {
    if (algorithm == null) {
      throw new NullPointerException("Argument \"algorithmId\" must not be null");
    }
    hashAlgorithm = algorithm;
  }

  /**
   * Sets the private key of the Timestamp-Authority (TSA)
   * 
   * @param pKey
   *          private key object
   */
  public void setPrivateKey(PrivateKey pKey) throws NullPointerException {
    if (pKey == null) {
      throw new NullPointerException("Argument \"privateKey\" must not be null");
    }
    privateKey = pKey;
  }

  /**
   * Select the security provider with the specified name. If the given name is null, the configured provider of the underlying <code>SignedData</code> object
   * is returned.
   * 
   * @param providerName
   *          the name of the security provider to be used
   * @param signedData
   *          the <code>SignedData</code> object to check for an already configured provider
   * @return the security provider with the given name
   */
  private static SecurityProvider selectProvider(String providerName, SignedData signedData) {
    SecurityProvider provider = null;
    if (providerName != null) {
      // The name "IAIK" selects IaikProvider; any other name builds a SecurityProvider for that
      // name. The choice is also installed on the SignedData, so it persists for later operations.
      provider = providerName.equals("IAIK") ? new IaikProvider() : new SecurityProvider(providerName);
      signedData.setSecurityProvider(provider);
    }
    else {
      // With no name, the SignedData's current provider is kept and returned unchanged.
      provider = signedData.getSecurityProvider();
    }
    return provider;
  }

  /**
   * Sets the certificate of the TSA contained in the TimeStampToken. For using the
   * <code>verifyTimeStampToken()</code> method, this has to be the TSA certificate.
   * 
   * @param cert
   *          the TSA certificate
   */
  public void setSigningCertificate(X509Certificate cert) throws NullPointerException {
    if (cert == null) {
      throw new NullPointerException("Argument \"tsaCertificate\" must not be null");
    }
    signingCertificate = cert;
  }

  /**
   * Sign the created TimeStampToken with the set parameters using the provider configured for the underlying <code>SignedData</code>.
   * 
   * @exception TspSigningException
   *              if there some kind of error prohibits the signing of the token
   * @see #signTimeStampToken(String,AlgorithmID,int)
   */
  public void signTimeStampToken() throws TspSigningException {
    // Defaults: the SignedData's current provider, the SignerInfo's default signature algorithm,
    // and an IssuerAndSerialNumber signer identifier.
    signTimeStampToken(null, null, ISSUER_AND_SERIALNUMBER);
  }

  /**
   * Sign the created TimeStampToken with the set parameters using the designated JCA security provider. If signing shall be done using default provider, a
   * <code>null</code> must be specified as providerName.
   * 
   * @param providerName
   *          the name of the JCA security provider to be used for signing, null if default provider shall be used
   * @exception TspSigningException
   *              if there some kind of error prohibits the signing of the token
   * @see #signTimeStampToken(String,AlgorithmID,int)
   */
  public void signTimeStampToken(String providerName) throws TspSigningException {
    signTimeStampToken(providerName, null, ISSUER_AND_SERIALNUMBER);
  }

  /**
   * Sign the created TimeStampToken with the set parameters using the designated JCA security provider. If signing shall be done using default provider, a
   * <code>null</code> must be specified as providerName.
   * 
   * @param providerName
   *          the name of the security provider to be used for signing, null if default provider shall be used
   * @param signatureAlgorithm
   *          the signature algorithm to be used for signing, null if default algorithm shall be used
   * @exception TspSigningException
   *              if there some kind of error prohibits the signing of the token
   * @see #signTimeStampToken(String,AlgorithmID,int)
   */
  public void signTimeStampToken(String providerName, AlgorithmID signatureAlgorithm) throws TspSigningException {
    signTimeStampToken(providerName, signatureAlgorithm, ISSUER_AND_SERIALNUMBER);
  }

  /**
   * Sign the created TimeStampToken with the set parameters using the designated JCA security provider. If signing shall be done using default provider, a
   * <code>null</code> must be specified as providerName.
   * 
   * @param providerName
   *          the name of the security provider to be used for signing, null if default provider shall be used
   * @param signatureAlgorithm
   *          the signature algorithm to be used for signing, null if default algorithm shall be used
   * @param certificateIdentifier
   *          use <code>ISSUER_AND_SERIALNUMBER</code> for including an IssuerAndSerialNumber or <code>SUBJECT_KEY_IDENTIFIER</code> for including a
   *          SubjectKeyIdentifier as signer identifier of the SignerInfo
   * @exception TspSigningException
   *              if there some kind of error prohibits the signing of the token
   */
  public void signTimeStampToken(String providerName, AlgorithmID signatureAlgorithm, int certificateIdentifier) throws TspSigningException {
    X509Certificate cert;
    X509Certificate[] certs;
    Attribute ctAttr;
    SigningCertificate scAttr = null;
    SigningCertificateV2 scv2Attr = null;
    Attribute[] authenticatedAttributes;
    Attributes authenticatedAttrs;
    boolean includeSha1ESSCertID = false;
    ObjectID algo;
    String halgo;

    // Preconditions are checked before selectProvider, so a failing call leaves the SignedData's
    // provider untouched.
    if (signingCertificate == null) {
      throw new TspSigningException("Signing certificate not set. Use setTSACertificate method first");
    }
    if (hashAlgorithm == null) {
      throw new TspSigningException("Hash AlgorithmID not set. Use setHashAlgorithm method first");
    }

    // The provider is installed on the SignedData here. The final call below passes a null name so
    // this choice is kept.
    SecurityProvider provider = selectProvider(providerName, signedData);

    try {
      cert = Util.convertCertificate(signingCertificate);
    } catch (CertificateException ex) {
      throw new TspSigningException("Signer certificate encoding error: " + ex.toString()) {
        private final CertificateException cause = ex;

        public Throwable getCause() {
          return cause;
        }
      };
    }

    // The signing-certificate attributes identify only the TSA certificate, not any chain.
    certs = new X509Certificate[1];
    certs[0] = cert;

    algo = hashAlgorithm.getAlgorithm();
    halgo = algo.getName().toUpperCase();

    // do we use sha1?
    if (algo.equals(AlgorithmID.sha1.getAlgorithm()) || algo.equals(AlgorithmID.sha.getAlgorithm()) || halgo.equals("SHA-1") || halgo.equals("SHA1")) {
      includeSha1ESSCertID = true;
    }
    else {
      // must include signing-certificate-v2!
      try {

        // Built with the token's own hash algorithm, and with the provider selected above.
        scv2Attr = Utils.makeSigningCertificateV2(certs, hashAlgorithm, null, true, provider);
      } catch (final CMSException e) {
        throw new TspSigningException("Cannot create SigningCertificateV2 attribute: " + e.toString()) {
          private final CMSException cause = e;

          public Throwable getCause() {
            return cause;
          }
        };
      }
      // With a non-SHA-1 hash, this flag alone decides whether the SHA-1 attribute is also
      // included.
      includeSha1ESSCertID = sha1ESSCertIDEnabled;
    }

    // add sha1ESSCertID?

    if (includeSha1ESSCertID) {
      try {

        // create signing-certificate attribute
        scAttr = Utils.makeSigningCertificate(certs, null, true, provider);
      } catch (final CMSException e) {
        throw new TspSigningException("Cannot create SigningCertificate attribute: " + e.toString()) {
          private final CMSException cause = e;

          public Throwable getCause() {
            return cause;
          }
        };
      }
    }

    // create Attributes
    authenticatedAttrs = new Attributes();
    try {
      // add content-type attribute
      ctAttr = new Attribute(new CMSContentType(ObjectID.tstInfo));
      authenticatedAttrs.addAttribute(ctAttr);

      // add signing-certificate attribute
      if (scAttr != null) {
        authenticatedAttrs.addAttribute(new Attribute(scAttr));
      }

      // add signing-certificate attribute v2
      if (scv2Attr != null) {
        authenticatedAttrs.addAttribute(new Attribute(scv2Attr));
      }

    } catch (Exception ex) {
      // Any failure while building attributes is wrapped with the original exception kept as
      // cause.
      throw new TspSigningException("Cannot add attributes: " + ex.toString()) {
        private final Exception cause = ex;

        public Throwable getCause() {
          return cause;
        }
      };
    }

    authenticatedAttributes = authenticatedAttrs.toArray();

    // No unsigned attributes are added. The null provider name keeps the provider chosen above.
    signTimeStampToken(null, signatureAlgorithm, certificateIdentifier, authenticatedAttributes, null);

  }

  /**
   * Sign the created TimeStampToken with the set parameters using the designated JCA security provider. If signing shall be done using default provider, a
   * <code>null</code> must be specified as providerName.
   * 
   * @param providerName
   *          the name of the security provider to be used for signing, null if default provider shall be used
   * @param signatureAlgorithm
   *          the signature algorithm to be used for signing, null if default algorithm shall be used
   * @param certificateIdentifier
   *          use <code>ISSUER_AND_SERIALNUMBER</code> for including an IssuerAndSerialNumber or <code>SUBJECT_KEY_IDENTIFIER</code> for including a
   *          SubjectKeyIdentifier as signer identifier of the SignerInfo
   * @param signedAttributes
   *          the signedAttributes to be included in the <code>SignerInfo</code> or null if none are to be set
   * @param unsignedAttributes
   *          the unsignedAttributes to be included in the <code>SignerInfo</code> or null if no unsignedAttributes are to be included
   * @exception TspSigningException
   *              if there some kind of error prohibits the signing of the token
   */
  public void signTimeStampToken(String providerName, AlgorithmID signatureAlgorithm, int certificateIdentifier, Attribute[] signedAttributes,
      Attribute[] unsignedAttributes) throws TspSigningException {

    SignerInfo signerInfo;
    CertificateIdentifier certId = null;
    iaik.x509.X509Certificate iaikCert;

    // Every precondition is checked before the provider or the SignedData is touched, so a
    // rejected call changes nothing.
    if (signingCertificate == null) {
      throw new TspSigningException("Signing certificate not set. Use setTSACertificate method first");
    }
    if (hashAlgorithm == null) {
      throw new TspSigningException("Hash AlgorithmID not set. Use setHashAlgorithm method first");
    }
    if (privateKey == null) {
      throw new TspSigningException("PrivateKey not set. Use setTSAPrivateKey method first");
    }
    if (tstInfo == null) {
      throw new TspSigningException("TSTInfo not set. Use setTSTInfo method first");
    }

    // Only the two public constants are accepted. Any other value is rejected before signing
    // starts.
    if (!(certificateIdentifier == ISSUER_AND_SERIALNUMBER || certificateIdentifier == SUBJECT_KEY_IDENTIFIER)) {
      throw new TspSigningException("Illegal argument for \"certificateIdentifier\" : " + certificateIdentifier + " only \"" + ISSUER_AND_SERIALNUMBER
          + "\" or \"" + SUBJECT_KEY_IDENTIFIER + "\"");
    }

    // Called only for its side effect of installing the provider on the SignedData. The return
    // value is not needed.
    selectProvider(providerName, signedData);

    // convert tsa-certificate to iaik cert
    if (signingCertificate instanceof iaik.x509.X509Certificate) {
      iaikCert = (iaik.x509.X509Certificate) signingCertificate;
    }
    else {
      try {
        iaikCert = new iaik.x509.X509Certificate(signingCertificate.getEncoded());
      } catch (CertificateEncodingException ceex) {
        throw new TspSigningException(ceex.getMessage());
      } catch (CertificateException cex) {
        throw new TspSigningException(cex.getMessage());
      }
    }

    // create certificate-identifier
    if (certificateIdentifier == ISSUER_AND_SERIALNUMBER) {
      certId = new IssuerAndSerialNumber(iaikCert);
    }
    else { // certificateIdentifier is SUBJECT_KEY_IDENTIFIER
      try {
        // Requires a SubjectKeyIdentifier extension in the TSA certificate. Without one, signing
        // fails here.
        certId = new SubjectKeyID(iaikCert);
      } catch (X509ExtensionException ex) {
        throw new TspSigningException("Can't create SubjectKeyIdentifier: " + ex.getMessage());
      }
    }

    // create CMS SignerInfo
    if (signatureAlgorithm == null) {
      // With no signature algorithm given, the choice is left to this SignerInfo constructor.
      signerInfo = new SignerInfo(certId, hashAlgorithm, privateKey);
    }
    else {
      signerInfo = new SignerInfo(certId, hashAlgorithm, signatureAlgorithm, privateKey);
    }
    if (signedAttributes != null) {
      signerInfo.setSignedAttributes(signedAttributes);
    }
    if (unsignedAttributes != null) {
      signerInfo.setUnsignedAttributes(unsignedAttributes);
    }

    try {
      // Each call adds a SignerInfo to the same SignedData. Parsing accepts a token only if it
      // holds exactly one.
      signedData.addSignerInfo(signerInfo);

    } catch (NoSuchAlgorithmException e) {
      throw new TspSigningException("Can't sign TimeStampToken: " + e.toString());
    }

    // The field is updated only after the SignerInfo was added, so a failed call keeps the
    // previous value.
    this.signerInfo = signerInfo;

    // Empty or unset certificate lists leave the SignedData's certificates as they were.
    if (certificates != null && certificates.length != 0) {
      try {
        signedData.setCertificates(Util.convertCertificateChain(certificates));
      } catch (CertificateException ex) {
        throw new TspSigningException(ex.getMessage());
      }
    }

    // to ensure that the method getSignedData returns the resigned data
    setContent(signedData);

  }

  /**
   * Prints out the TimeStampToken contents to a string. This method prints all information contained in the <code>TSTInfo</code> object.
   * 
   * @return the String representation of the TimeStampToken
   * @exception NullPointerException
   *              if no TSTInfo is available
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<TimeStampToken>\n");
    buffer.append(tstInfo.toString() + "\n");
    buffer.append("</TimeStampToken>");
    return buffer.toString();
  }

  /**
   * Verifies the timestamp token against the included signer certificate.
   * 
   * @exception CertificateNotFoundException
   *              if the received TimeStampToken does not contain a signer certificate
   * @throws TspVerificationException
   *           if the token could not be verified
   */
  public void verifyTimeStampToken() throws CertificateNotFoundException, TspVerificationException {
    // The certificate comes from parsing or from setSigningCertificate. A parsed token whose
    // signer certificate was not included ends up here.
    if (signingCertificate == null) {
      throw new CertificateNotFoundException("Signer certificate not included");
    }

    verifyTimeStampToken(signingCertificate);

  }

  /**
   * Verifies the timestamp token using the specified Certificate to get the public key.
   * 
   * @param cert
   *          the TSA certificate to use for verification
   * @exception TspVerificationException
   *              if the token could not be verified
   */
  public void verifyTimeStampToken(X509Certificate cert) throws TspVerificationException {

    iaik.x509.X509Certificate iaikX509Certificate;

    try {
      // Converted to the IAIK type, which both SignedDataStream.verify and checkKeyUsage take.
      iaikX509Certificate = Util.convertCertificate(cert);
    } catch (CertificateException ex) {
      throw new TspVerificationException("Error parsing TSA certificate: " + ex.toString()) {
        private final CertificateException cause = ex;

        public Throwable getCause() {
          return cause;
        }
      };
    }

    try {
      signedData.verify(iaikX509Certificate);
    } catch (SignatureException ex) {
      throw new TspVerificationException(ex.toString()) {
        private final SignatureException cause = ex;

        public Throwable getCause() {
          return cause;
        }
      };
    }
    // Runs only after a successful signature check. It does nothing when key usage checking is
    // turned off.
    checkKeyUsage(iaikX509Certificate);
  }

  

} // TimeStampToken
