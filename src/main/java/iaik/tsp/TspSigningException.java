package iaik.tsp;

/**
 * This Exception is thrown when an error is detected during signing of the TimeStampToken.
 */

public class TspSigningException extends TspException {

  /**
   * Constructs a <code>TspSigningException</code> with <code>null</code> as its error detail.
   */
  public TspSigningException() {
    // Thrown for missing signing parameters, attribute or identifier construction errors, and
    // unavailable algorithms during signing.
    super();
  } // TspSigningException

  /**
   * Constructs a <code>TspSigningException</code> with the specified detail message.
   * 
   * @param msg
   *          the detail message
   */
  public TspSigningException(String msg) {
    super(msg);
  } // TspSigningException

}
