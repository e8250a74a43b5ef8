/*
 * Holds a time-stamp response: a status that is always present and a token that is present only
 * when the encoding or the constructor supplies one. Decoding goes through parse, which hands the
 * first component to PKIStatusInfo and an optional second one to TimeStampToken. toASN1Object
 * writes the two back in the same order. TimeStampExample reads the status and the token through
 * the getters and treats a missing token as not granted.
 */
package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.cms.CMSParsingException;

/**
 * The class TimeStampResp represents a time-stamp response as defined in
 * [RFC 3161]:
 * <pre>
 * TimeStampResp ::= SEQUENCE  {
 *  status                  PKIStatusInfo,
 *  timeStampToken          TimeStampToken     OPTIONAL  }
 * </pre>
 */
public class TimeStampResp {

  /** The status of this response. */
  private PKIStatusInfo statusInfo = null;

  /** The time-stamp token, or null if the response carries none. */
  private TimeStampToken timeStampToken = null;

  /**
   * This constructor takes an ASN.1 object that represents a time-stamp
   * response and parses it to create a new instance of this class.
   *
   * @param asn1TimeStampResp The ASN.1 object that represents the response.
   * @exception CodingException If the ASN.1 object has an illegal format or
   *            the token can't be parsed.
   */
  public TimeStampResp(ASN1Object asn1TimeStampResp) throws CodingException {
    // statusInfo is non-null once parse returns, because it is set from the first component before
    // the optional token is read.
    parse(asn1TimeStampResp);
  }

  /**
   * This constructor parses the given DER encoded time-stamp response.
   *
   * @param timeStampResp The DER encoded response.
   * @exception CodingException If the encoding is no time-stamp response or
   *            the token can't be parsed.
   */
  public TimeStampResp(byte[] timeStampResp) throws CodingException {
    // The bytes are DER-decoded first, so parse works on an ASN.1 object just as with the other
    // constructor.
    this(DerCoder.decode(timeStampResp));
  }

  /**
   * This constructor creates a response without a token, e.g. a rejection.
   *
   * @param statusInfo The status of the response.
   * @exception NullPointerException If the status info is <code>null</code>.
   */
  public TimeStampResp(PKIStatusInfo statusInfo) throws NullPointerException {
    // Refusing null lets toASN1Object and toString use statusInfo without checks.
    if (statusInfo == null) {
      throw new NullPointerException("Argument \"statusInfo\" must not be null");
    }
    this.statusInfo = statusInfo;
  }

  /**
   * This constructor creates a response that carries a token.
   *
   * @param statusInfo The status of the response.
   * @param timeStampToken The signed time-stamp token.
   * @exception NullPointerException If one of the arguments is
   *            <code>null</code>.
   */
  public TimeStampResp(PKIStatusInfo statusInfo, TimeStampToken timeStampToken)
    throws NullPointerException {
    // Chaining to the one-argument constructor checks statusInfo first, so when both arguments are
    // null the message names statusInfo.
    this(statusInfo);
    if (timeStampToken == null) {
      throw new NullPointerException(
        "Argument \"timeStampToken\" must not be null");
    }
    this.timeStampToken = timeStampToken;
  }

  /**
   * This method returns the DER encoded value of this response.
   *
   * @return The binary encoded ASN.1 value of this response.
   */
  public byte[] getEncoded() {
    return DerCoder.encode(toASN1Object());
  }

  /**
   * This method returns the status of this response.
   *
   * @return The PKIStatusInfo of this response.
   */
  public PKIStatusInfo getPKIStatusInfo() {
    return statusInfo;
  }

  /**
   * This method returns the time-stamp token.
   *
   * @return The token, or <code>null</code> if the response carries none.
   */
  public TimeStampToken getTimeStampToken() {
    return timeStampToken;
  }

  /**
   * This method parses the given ASN.1 sequence to create a new instance of
   * this class.
   *
   * @param asn1TimeStampResp The ASN.1 object representing a response.
   * @exception CodingException If the ASN.1 sequence has an illegal format.
   */
  private void parse(ASN1Object asn1TimeStampResp) throws CodingException {
    // test if the object really is a sequence
    if (!asn1TimeStampResp.isA(ASN.SEQUENCE)) {
      throw new CodingException("No TimeStampResp!");
    }

    ConstructedType asn1Sequence = (SEQUENCE) asn1TimeStampResp;
    int componentCount = asn1Sequence.countComponents();
    // One component means a status without a token. A second component must be the token, and
    // nothing may follow it.
    if (componentCount < 1) {
      throw new CodingException("Too few elements.");
    }
    if (componentCount > 2) {
      throw new CodingException("Too many elements.");
    }

    statusInfo = new PKIStatusInfo(asn1Sequence.getComponentAt(0));
    if (componentCount == 2) {
      try {
        // Only a CMSParsingException is converted. The status has already been parsed at this
        // point, but the whole constructor still fails.
        timeStampToken = new TimeStampToken(asn1Sequence.getComponentAt(1));
      } catch (final CMSParsingException ex) {
        // CodingException has no cause constructor, so the CMSParsingException
        // is attached by overriding getCause.
        throw new CodingException("Error parsing TimeStampToken: " + ex.toString()) {
          private final CMSParsingException cause = ex;

          public Throwable getCause() {
            return cause;
          }
        };
      }
    }
  }

  /**
   * This method returns an ASN.1 representation of this response.
   *
   * @return The ASN.1 representation of this response.
   */
  public ASN1Object toASN1Object() {
    ConstructedType asn1TimeStampResp = new SEQUENCE();
    asn1TimeStampResp.addComponent(statusInfo.toASN1Object());
    // A response without a token encodes as a one-component SEQUENCE, which parse accepts back.
    if (timeStampToken != null) {
      asn1TimeStampResp.addComponent(timeStampToken.toASN1Object());
    }
    return asn1TimeStampResp;
  }

  /**
   * This method returns a string representing this response.
   *
   * @return This response as a string.
   */
  public String toString() {
    // The status line is always printed, and the token line only when a token is present.
    StringBuffer responseString = new StringBuffer();
    responseString.append("<TimeStampResp>\n");
    responseString.append(statusInfo).append("\n");
    if (timeStampToken != null) {
      responseString.append(timeStampToken).append("\n");
    }
    responseString.append("</TimeStampResp>");
    return responseString.toString();
  }
}
