package iaik.tsp;

/**
 * This Exception is thrown when an error is detected during verification of the TimeStampToken.
 */

public class TspVerificationException extends TspException {

  /**
   * Constructs a <code>TspVerificationException</code> with <code>null</code> as its error detail.
   */
  public TspVerificationException() {
    // Thrown for signature failures, certificate conversion errors and unsuitable key usage of the
    // TSA certificate.
    super();
  } // TspVerificationException

  /**
   * Constructs a <code>TspVerificationException</code> with the specified detail message.
   * 
   * @param msg
   *          the detail message
   */
  public TspVerificationException(String msg) {
    super(msg);
  } // TspVerificationException

}
