package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

/**
 * This class encapsulates the information needed for the ASN.1 type
 * PKIFailureInfo:
 * <pre>
 * PKIFailureInfo ::= BIT STRING {
 * badAlg                (0),
 * -- Algorithm unrecognized or not supported
 * badRequest            (2),
 * -- transaction not permitted or supported
 * badDataFormat         (5),
 * -- the data submitted has the wrong format
 * timeNotAvailable      (14),
 * -- the TSA's time source is not available
 * unacceptedPolicy      (15),
 * -- the requested TSA policy is not supported by the TSA
 * unacceptedExtension   (16),
 * -- the requested extension is not supported by the TSA
 * addInfoNotAvailable   (17)
 * -- the additional information requested could not be understood
 * -- or is not available
 * systemFailure         (25)
 * -- the request cannot be handled due to system failure  }
 * </pre>
 */
public class PKIFailureInfo	{

  /** 	This status code indicates that an unrecognized or unsupported Algorithm
    *	Identifier was used.
    */
  public final static String BAD_ALG = "1";

  /**	The meaning of this status code is that the transaction has not been
    *	permitted or is not supported.
    */
  public final static String BAD_REQUEST = "001";

  /**	This status code indicates that the submitted data have the wrong format.
    */
  public final static String BAD_DATA_FORMAT = "000001";

  /**	This status code indicates that the TSA's time source was not available.
    */
	public final static  String TIME_NOT_AVAILABLE = "000000000000001";

  /**	This status code indicates that the TSA does not support the
    *	requested policy.
    */
	public final static  String UNACCEPTED_POLICY = "0000000000000001";

  /**	This status code indicates that the TSA does not support the
    *	requested extension.
    */
	public final static String UNACCEPTED_EXTENSION = "00000000000000001";

  /**	This status code indicates that the additional information being
    *	requested cannot be understood or available.
    */
	public final static String ADD_INFO_NOT_AVAILABLE = "000000000000000001";

  /**	This status code indicates that the request cannot be handled due
    *	to system failure.
    */
	public final static String SYSTEM_FAILURE = "00000000000000000000000001";

   /**	This string describes the error of a <code>BAD_ALG</code> failure.
   */
	protected final static String BAD_ALG_TEXT =
		"unrecognized or unsupported Algorithm Identifier";

  /**	This string describes the error of a <code>BAD_REQUEST</code> failure.
   */
	protected final static String BAD_REQUEST_TEXT =
		"transaction not permitted or supported";

  /**	This string describes the error of a <code>BAD_DATA_FORMAT</code> failure.
   */
	protected final static String BAD_DATA_FORMAT_TEXT =
		"the data submitted has the wrong format";

  /**	This string describes the error of a <code>TIME_NOT_AVAILABLE</code>
    * failure.
    */
	protected final static String TIME_NOT_AVAILABLE_TEXT =
		"the TSA\'s time source is not available";

  /**	This string describes the error of an <code>UNACCEPTED_POLICY</code>
    * failure.
    */
	protected final static String UNACCEPTED_POLICY_TEXT =
		"the requested TSA policy is not supported by the TSA";

  /**	This string describes the error of an <code>UNACCEPTED_EXTENSION</code>
    * failure.
    */
	protected final static String UNACCEPTED_EXTENSION_TEXT =
		"the requested extension is not supported by the TSA";

  /**	This string describes the error of an <code>ADD_INFO_NOT_AVAILABLE</code>
    * failure.
    */
	protected final static String ADD_INFO_NOT_AVAILABLE_TEXT =
		"the additional information requested could not be understood or is not available";

  /**	This string describes the error of a <code>SYSTEM_FAILURE</code> failure.
   */
	protected final static String SYSTEM_FAILURE_TEXT =
		"the request cannot be handled due to system failure";

	/**
	 * This binary string contains the failure info.
	 * Default = 0.
	 */
  private String failureInfo = "0";

  /**
   * This constructor generates a new instance of this class for the given
   * ASN.1 object.
   *
   * @param asn1FailureInfo The ASN.1 object that represents a binary encoded
   *        failure information.
   * @exception CodingException If the ASN.1 object has an illegal form.
   */
  public PKIFailureInfo(ASN1Object asn1FailureInfo) throws CodingException {
    parse(asn1FailureInfo);
  }

  /**
   * This constructor generates a new instance of this class for the given
   * failure information flag.
   * @param failureInfo A string representing the failure information flag
   *        as a binary String.
   * @exception IllegalArgumentException If no valid failure info constant
   *        is given.
   */
  public PKIFailureInfo(String failureInfo) throws IllegalArgumentException {
    // The value is validated before it is stored, so a rejected string never becomes the failure
    // info. A null string throws NullPointerException from indexOf.
    testFailureInfoBounds(failureInfo);
    this.failureInfo = failureInfo;
  }

	/**
	 * This method returns a byte array with the binary DER encoded ASN.1
	 * representation of this PKI Failure Info.
	 *
	 * @return A byte array containing the ASN.1 representation of this
   *         PKIFailureInfo.
	 */
	public byte[] getEncoded() {
		return DerCoder.encode(toASN1Object());
	}

  /**
   * This method returns the failure information flag as a String representing
   * a BIT String.
   *
   * @return A String containing a valid PKIFailureInfo value
   */
  public String getFailureInfo() {
    return failureInfo;
  }

