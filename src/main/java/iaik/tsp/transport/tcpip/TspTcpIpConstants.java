package iaik.tsp.transport.tcpip;

/**
 * Interface for the tcp/ip protocol selectors (message types).
 * 
 * <table border="1">
 *   <tr>
 *     <th></th>
 *     <th></th>
 *     <th></th>
 *     <th colspan="2">Initiated by</th>
 *   </tr>
 *   <tr>
 *     <th>Type</th>
 *     <th>Value</th>
 *     <th>Status</th>
 *     <th>TSA</th>
 *     <th>Client</th>
 *   </tr>
 *   <tr>
 *     <td>TSA Message</td>
 *     <td>0</td>
 *     <td><a href="iaik.tsp.TimeStampResp">TimeStampResp</a></td>
 *     <td>Yes</td>
 *     <td>Yes</td>
 *   </tr>
 *   <tr>
 *     <td>Poll Response</td>
 *     <td>1</td>
 *     <td>not implemented</td>
 *     <td>Yes</td>
 *     <td>No</td>
 *   </tr>
 *   <tr>
 *     <td>Poll Request</td>
 *     <td>2</td>
 *     <td>not implemented</td>
 *     <td>No</td>
 *     <td>Yes</td>
 *   </tr>
 *   <tr>
 *     <td>Negative Poll Request</td>
 *     <td>3</td>
 *     <td>not implemented</td>
 *     <td>No</td>
 *     <td>Yes</td>
 *   </tr>
 *   <tr>
 *     <td>Partial Message Response</td>
 *     <td>4</td>
 *     <td>not implemented</td>
 *     <td>Yes</td>
 *     <td>Yes</td>
 *   </tr>
 *   <tr>
 *     <td>Final Message Response </td>
 *     <td>5</td>
 *     <td><a href="iaik.tsp.TimeStampResp">TimeStampResp</a></td>
 *     <td>Yes</td>
 *     <td>Yes</td>
 *   </tr>
 *   <tr>
 *     <td>Error Message Response</td>
 *     <td>6</td>
 *     <td>ErrorMsg</td>
 *     <td>Yes</td>
 *     <td>Yes</td>
 *   </tr>
 * </table>
 */
public interface TspTcpIpConstants {

  /**
   * Default port of TSA server.
   */
  public static final int DEFAULT_SERVER_PORT = 318;
  
  /**
   * TSA Message:        Client &lt;-&gt; TSA -- Final Message 
   * Response direction: Client    -&gt;  TSA &middot; Client  &lt;-   TSA -- Final Message 
   */
  public static final byte TSA_MSG = 0;

  /**
   * Poll Response:      Client &lt;-&gt; TSA &middot; Client  &lt;-   TSA-- Final Message 
   * Response direction: Client    -&gt;  TSA -- Final Message 
   */
  public static final byte POLL_RESP = 1;
  
  /**
   * Poll Request:       Client &lt;-&gt; TSA -- Final Message 
   * Response direction: Client    -&gt;  TSA &middot; Client  &lt;-   TSA-- Final Message 
   */
  public static final byte POLL_REQ = 2;
  
  /**
   * Negative Poll Request: Client &lt;-&gt; TSA -- Final Message
   * Response direction:    Client -&gt; TSA &middot; Client  &lt;-   TSA --- Final Message
   */
  public static final byte NEG_POLL_REQ = 3;

  /**
   * Partial Message Response: Client &lt;-&gt; TSA &middot; Client  &lt;-   TSA-- Final Message
   * Response direction:       not allowed
   */
  public static final byte PARTIAL_MSG_RESP = 4;

  /**
   * Final Message Response: Client &lt;-&gt; TSA &middot; Client  &lt;-   TSA-- Final Message
   * Response direction:     not allowed
   */
  public static final byte FINAL_MSG_RESP = 5;

  /**
   * Error Message Response: Client &lt;-&gt; TSA &middot; Client  &lt;-   TSA-- Final Message
   * Response direction:     not allowed
   */
  public static final byte ERROR_MSG_RESP = 6;
  
}
