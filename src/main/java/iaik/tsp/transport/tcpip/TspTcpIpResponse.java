package iaik.tsp.transport.tcpip;

import iaik.tsp.TimeStampResp;

/**
 * This class is a wrapper for the the TSA (Time-Stamp-Authority) response 
 * for a sent request. In the ideal case, the TSA returns an RFC 2510 response,
 * in this case the response MUST be the TimeStampResp object 
 * ({@link iaik.tsp.TimeStampResp})
 * and this object can be retrieved via the <code>getTimeStampResp()</code> 
 * method. In case the TSA rejects the TimeStampReq, the TSA responds with
 * an Non-RFC 2510 error message response. Use the
 * <code>isErrorResponse()</code> method for determining whether the object 
 * contains an RFC 2510 or a Non-RFC 2510 response. The error message can be
 * obtained from this object via the <code>getErrorMsg()</code> method.
 *
 * @see iaik.tsp.TimeStampResp
 */
public class TspTcpIpResponse {
  
  /**
   * Stays null for error responses.
   */
  private TimeStampResp timeStampResp;
  
  /**
   * Set only by the error constructor; it decides whether timeStampResp or errorMsg holds data.
   */
  private boolean errorResponse = false;
  
  private String errorMsg;
    
  /**
   * Creates a new TspTcpIpResponse wrapper object containing an RFC 2510
   * time-stamp response.
   */
  public TspTcpIpResponse(TimeStampResp timeStampResp) {    
    // The error flag stays false and errorMsg stays null.
    this.timeStampResp = timeStampResp;
  }
  
  /**
   * Creates a new TspTcpIpResponse wrapper object containing a Non-RFC2510
   * error message.
   */
  public TspTcpIpResponse(String errorMsg) {    
    // The message is the response body decoded as ASCII, possibly empty.
    this.errorResponse = true;
    this.errorMsg = errorMsg;
  }
  
  /**
   * Returns the TSA's Non-RFC2510 Error Message.
   * @return Non-RFC2510 Error messages as a string, if the TSA sent a 
   * Non-RFC2510 response.
   */
  public String getErrorMsg() {
    return errorMsg; 
  }
  
  /**
   * Returns the received RFC 2510 time-stamp response. 
   * @return TimeStampResponse of the time-stamp response, returns <code>null</code> if 
   * {@link #isErrorResponse()} is <code>true</code>.
   */
  public TimeStampResp getTimeStampResp() {
    return timeStampResp; 
  }
  
  /**
   * Indicates, whether or not this response contains an Non-RFC2510 error 
   * message.
   * @return <code>true</code>, if there occurred an error, <code>false</code>
   * otherwise.
   */
  public boolean isErrorResponse() {
    return errorResponse;
  }
  
  /**
   * For an error body "rejected" this yields "<ErrorMsgRsp>\nrejected\n</ErrorMsgRsp>". Otherwise
   * the wrapped time-stamp response is printed.
   */
  public String toString() {
    if (errorResponse) {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append("<ErrorMsgRsp>\n");
      
  
      stringBuffer.append(errorMsg);
      stringBuffer.append("\n</ErrorMsgRsp>");
      
      return stringBuffer.toString();
    } else 
      return timeStampResp.toString();
  }
  
}
