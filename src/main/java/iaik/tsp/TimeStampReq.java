/*
 * Holds a time-stamp request and converts it between objects and a DER SEQUENCE. A request is
 * either built empty and filled through setters, or decoded from bytes or an ASN.1 object by
 * parse. When built empty, only the message imprint must be set before toASN1Object or getEncoded
 * is called. Parse reads version and imprint by position, then reqPolicy, nonce, certReq and
 * extensions in a fixed order. Each optional slot has a distinct type (OBJECT ID, INTEGER,
 * BOOLEAN, context tag [0]), which is what lets parse tell absent fields from present ones.
 */
package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * The class TimeStampReq represents a time-stamp request as defined in
 * [RFC 3161]:
 * <pre>
 * TimeStampReq ::= SEQUENCE  {
 *  version                  INTEGER  { v1(1) },
 *  messageImprint           MessageImprint,
 *  reqPolicy                TSAPolicyId              OPTIONAL,
 *  nonce                    INTEGER                  OPTIONAL,
 *  certReq                  BOOLEAN                  DEFAULT FALSE,
 *  extensions               [0] IMPLICIT Extensions  OPTIONAL  }
 * </pre>
 * The extensions are kept as they were read and written back, but not
 * interpreted.
 */
public class TimeStampReq {

  /** Holds the version; only v1 (1) is defined. */
  private int version = 1;

  /** Holds the imprint of the data to be time-stamped. */
  private MessageImprint messageImprint = null;

  /** Holds the requested policy, or null. */
  private ObjectID reqPolicy = null;

  /** Holds the nonce, or null. */
  private BigInteger nonce = null;

  /** Holds the certReq flag - Default = false. */
  private boolean certReq = false;

  /** Holds the SEQUENCE of extensions as read, or null. */
  private ASN1Object extensions = null;

  /**
   * This constructor generates a new empty request; at least the message
   * imprint must be set before it is encoded.
   */
  public TimeStampReq() {
  }

  /**
   * This constructor takes an ASN.1 object that represents a time-stamp
   * request and parses it to create a new instance of this class.
   *
   * @param asn1TimeStampReq The ASN.1 object that represents the request.
   * @exception CodingException If the ASN.1 object has an illegal format.
   */
  public TimeStampReq(ASN1Object asn1TimeStampReq) throws CodingException {
    // Parse sets a field only when its component is present. An absent certReq leaves the default
    // false, and absent optional objects stay null.
    parse(asn1TimeStampReq);
  }

  /**
   * This constructor parses the given DER encoded time-stamp request.
   *
   * @param timeStampReq The DER encoded request.
   * @exception CodingException If the encoding is no time-stamp request.
   */
  public TimeStampReq(byte[] timeStampReq) throws CodingException {
    // Delegates to the ASN.1 constructor after DER decoding, so both paths share the checks in
    // parse.
    this(DerCoder.decode(timeStampReq));
  }

  /**
   * This method returns the certReq flag.
   *
   * @return <code>true</code> if the TSA is asked to include its
   *         certificate in the token, <code>false</code> otherwise.
   */
  public boolean getCertReq() {
    return certReq;
  }

  /**
   * This method returns the DER encoded value of this request.
   *
   * @return The binary encoded ASN.1 value of this request.
   * @exception CodingException If no message imprint is set.
   */
  public byte[] getEncoded() throws CodingException {
    // A request built empty whose imprint was never set fails here, because toASN1Object checks
    // the imprint before building anything.
    return DerCoder.encode(toASN1Object());
  }

  /**
   * This method returns the extensions.
   *
   * @return The SEQUENCE of extensions, or <code>null</code> if not set.
   */
  public ASN1Object getExtensions() {
    return extensions;
  }

  /**
   * This method returns the message imprint.
   *
   * @return The imprint of the data to be time-stamped.
   */
  public MessageImprint getMessageImprint() {
    return messageImprint;
  }

