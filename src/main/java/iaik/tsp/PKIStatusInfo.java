package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;

/**
 * This class encapsulates the information needed for the ASN.1 type
 * PKIStatusInfo:
 * <pre>
 * PKIStatusInfo ::= SEQUENCE {
 * status        PKIStatus,
 * statusString  PKIFreeText     OPTIONAL,
 * failInfo      PKIFailureInfo  OPTIONAL  }
 * </pre>
 */
public class PKIStatusInfo {

  /** The PKIStatus of this PKIStatusInfo. */
  private PKIStatus status = null;

  /** The PKI Free Text of this PKIStatusInfo. */
  private PKIFreeText freeText = null;

  /** The PKIFailureInfo of this PKIStatusInfo. */
  private PKIFailureInfo failureInfo = null;

  /**
   * This constructor generates a new instance of this class for the given
   * ASN.1 object.
   *
   * @param asn1StatusInfo The ASN.1 object that represents a binary encoded
   *        PKIStatusInfo.
   * @exception CodingException If the ASN.1 object has an illegal form.
   */
  public PKIStatusInfo(ASN1Object asn1StatusInfo) throws CodingException {
    // After parse, status is set; freeText and failureInfo stay null when they are absent.
    parse(asn1StatusInfo);
  }

  /**
   * This constructor generates a new instance of this class for the given
   * PKIStatus.
   *
   * @param status The PKIStatus of this PKIStatusInfo.
   * @exception NullPointerException If the given status is <code>null</code>.
   */
  public PKIStatusInfo(PKIStatus status) throws NullPointerException {
    // status is the only mandatory field, and toASN1Object and toString dereference it without
    // checking.
    if (status != null) {
      this.status = status;
    }
    else {
      throw new NullPointerException(
        "Arguent \"satus\" must not be null");
    }
  }

  /**
   * This method returns a byte array containing the ASN.1 binary encoded
   * ASN.1 object that represents this PKIStatusInfo.
   *
   * @return A byte array containing a binary encoded representation of
   *         this PKIStatusInfo.
   */
  public byte[] getEncoded() {
    return DerCoder.encode(toASN1Object());
  }

   /**
    * This method returns the PKIFailureInfo of this PKIStatusInfo.
    *
    * @return The PKIFailureInfo of this PKIStatusInfo.
    */
   public PKIFailureInfo getPKIFailureInfo() {
     return failureInfo;
   }

   /**
    * This method returns the PKIFreeText of this PKIStatusInfo.
    *
    * @return The PKIFreeText of this PKIStatusInfo.
    */
   public PKIFreeText getPKIFreeText() {
     return freeText;
   }

  /**
   * This method returns the PKIStatus of this PKIStatusInfo.
   *
   * @return The PKIStatus of this PKIStatusInfo.
   */
  public PKIStatus getPKIStatus() {
    return status;
  }

  /**
   * This method parses the given ASN.1 object that is supposed to represent a
   * DER coded  PKI Status Info.
   *
   * @param asn1StatusInfo The ASN.1 object representing a binary encoded
   *        ASN.1 object.
   * @exception CodingException If the given ASN.1 object is not a SEQUENCE
   *        or it has an illegal form.
   */
  private void parse(ASN1Object asn1StatusInfo) throws CodingException {
    // test if the object really is a sequence
    if (!asn1StatusInfo.isA(ASN.SEQUENCE)) {
      throw new CodingException("No PKIStatusInfo!");
    }

    ConstructedType asn1Sequence = (SEQUENCE) asn1StatusInfo;
    // One mandatory status plus up to two optional fields gives 1 to 3 components.
    int componentCount = asn1Sequence.countComponents();
    // test if there are at least 1 elements in the sequence
    if (componentCount < 1) {
      throw new CodingException("Too few elements.");
    }
    // test if there are no more than 3 elements in the sequence
    if (componentCount > 3) {
      throw new CodingException("Too many elements.");
    }

    // first element should be the PKIStatus
    status = new PKIStatus(asn1Sequence.getComponentAt(0));
    // index is the position of the next unread optional component.
    int index = 1;

    if (index == componentCount) return;

    // try to get the second element - the PKIFreeText
    if (asn1Sequence.getComponentAt(index).isA(ASN.SEQUENCE)) {
      freeText = new PKIFreeText(asn1Sequence.getComponentAt(index));
      index++;

      if (index == componentCount) return;
    }

    // try to get the third element - the PKIFailureInfo
    if (asn1Sequence.getComponentAt(index).isA(ASN.BIT_STRING)) {
      failureInfo = new PKIFailureInfo(asn1Sequence.getComponentAt(index));
      index++;
    }

    // A component left over was not recognised in the expected order, so the encoding is rejected.
    if (!(index == componentCount)) {
      throw new CodingException("No TimeStampReq!");
    }
  }

