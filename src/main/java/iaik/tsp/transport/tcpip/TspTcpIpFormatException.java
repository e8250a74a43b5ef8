package iaik.tsp.transport.tcpip;

/**
 * Exception thrown if a tcp/ip specific format error has occurred.
 */
public class TspTcpIpFormatException extends Exception {

  public TspTcpIpFormatException() {
    super();
  }
  
  /**
   * The message names the offending length or selector.
   */
  public TspTcpIpFormatException(String msg) {
    super(msg);
  }
  
}
