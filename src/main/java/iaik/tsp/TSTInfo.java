/*
 * Holds the fields of a time-stamp token's content and converts them between objects and a DER
 * SEQUENCE. An instance comes either from parse, or from the four-argument constructor followed by
 * setters. Parse reads five mandatory components by position, then up to five optional ones in a
 * fixed order, telling them apart by ASN.1 type and tag. Both ways of building an instance leave
 * the mandatory fields non-null, so toASN1Object and getEncoded write them without checks. Setters
 * reject null, so an optional field can be added but never removed again.
 */
package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralName;
import iaik.cms.Content;

import java.math.BigInteger;
import java.util.Date;

/**
 * The class TSTInfo represents the content of a Time Stamp Token as
 * defined in [RFC 3161]:
 * <pre>
 * TSTInfo ::= SEQUENCE  {
 *  version                      INTEGER  { v1(1) },
 *  policy                       TSAPolicyId,
 *  messageImprint               MessageImprint,
 *  serialNumber                 INTEGER,
 *  genTime                      GeneralizedTime,
 *  accuracy                     Accuracy                 OPTIONAL,
 *  ordering                     BOOLEAN             DEFAULT FALSE,
 *  nonce                        INTEGER                  OPTIONAL,
 *  tsa                          [0] GeneralName          OPTIONAL,
 *  extensions                   [1] IMPLICIT Extensions  OPTIONAL  }
 * </pre>
 * The extensions are kept as they were read and written back, but not
 * interpreted.
 */
public class TSTInfo implements Content {

  /** The content type id-ct-TSTInfo (1.2.840.113549.1.9.16.1.4). */
  public static final ObjectID ID_CT_TSTINFO = ObjectID.tstInfo;

  /** Holds the version; only v1 (1) is defined. */
  private int version = 1;

  /** Holds the policy under which the token was issued. */
  private ObjectID policy = null;

  /** Holds the imprint of the time-stamped data. */
  private MessageImprint messageImprint = null;

  /** Holds the serial number that the TSA gave this token. */
  private BigInteger serialNumber = null;

  /** Holds the time at which the token was issued. */
  private Date genTime = null;

  /** Holds the accuracy of genTime, or null. */
  private Accuracy accuracy = null;

  /** Holds the ordering flag - Default = false. */
  private boolean ordering = false;

  /** Holds the nonce of the request, or null. */
  private BigInteger nonce = null;

  /** Holds the name of the TSA, or null. */
  private GeneralName tsa = null;

  /** Holds the SEQUENCE of extensions as read, or null. */
  private ASN1Object extensions = null;

  /**
   * This constructor takes an ASN.1 object that represents a TSTInfo and
   * parses it to create a new instance of this class.
   *
   * @param asn1TSTInfo The ASN.1 object that represents the TSTInfo.
   * @exception CodingException If the ASN.1 object has an illegal format.
   */
  public TSTInfo(ASN1Object asn1TSTInfo) throws CodingException {
    // Parse overwrites only the fields whose components are present. An absent optional component
    // leaves its field null, and an absent ordering flag leaves it false.
    parse(asn1TSTInfo);
  }

  /**
   * This constructor creates a new instance of this class from the
   * mandatory fields.
   *
   * @param policy The policy under which the token is issued.
   * @param messageImprint The imprint of the data to be time-stamped.
   * @param serialNumber The serial number of the token.
   * @param genTime The time at which the token is issued.
   * @exception NullPointerException If one of the arguments is
   *            <code>null</code>.
   */
  public TSTInfo(ObjectID policy, MessageImprint messageImprint,
    BigInteger serialNumber, Date genTime) throws NullPointerException {
    // The checks run in parameter order, so when several arguments are null the message names the
    // first of them.
    if (policy == null) {
      throw new NullPointerException("Argument \"policy\" must not be null");
    }
    if (messageImprint == null) {
      throw new NullPointerException(
        "Argument \"messageImprint\" must not be null");
    }
    if (serialNumber == null) {
      throw new NullPointerException(
        "Argument \"serialNumber\" must not be null");
    }
    if (genTime == null) {
      throw new NullPointerException("Argument \"genTime\" must not be null");
    }
    // Optional fields stay null, and ordering stays false, until a setter is called; version keeps
    // its default of 1.
    this.policy = policy;
    this.messageImprint = messageImprint;
    this.serialNumber = serialNumber;
    this.genTime = genTime;
  }