  /**
   * This method sets the PKIFailureInfo of this PKIStatusInfo to the given
   * new value.
   *
   * @param fail_info The new PKIFailureInfo of this PKIStatusInfo.
   * @exception NullPointerException If the given failure info is
   *         <code>null</code>.
   */
  public void setPKIFailureInfo(PKIFailureInfo fail_info)
    throws NullPointerException
  {
    // The setters reject null, so an optional field, once set, cannot be cleared through them.
    if (fail_info != null) {
      this.failureInfo = fail_info;
    }
    else {
      throw new NullPointerException(
        "Argument \"fail_info\" must not be null");
    }
  }

  /**
   * This method sets the PKIFreeText of this PKIStatusInfo to the given
   * new value.
   *
   * @param status_string The new PKIFreeText of this PKIStatusInfo.
   * @exception NullPointerException If the given argument is
   *         <code>null</code>.
   */
  public void setPKIFreeText(PKIFreeText status_string)
    throws NullPointerException
  {
    if (status_string != null) {
      this.freeText = status_string;
    }
    else {
      throw new NullPointerException(
        "Argument \"status_string\" must not be null");
    }
  }

  /**
   * This method sets the PKIStatus of this PKIStatusInfo to the given
   * new value.
   *
   * @param status The new PKIStatus of this PKIStatusInfo.
   * @exception NullPointerException If the given status is <code>null</code>.
   */
  public void setPKIStatus(PKIStatus status)
    throws NullPointerException
  {
    if (status != null) {
      this.status = status;
    }
    else {
      throw new NullPointerException("Argument \"status\" must not be null");
    }
  }

  /**
   * This method returns this PKIStatusInfo as an ASN.1 object.
   *
   * @return The ASN.1 object representing this PKIStatusInfo.
   */
  public ASN1Object toASN1Object() {
    ConstructedType asn1StatusInfo = new SEQUENCE();
    // Written in the order status, freeText, failureInfo, which is the order parse reads. Null
    // optional fields are omitted.
    asn1StatusInfo.addComponent(this.status.toASN1Object());
    if (this.freeText != null) {
      asn1StatusInfo.addComponent(this.freeText.toASN1Object());
    }
    if (this.failureInfo != null) {
      asn1StatusInfo.addComponent(this.failureInfo.toASN1Object());
    }

    return asn1StatusInfo;
  }

  /**
   * This method returns this PKIStatusInfo as a string.
   *
   * @return This PKIStatusInfo as a string.
   */
  public String toString() {
    StringBuffer statusInfoString = new StringBuffer();
    statusInfoString.append("<PKIStatusInfo>\n");
    statusInfoString.append(this.status.toString() + "\n");
    if (this.freeText != null) {
      statusInfoString.append(this.freeText.toString() + "\n");
    }
    if (this.failureInfo != null) {
      statusInfoString.append(this.failureInfo.toString() + "\n");
    }
    statusInfoString.append("</PKIStatusInfo>");

    return statusInfoString.toString();
  }
}