  /**
   * This method parses the given ASN.1 object that is supposed to represent a
   * BIT STRING.
   *
   * @param asn1FailureInfo The ASN.1 object representing a binary encoded
   *        ASN.1 BIT_STRING.
   * @exception CodingException If the given ASN.1 object is not a
   *                                BIT_STRING or it has an illegal form.
   */
  private void parse(ASN1Object asn1FailureInfo) throws CodingException {
    // test if the object really is a bit string
    if (!asn1FailureInfo.isA(ASN.BIT_STRING)) {
      throw new CodingException("No PKIFailureInfo!");
    }

    try {
      // Each constant puts its single '1' at the index equal to its bit number. For example,
      // BAD_DATA_FORMAT "000001" has it at index 5, which is badDataFormat (5).
      failureInfo = ((BIT_STRING) asn1FailureInfo).getBinaryString();
    } catch (NumberFormatException ex) {
      // Conversion errors are reported as CodingException, like every other parse failure.
      throw new CodingException("No BIT_STRING!");
    }

    try { // test now if a valid value is given
      // The parsed string must pass the same check as the public setters, so a decoded object
      // holds only values they would accept.
      testFailureInfoBounds(failureInfo);
    } catch (IllegalArgumentException ex) {
      throw new CodingException("Wrong failure info field value: " + failureInfo);
    }
  }

  /**
   * This method sets the value of the failure info flag.
   *
   * @param failureInfo The new failure information flag as a String
   *         representing a binary BIT STRING.
   * @exception IllegalArgumentException If no valid failure info  constant
   *        is given.
   */
  public void setFailureInfo(String failureInfo) throws IllegalArgumentException {
    this.testFailureInfoBounds(failureInfo);
    this.failureInfo = failureInfo;
  }
  /**
   * This method tests if given failure info is really a valid info.
   *
   * @param status The failure information flag to test.
   * @exception IllegalArgumentException If no valid failure info constant
   *        is given.
   */
  protected void testFailureInfoBounds(String status) throws IllegalArgumentException {
    // Only the first '1' is examined, so the value is classified by its lowest set bit. Accepted
    // indexes are 0, 2, 5, 14, 15, 16, 17 and 25. A string with no '1' gives -1 and is rejected,
    // which also rejects the default "0" if it is passed in. Characters other than '0' and '1' are
    // not checked.
    int indexOfOne = status.indexOf('1');

    if (indexOfOne != 0 &&
        indexOfOne != PKIFailureInfo.BAD_ALG.indexOf('1') &&
        indexOfOne != PKIFailureInfo.BAD_REQUEST.indexOf('1') &&
        indexOfOne != PKIFailureInfo.BAD_DATA_FORMAT.indexOf('1') &&
        indexOfOne != PKIFailureInfo.TIME_NOT_AVAILABLE.indexOf('1') &&
        indexOfOne != PKIFailureInfo.UNACCEPTED_POLICY.indexOf('1') &&
        indexOfOne != PKIFailureInfo.UNACCEPTED_EXTENSION.indexOf('1') &&
        indexOfOne != PKIFailureInfo.ADD_INFO_NOT_AVAILABLE.indexOf('1') &&
        indexOfOne != PKIFailureInfo.SYSTEM_FAILURE.indexOf('1')) {
      throw new IllegalArgumentException("Illegale FailureInfo value.");
    }
  }

  /**
   * This method returns the ASN.1 object representing this failure info.
   *
   * @return The ASN.1 object representing this failure info.
   */
  public ASN1Object toASN1Object() {
    // The stored string is encoded unchanged, so any bits after the first '1' are kept in the
    // encoding.
    return new BIT_STRING(failureInfo);
  }

  /**
   * This method returns a string representing this failure information.
   *
   * @return The failure information as a string.
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("<PKIFailureInfo>\n\t" + failureInfo + "\n\t");
    // The text is chosen by the same first-'1' rule as the check. A value with no '1' matches no
    // branch, and only the raw string is printed.
    int indexOfOne = failureInfo.indexOf('1');

    if (indexOfOne == PKIFailureInfo.BAD_ALG.indexOf('1')) {
      result.append(PKIFailureInfo.BAD_ALG_TEXT);
    } else if (indexOfOne == PKIFailureInfo.BAD_REQUEST.indexOf('1')) {
      result.append(PKIFailureInfo.BAD_REQUEST_TEXT);
    } else if (indexOfOne == PKIFailureInfo.BAD_DATA_FORMAT.indexOf('1')) {
      result.append(PKIFailureInfo.BAD_DATA_FORMAT_TEXT);
    } else if (indexOfOne == PKIFailureInfo.TIME_NOT_AVAILABLE.indexOf('1')) {
      result.append(PKIFailureInfo.TIME_NOT_AVAILABLE_TEXT);
    } else if (indexOfOne == PKIFailureInfo.UNACCEPTED_POLICY.indexOf('1')) {
      result.append(PKIFailureInfo.UNACCEPTED_POLICY_TEXT);
    } else if (indexOfOne == PKIFailureInfo.UNACCEPTED_EXTENSION.indexOf('1')) {
      result.append(PKIFailureInfo.UNACCEPTED_EXTENSION_TEXT);
    } else if (indexOfOne ==
               PKIFailureInfo.ADD_INFO_NOT_AVAILABLE.indexOf('1')) {
      result.append(PKIFailureInfo.ADD_INFO_NOT_AVAILABLE_TEXT);
    } else if (indexOfOne == PKIFailureInfo.SYSTEM_FAILURE.indexOf('1')) {
      result.append(PKIFailureInfo.SYSTEM_FAILURE_TEXT);
    }
    result.append("\n</PKIFailureInfo>");
    return result.toString();
  }
}