  /**
   * This method returns the content type of a TSTInfo.
   *
   * @return {@link #ID_CT_TSTINFO}.
   */
  public ObjectID getContentType() {
    // Returns the constant whatever the field values are, which lets a TSTInfo be handled wherever
    // Content is expected.
    return ID_CT_TSTINFO;
  }

  /**
   * This method returns the DER encoded value of this TSTInfo.
   *
   * @return The binary encoded ASN.1 value of this TSTInfo.
   */
  public byte[] getEncoded() {
    // Encodes afresh from the current fields on every call, so changes made through setters after
    // construction show up in the bytes.
    return DerCoder.encode(toASN1Object());
  }

  /**
   * This method returns the accuracy of the generation time.
   *
   * @return The accuracy, or <code>null</code> if not set.
   */
  public Accuracy getAccuracy() {
    return accuracy;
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
   * This method returns the time at which the token was issued.
   *
   * @return The generation time, milliseconds included.
   */
  public Date getGenTime() {
    return genTime;
  }

  /**
   * This method returns the message imprint.
   *
   * @return The imprint of the time-stamped data.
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
   * This method returns the ordering flag.
   *
   * @return <code>true</code> if the genTimes of tokens of this TSA give
   *         their order, <code>false</code> otherwise.
   */
  public boolean getOrdering() {
    return ordering;
  }

  /**
   * This method returns the policy under which the token was issued.
   *
   * @return The policy ID.
   */
  public ObjectID getPolicy() {
    return policy;
  }

  /**
   * This method returns the serial number of the token.
   *
   * @return The serial number.
   */
  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  /**
   * This method returns the name of the TSA.
   *
   * @return The name of the TSA, or <code>null</code> if not set.
   */
  public GeneralName getTsa() {
    return tsa;
  }

  /**
   * This method returns the version of this TSTInfo.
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
   * @param asn1TSTInfo The ASN.1 object representing a TSTInfo.
   * @exception CodingException If the ASN.1 sequence has an illegal format.
   */
  private void parse(ASN1Object asn1TSTInfo) throws CodingException {
    // test if the object really is a sequence
    if (!asn1TSTInfo.isA(ASN.SEQUENCE)) {
      throw new CodingException("No TSTInfo!");
    }

    // The cast is reached only after the isA check above has passed.
    ConstructedType asn1Sequence = (SEQUENCE) asn1TSTInfo;
    // Five mandatory fields plus up to five optional ones.
    int componentCount = asn1Sequence.countComponents();
    // With fewer than five components the positional reads below would run past the end. Above
    // ten, at least one component could not fill any of the five optional slots.
    if (componentCount < 5) {
      throw new CodingException("Too few elements.");
    }
    if (componentCount > 10) {
      throw new CodingException("Too many elements.");
    }

    // the mandatory fields: version, policy, messageImprint, serialNumber, genTime
    if (!asn1Sequence.getComponentAt(0).isA(ASN.INTEGER)
        || !asn1Sequence.getComponentAt(1).isA(ASN.OBJECT_ID)
        || !asn1Sequence.getComponentAt(3).isA(ASN.INTEGER)
        || !asn1Sequence.getComponentAt(4).isA(ASN.GeneralizedTime)) {
      // Component 2, the message imprint, is not type-checked here; it is handed as it is to the
      // MessageImprint constructor below.
      throw new CodingException("No TSTInfo!");
    }
    version = ((BigInteger) asn1Sequence.getComponentAt(0).getValue()).intValue();
    // Any version other than 1 is rejected before policy or any later field is stored.
    if (version != 1) {
      throw new CodingException("Wrong TSTInfo version " + version);
    }
    // The parsed ObjectID itself is kept, and toASN1Object adds that same object back into the
    // SEQUENCE.
    policy = (ObjectID) asn1Sequence.getComponentAt(1);
    messageImprint = new MessageImprint(asn1Sequence.getComponentAt(2));
    serialNumber = (BigInteger) asn1Sequence.getComponentAt(3).getValue();
    try {
      // If the GeneralizedTime value can't be produced, getValue throws IllegalStateException. It
      // is rethrown as CodingException, so parse fails with a single exception type.
      genTime = (Date) asn1Sequence.getComponentAt(4).getValue();
    } catch (IllegalStateException ex) {
      throw new CodingException("Wrong genTime format");
    }

    // index is the position of the next unread optional component; each
    // optional field moves it only when the field is present.
    int index = 5;
    // Take eight components holding accuracy, nonce and tsa. Index 5 is a SEQUENCE, so accuracy is
    // read and index becomes 6. Component 6 is an INTEGER, so the ordering test fails and the
    // nonce is read, giving 7. The [0] tag at 7 gives 8. The extensions test stops at the end, and
    // 8 equals the count.
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.SEQUENCE)) {
      accuracy = new Accuracy(asn1Sequence.getComponentAt(index));
      index++;
    }
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.BOOLEAN)) {
      // A BOOLEAN FALSE in the input is accepted here. toASN1Object writes no BOOLEAN when
      // ordering is false, so the re-encoding is then one component shorter than the input.
      ordering = ((Boolean) asn1Sequence.getComponentAt(index).getValue())
        .booleanValue();
      index++;
    }
    // The nonce test runs after the ordering test, and their types differ, so an INTEGER is never
    // read as ordering. A second INTEGER is left unread and fails the final count check.
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.INTEGER)) {
      nonce = (BigInteger) asn1Sequence.getComponentAt(index).getValue();
      index++;
    }
    // Both tsa and extensions are context-specific, so the tag number, 0 or 1, is what tells them
    // apart.
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.CON_SPEC)
        && asn1Sequence.getComponentAt(index).getAsnType().getTag() == 0) {
      // tsa is EXPLICIT: the GeneralName is the value inside the tag
      tsa = new GeneralName((ASN1Object) asn1Sequence.getComponentAt(index)
        .getValue());
      index++;
    }
    if (index < componentCount
        && asn1Sequence.getComponentAt(index).isA(ASN.CON_SPEC)
        && asn1Sequence.getComponentAt(index).getAsnType().getTag() == 1) {
      CON_SPEC extensionsContainer = (CON_SPEC) asn1Sequence
        .getComponentAt(index);
      // extensions are IMPLICIT: the tag replaces the SEQUENCE tag
      extensionsContainer.forceImplicitlyTagged(ASN.SEQUENCE);
      // The content is stored as the SEQUENCE itself, without reading the single extensions inside
      // it.
      extensions = (ASN1Object) extensionsContainer.getValue();
      index++;
    }

    // A component left over was not recognised in the expected order, so
    // the encoding is rejected.
    if (index != componentCount) {
      throw new CodingException("No TSTInfo!");
    }
  }

  /**
   * This method sets the accuracy of the generation time.
   *
   * @param accuracy The accuracy.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setAccuracy(Accuracy accuracy) throws NullPointerException {
    // Null is refused rather than treated as a request to clear, so an accuracy once set stays in
    // every later encoding.
    if (accuracy == null) {
      throw new NullPointerException("Argument \"accuracy\" must not be null");
    }
    this.accuracy = accuracy;
  }

  /**
   * This method sets the extensions.
   *
   * @param extensions The SEQUENCE of extensions.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setExtensions(ASN1Object extensions) throws NullPointerException {
    if (extensions == null) {
      throw new NullPointerException(
        "Argument \"extensions\" must not be null");
    }
    this.extensions = extensions;
  }

  /**
   * This method sets the nonce; it must be the nonce of the request.
   *
   * @param nonce The nonce.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setNonce(BigInteger nonce) throws NullPointerException {
    // The value is not compared with any request here. Matching it against the request's nonce is
    // left to the caller, as TimeStampExample does after parsing.
    if (nonce == null) {
      throw new NullPointerException("Argument \"nonce\" must not be null");
    }
    this.nonce = nonce;
  }

  /**
   * This method sets the ordering flag.
   *
   * @param ordering <code>true</code> if the genTimes of tokens of this TSA
   *        give their order.
   */
  public void setOrdering(boolean ordering) {
    // Setting false removes the BOOLEAN from the encoding, because toASN1Object writes it only
    // when the flag is true.
    this.ordering = ordering;
  }

  /**
   * This method sets the name of the TSA.
   *
   * @param tsa The name of the TSA.
   * @exception NullPointerException If the argument is <code>null</code>.
   */
  public void setTsa(GeneralName tsa) throws NullPointerException {
    if (tsa == null) {
      throw new NullPointerException("Argument \"tsa\" must not be null");
    }
    this.tsa = tsa;
  }

  /**
   * This method returns an ASN.1 representation of this TSTInfo.
   *
   * @return The ASN.1 representation of this TSTInfo.
   */
  public ASN1Object toASN1Object() {
    // The five mandatory fields are added without null checks, because both constructors set them.
    ConstructedType asn1TSTInfo = new SEQUENCE();
    asn1TSTInfo.addComponent(new INTEGER(version));
    asn1TSTInfo.addComponent(policy);
    asn1TSTInfo.addComponent(messageImprint.toASN1Object());
    asn1TSTInfo.addComponent(new INTEGER(serialNumber));
    // A new GeneralizedTime is built from the stored Date on each call.
    asn1TSTInfo.addComponent(new GeneralizedTime(genTime));
    // Optional fields are written in the order parse reads them; ordering
    // is written only when true, because FALSE is its DEFAULT.
    if (accuracy != null) {
      asn1TSTInfo.addComponent(accuracy.toASN1Object());
    }
    if (ordering) {
      asn1TSTInfo.addComponent(new BOOLEAN(true));
    }
    if (nonce != null) {
      asn1TSTInfo.addComponent(new INTEGER(nonce));
    }
    if (tsa != null) {
      // The flags false for tsa and true for extensions match the explicit [0] and implicit [1]
      // tagging that parse unwraps.
      asn1TSTInfo.addComponent(new CON_SPEC(0, tsa.toASN1Object(), false));
    }
    if (extensions != null) {
      asn1TSTInfo.addComponent(new CON_SPEC(1, extensions, true));
    }
    return asn1TSTInfo;
  }

  /**
   * This method returns a string representing this TSTInfo.
   *
   * @return This TSTInfo as a string.
   */
  public String toString() {
    // Mandatory fields and ordering are always printed, while accuracy, nonce, tsa and extensions
    // appear only when set. The imprint and accuracy lines come from those objects' own toString.
    StringBuffer tstInfoString = new StringBuffer();
    tstInfoString.append("<TSTInfo>\n");
    tstInfoString.append("\tVersion: ").append(version).append("\n");
    tstInfoString.append("\tPolicy: ").append(policy).append("\n");
    tstInfoString.append(messageImprint).append("\n");
    tstInfoString.append("\tSerial Number: ").append(serialNumber).append("\n");
    tstInfoString.append("\tGeneration Time: ").append(genTime).append("\n");
    if (accuracy != null) {
      tstInfoString.append(accuracy).append("\n");
    }
    tstInfoString.append("\tOrdering: ").append(ordering).append("\n");
    if (nonce != null) {
      tstInfoString.append("\tNonce: ").append(nonce).append("\n");
    }
    if (tsa != null) {
      tstInfoString.append("\tTSA: ").append(tsa).append("\n");
    }
    if (extensions != null) {
      tstInfoString.append("\tExtensions: ").append(extensions).append("\n");
    }
    tstInfoString.append("</TSTInfo>");
    return tstInfoString.toString();
  }
}