  /**
   * This method returns the nonce.
   *
   * @return The nonce, or <code>null</code> if not set.
   */
  public BigInteger getNonce() {
    return nonce;
  }

  /**
   * This method returns the requested policy.
   *
   * @return The policy ID, or <code>null</code> if not set.
   */
  public ObjectID getReqPolicy() {
    return reqPolicy;
  }

  /**
   * This method returns the version of this request.
   *
   * @return The version, 1.
   */
  public int getVersion() {
    return version;
  }

  /**
   * This method parses the given ASN.1 sequence to create a new instance of
   * this class.
   *
   * @param asn1TimeStampReq The ASN.1 object representing a request.
   * @exception CodingException If the ASN.1 sequence has an illegal format.
   */
  private void parse(ASN1Object asn1TimeStampReq) throws CodingException {
    // test if the object really is a sequence
    if (!asn1TimeStampReq.isA(ASN.SEQUENCE)) {
      throw new CodingException("No TimeStampReq!");
    }

    ConstructedType asn1Sequence = (SEQUENCE) asn1TimeStampReq;
    // Two mandatory fields plus up to four optional ones.
    int componentCount = asn1Sequence.countComponents();
    // With fewer than two components there is no imprint to read. Above six, at least one
    // component could not fill any of the four optional slots.
    if (componentCount < 2) {
      throw new CodingException("Too few elements.");
    }
    if (componentCount > 6) {
      throw new CodingException("Too many elements.");
    }

    // Only the version's type is checked; component 1 is handed as it is to the MessageImprint
    // constructor.
    if (!asn1Sequence.getComponentAt(0).isA(ASN.INTEGER)) {
      throw new CodingException("No TimeStampReq!");
    }
    version = ((BigInteger) asn1Sequence.getComponentAt(0).getValue()).intValue();
    // Any version other than 1 is rejected.
    if (version != 1) {
      throw new CodingException("Wrong TimeStampReq version " + version);
    }
    messageImprint = new MessageImprint(asn1Sequence.getComponentAt(1));

    // index is the position of the next unread optional component.
    int index = 2;
    // For the request TimeStampExample builds, with a nonce and certReq, the count is 4. Component
    // 2 is an INTEGER, so the policy test fails and index stays 2. The nonce is read, giving 3.
    // The BOOLEAN at 3 gives 4. No [0] component remains, and 4 equals the count.
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.OBJECT_ID)) {
      reqPolicy = (ObjectID) asn1Sequence.getComponentAt(index);
      index++;
    }
    // A policy placed after the nonce is out of order: index stops at that policy, and the final
    // count check rejects the request.
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.INTEGER)) {
      nonce = (BigInteger) asn1Sequence.getComponentAt(index).getValue();
      index++;
    }
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.BOOLEAN)) {
      // An explicit FALSE in the input is consumed and sets certReq false, but toASN1Object does
      // not write it back.
      certReq = ((Boolean) asn1Sequence.getComponentAt(index).getValue())
        .booleanValue();
      index++;
    }
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.CON_SPEC)
        && asn1Sequence.getComponentAt(index).getAsnType().getTag() == 0) {
      CON_SPEC extensionsContainer = (CON_SPEC) asn1Sequence
        .getComponentAt(index);
      // extensions are IMPLICIT: the tag replaces the SEQUENCE tag
      extensionsContainer.forceImplicitlyTagged(ASN.SEQUENCE);
      // The [0] content is kept as the SEQUENCE itself; the single extensions are not parsed.
      extensions = (ASN1Object) extensionsContainer.getValue();
      index++;
    }

    // A component left over was not recognised in the expected order, so
    // the encoding is rejected.
    if (index != componentCount) {
      throw new CodingException("No TimeStampReq!");
    }
  }

  /**
   * This method sets the certReq flag.
   *
   * @param certReq <code>true</code> if the TSA shall include its
   *        certificate in the token.
   */
  public void setCertReq(boolean certReq) {
    // Only true adds a component to the encoding, so setting false removes the BOOLEAN again.
    this.certReq = certReq;
  }

  /**
   * This method sets the extensions.
   *
   * @param extensions The SEQUENCE of extensions.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setExtensions(ASN1Object extensions) throws NullPointerException {
    // Null is refused instead of clearing, so extensions once set stay in every later encoding.
    if (extensions == null) {
      throw new NullPointerException(
        "Argument \"extensions\" must not be null");
    }
    this.extensions = extensions;
  }

  /**
   * This method sets the message imprint.
   *
   * @param messageImprint The imprint of the data to be time-stamped.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setMessageImprint(MessageImprint messageImprint)
    throws NullPointerException {
    // The imprint is the one field toASN1Object requires, so setting it is what makes an empty
    // request encodable.
    if (messageImprint == null) {
      throw new NullPointerException(
        "Argument \"messageImprint\" must not be null");
    }
    this.messageImprint = messageImprint;
  }

  /**
   * This method sets the nonce, a random number that the token must repeat.
   *
   * @param nonce The nonce.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setNonce(BigInteger nonce) throws NullPointerException {
    // The caller chooses the value. TimeStampExample uses 64 random bits and later compares the
    // token's nonce with it.
    if (nonce == null) {
      throw new NullPointerException("Argument \"nonce\" must not be null");
    }
    this.nonce = nonce;
  }

  /**
   * This method sets the policy under which the token is requested.
   *
   * @param reqPolicy The policy ID.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setReqPolicy(ObjectID reqPolicy) throws NullPointerException {
    if (reqPolicy == null) {
      throw new NullPointerException("Argument \"reqPolicy\" must not be null");
    }
    this.reqPolicy = reqPolicy;
  }

  /**
   * This method returns an ASN.1 representation of this request.
   *
   * @return The ASN.1 representation of this request.
   * @exception CodingException If no message imprint is set.
   */
  public ASN1Object toASN1Object() throws CodingException {
    // Without this check an empty request would have no imprint to write; it fails with
    // CodingException instead.
    if (messageImprint == null) {
      throw new CodingException("TimeStampReq has no MessageImprint");
    }
    ConstructedType asn1TimeStampReq = new SEQUENCE();
    asn1TimeStampReq.addComponent(new INTEGER(version));
    asn1TimeStampReq.addComponent(messageImprint.toASN1Object());
    // Optional fields are written in the order parse reads them; certReq
    // is written only when true, because FALSE is its DEFAULT.
    if (reqPolicy != null) {
      asn1TimeStampReq.addComponent(reqPolicy);
    }
    if (nonce != null) {
      asn1TimeStampReq.addComponent(new INTEGER(nonce));
    }
    if (certReq) {
      asn1TimeStampReq.addComponent(new BOOLEAN(true));
    }
    if (extensions != null) {
      // The flag true marks the [0] tag as implicit, matching parse's forceImplicitlyTagged on
      // read.
      asn1TimeStampReq.addComponent(new CON_SPEC(0, extensions, true));
    }
    return asn1TimeStampReq;
  }

  /**
   * This method returns a string representing this request.
   *
   * @return This request as a string.
   */
  public String toString() {
    // The imprint line comes from the imprint object's toString, and on an empty request
    // StringBuffer prints null in its place.
    StringBuffer requestString = new StringBuffer();
    requestString.append("<TimeStampReq>\n");
    requestString.append("\tVersion: ").append(version).append("\n");
    requestString.append(messageImprint).append("\n");
    if (reqPolicy != null) {
      requestString.append("\tRequested Policy: ").append(reqPolicy).append("\n");
    }
    if (nonce != null) {
      requestString.append("\tNonce: ").append(nonce).append("\n");
    }
    requestString.append("\tCertReq: ").append(certReq).append("\n");
    if (extensions != null) {
      requestString.append("\tExtensions: ").append(extensions).append("\n");
    }
    requestString.append("</TimeStampReq>");
    return requestString.toString();
  }
}
