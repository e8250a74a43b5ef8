package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;

import java.math.BigInteger;

/**
 * The class PKIStatus represents the stati as defined in the ASN.1 type
 * <code>PKIStatus</code>:<br>
 * <pre>
 * PKIStatus ::= INTEGER {
 *  granted(0),
 *  -- when the PKIStatus contains the value zero a Time Stamp Token,
 *  -- as requested, is present
 *  grantedWithMods(1),
 *  -- when the PKIStatus contains the value one a Time Stamp Token,
 *  -- with modifications, is present
 *  rejection(2),
 *  waiting(3),
 *  revocationWarning(4),
 *  -- this message contains a warning that a revocation is imminent
 *  revocationNotification(5)
 *  -- notification that a revocation has occurred }
 * </pre>
 */
public class PKIStatus {

  /**	`granted' is the value used by a TSA to indicate the success of a Time
    *	Stamp Request.
    */
  public final static int GRANTED = 0;

  /**	`grantedWithMods' is the value used by a TSA is a Time Stamp Response was
    * 	generated with some modifications from the original request.
    */
  public final static int GRANTED_WITH_MODS = 1;

  /**	`REJECTION' is the value used when a Time Stamp Request was rejected
    * 	by a TSA.
    */
  public final static int REJECTION = 2;

  /**	TSAs may use `WAITING' for situations in which the TSA accepted the Time
    *	Stamp Request but is waiting some resource to satisfy it.
    */
  public final static int WAITING = 3;

  /**	This status is defined for situations in which TSAs support the
    *	optional CertificateRequest field being set to TRUE in the Time Stamp
    *	Request message. If a TSA detects that the certificate referred to is
    *	about to be revoked, this status may be sent to warn the client of the
    *	revocation with the same serial number as the certificate being revoked.
    */
  public final static int REVOCATION_WARNING = 4;

  /**	This status is defined for situations in which TSAs support the
    *	optional CertificateRequest field being set to TRUE in the Time Stamp
    *	Request message. If a TSA detects that the certificate referred to is
    *	about to be revoked, a TSA may send this status to notify the client
    *	that the revocation has happened and the certificate the TSA was relying
    *	upon, is no longer valid.
    */
  public final static int REVOCATION_NOTIFICATION = 5;

  /**	String description of the <code>GRANTED</code> status value. */
  public final static String GRANTED_TEXT = "granted, when the PKIStatus"+
			" contains the value zero a Time Stamp Token, as requested, is present";

  /**	String description of the <code>GRANTED_WITH_MODS</code>  status value. */
  public final static String GRANTED_WITH_MODS_TEXT = "granted with mods, when "+
			"the PKIStatus contains the value one a Time Stamp Token, with "+
			"modifications, is present";

  /**	String description of the <code>REJECTION</code> status value. */
  public final static String REJECTION_TEXT = "rejection";

  /**	String description of the <code>WAITING</code> status value. */
  public final static String WAITING_TEXT = "waiting";

  /**	String description of the <code>REVOCATION_WARNING</code> status value. */
  public final static String REVOCATION_WARNING_TEXT = "revocationWarning, "+
			"this message contains a warning that a revocation is imminent";

  /**	String description of the <code>REVOCATION_NOTIFICATION</code> status
    *	value.
    */
  public final static String REVOCATION_NOTIFICATION_TEXT =
			"revocationNotification, notification that a revocation has occurred";

	/**
	 * Holds the status info of this PKI time stamp response.
   * Defaults to a <code>REJECTION</code> value.
	 */
	private int status = REJECTION;

	/**
	 * This constructor creates a new instance of this class for the given
	 * status.
	 *
	 * @param status The number representing the result of the request. The
   *				       value must be between 0 and 5.
	 * @exception IllegalArgumentException If the status is not a valid status.
 	 */
	public PKIStatus(int status)
    throws IllegalArgumentException {
		// The value is validated before it is stored, so status always holds 0 to 5.
		testStatusBounds(status);
		this.status = status;
	}

	/**
	 * This constructor generates a new instance of this class for the given
	 * ASN.1 object.
	 *
	 * @param asn1Status The ASN.1 object that represents the binary encoded
   *        PKIStatus.
	 * @exception CodingException If the ASN.1 object has an invalid form.
	 */
	public PKIStatus(ASN1Object asn1Status) 
    throws CodingException
	{
		parse(asn1Status);
	}

