package iaik.tsp.transport.http;

import iaik.tsp.TimeStampResp;

/**
 * This class is a wrapper for the the TSA (Time-Stamp-Authority) response 
 * for a sent request. In the ideal case, the TSA returns an RFC 2510 response,
 * in this case the response MUST be the TimeStampResp object 
 * ({@link iaik.tsp.TimeStampResp})
 * and this object can be retrieved via the <code>getTimeStampResp()</code> 
 * method. In case the TSA responds with an HTTP error or rejects the 
 * TimeStampReq, the TSA responds with an Non-RFC 2510 error response. Use the
 * <code>isErrorResponse()</code> method for determining whether the object 
 * contains an RFC 2510 or a Non-RFC 2510 response. The Non-RFC 2510 response
 * can either be a HTTP error code with an HTTP error message from the server
 * or a reject message (ErrorMsgRsp). The http error code and the error 
 * message can be obtained from this object via the <code>getHttpCode()</code>
 * and the <code>getErrorMsg()</code> method. In case the TSA returns a 
 * ErrorMsgRsp, the object returned by <code>getHttpCode()</code> is the HTTP
 * ErrorCode (i.e. 200) and the object returned by <code>getErrorMsg()</code>
 * is the ErrorMsgRsp.
 *
 * @see iaik.tsp.TimeStampResp
 */
public class TspHttpResponse {
  
  /**
   * Stays null for error responses.
   */
  private TimeStampResp timeStampResp;
  
  /**
   * Set only by the error constructor; it decides which other fields hold data.
   */
  private boolean errorResponse = false;

  /**
   * Stays 0 for time-stamp responses. For errors it can still be 200 when only the content type
   * did not match.
   */
  private int httpCode;
  
  private String errorMsg;
    
  /**
   * Creates a new TspHttpResponse wrapper object containing a Non-RFC2510
   * response in case there occured an http error.
   */
  public TspHttpResponse(int httpCode, String errorMsg) {
    // in case of error response through stream
    this.errorResponse = true;
    // The message is the raw response body, possibly empty, not an HTTP status text.
    this.httpCode = httpCode;
    this.errorMsg = errorMsg;
  }
  
  /**
   * Constructor for RFC2510 response.
   * @param timeStampResp the TimeStampResp with which this instance is created.
   */
  public TspHttpResponse(TimeStampResp timeStampResp) {    
    // The error flag stays false, httpCode stays 0 and errorMsg stays null.
    this.timeStampResp = timeStampResp;
  }
  
  /**
   * Returns the receive Non-RFC2510 error Message.
   * @return Non-RFC2510 Error messages as a string, if the TSA sent a 
   * Non-RFC2510 response, example 1: "HTTP Error 405: Method Not Allowed",
   * example 2: "&lt;ErrorMsgRsp&gt;...&lt;/ErrorMsgRsp&gt;".
   */
  public String getErrorMsg() {
    return errorMsg; 
  }
  
  /**
   * Returns the HTTP code sent in the server response. This code is only set
   * for Non-RFC2510 error responses; otherwise it is 0. HTTP codes can be,
   * for instance: 
   * <ul>
   * <li> 200: HTTP code was OK</li>
   * <li> other values: HTTP error codes from the TSA</li>
   * </ul>
   * Example for an HTTP Error Code 405 is: 
   * "HTTP Error 405: Method Not Allowed". Additionally to the HTTP error code
   * TSA's can respond with a ErrorMsgRsp (Non-RFC2510 error response encoded
   * as an XML-Document). In this case the <code>httpCode</code> is the HTTP 
   * code for "OK" (200) and the get error message via the 
   * <code>getErrorMsg()</code> method.
   * 
   * @return the HTTP code of the eventually received error message 
   */
  public int getHttpCode() {
    return httpCode;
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
   * message. The Non-RFC2510 error response can also be a ErrorMsgRsp as an
   * XML-Document.
   * @return <code>true</code>, if there occurred an error, <code>false</code>
   * otherwise.
   */
  public boolean isErrorResponse() {
    return errorResponse;
  }
  
  /**
   * For an error with code 405 and body "Method Not Allowed" this yields
   * "<ErrorMsgRsp>\n\tHttpCode: 405\n<Content>\nMethod Not Allowed\n</Content>\n</ErrorMsgRsp>".
   * Otherwise the wrapped time-stamp response is printed.
   */
  public String toString() {
    if (errorResponse) {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append("<ErrorMsgRsp>\n\t");
      
      stringBuffer.append("HttpCode: " + this.httpCode);
  
      stringBuffer.append("\n<Content>\n");
      stringBuffer.append(errorMsg);
      stringBuffer.append("\n</Content>");
      stringBuffer.append("\n</ErrorMsgRsp>");
      
      return stringBuffer.toString();
    } else 
      return timeStampResp.toString();
  }
  
}
