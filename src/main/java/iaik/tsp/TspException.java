package iaik.tsp;

/**
 * Base class of the exceptions thrown when processing time-stamp tokens.
 */

public class TspException extends Exception {

  /**
   * Constructs a <code>TspException</code> with <code>null</code> as its error detail.
   */
  public TspException() {
    // Neither constructor takes a cause. Subclasses attach one by overriding getCause in anonymous
    // subclasses.
    super();
  } // TspException

  /**
   * Constructs a <code>TspException</code> with the specified detail message.
   * 
   * @param msg
   *          the detail message
   */
  public TspException(String msg) {
    super(msg);
  } // TspException

}