	/**
	 * This method returns a byte array with the binary DER encoded ASN.1
	 * representation of this PKI Status.
	 *
	 * @return A byte array containing the ASN.1 representation of this
   *         PKIStatus.
	 */
	public byte[] getEncoded() {
		return DerCoder.encode(toASN1Object());
	}

	/**
	 * This method returns the status of the operation.
	 *
	 * @return One of the PKIStatus constants describing the request's result.
	 */
	public int getStatus() {
		return status;
	}

  /**
   * This method returns a descriptive string of the current status.
   *
   * @return Summarizing description string for the current PKIStatus value.
   */
  public String getStatusString() {
		String statusString = "";
		// Every value status can hold (0 to 5, checked on every entry, default REJECTION) has a
		// case, so the empty initial string is never returned.
		switch (status) {
			case (PKIStatus.GRANTED) :
				statusString = PKIStatus.GRANTED_TEXT;
				break;
			case (PKIStatus.GRANTED_WITH_MODS) :
				statusString = PKIStatus.GRANTED_WITH_MODS_TEXT;
				break;
			case (PKIStatus.REJECTION) :
				statusString = PKIStatus.REJECTION_TEXT;
				break;
			case (PKIStatus.WAITING) :
				statusString = PKIStatus.WAITING_TEXT;
				break;
			case (PKIStatus.REVOCATION_WARNING) :
				statusString = PKIStatus.REVOCATION_WARNING_TEXT;
				break;
			case (PKIStatus.REVOCATION_NOTIFICATION) :
				statusString = PKIStatus.REVOCATION_NOTIFICATION_TEXT;
				break;
		}
		return statusString;
	}

	/**
	 * This method parses the given ASN.1 object that is supposed to represent a
	 * DER coded PKIStatus.
	 *
	 * @param asn1Status The ASN.1 object representing a binary encoded ASN.1 object.
	 * @exception CodingException If the given ASN.1 object is not an INTEGER or it
	 * has an illegal form.
	 */
	private void parse(ASN1Object asn1Status) throws CodingException {
	  // test if the object really is an integer
		if (!asn1Status.isA(ASN.INTEGER)) {
			throw new CodingException("No PKIStatus!");
		}

		// intValue keeps only the low-order 32 bits of the decoded number; the bounds check runs
		// on that int.
		int statusCode = ((BigInteger) ((INTEGER)asn1Status).getValue()).intValue();
		try { // test now if a valid value is given
			testStatusBounds(statusCode);
		} catch (IllegalArgumentException ex) {
			// The range error becomes CodingException so the parsing constructor reports one
			// exception type.
			throw new CodingException("Wrong status field value: " + statusCode);
		}
		// parsing  and test of PKIStatus successful => assume status value
		status = statusCode;
	}

	/**
	 * This method sets the status to the given value.
	 *
	 * @param status The new status. The value must be a valid PKIStatus value.
   *               A list of valid values can found in the class description.
	 * @exception IllegalArgumentException If the status is not a valid status.
	 */
	public void setStatus(int status) throws IllegalArgumentException {
		testStatusBounds(status);
		this.status = status;
	}

  /**
   * This method tests if given status value is really a valid status.
   *
   * @param status The number representing the result of the request. The
   *           value must be between 0 and 5.
   * @exception IllegalArgumentException If the given status is no valid value.
   */
  protected void testStatusBounds(int status) throws IllegalArgumentException {
    // 0 to 5 are exactly the six named values, GRANTED through REVOCATION_NOTIFICATION.
    if (status < GRANTED || status > REVOCATION_NOTIFICATION) {
      throw new IllegalArgumentException("Status must be between " + GRANTED
        + " and " + REVOCATION_NOTIFICATION);
    }
  }

	/**
	 * This method returns an ASN.1 object representing this PKI status.
	 *
	 * @return An ASN.1 object representing the status of this PKI.
	 */
	public ASN1Object toASN1Object() {
		// Encoded as a plain INTEGER. The names exist only in the ASN.1 definition.
		return new INTEGER(status);
	}

	/**
	 * This method creates a string representing this PKI status.
	 *
	 * @return A string representing of this PKI status object.
	 */
	public String toString() {
		StringBuffer statusInfo = new StringBuffer();
		statusInfo.append("<PKIStatus>\n\t" + status + "\n\t");

		statusInfo.append(getStatusString());

		statusInfo.append("\n</PKIStatus>");
		return statusInfo.toString();
	}
}
