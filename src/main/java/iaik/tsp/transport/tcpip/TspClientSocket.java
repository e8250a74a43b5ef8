package iaik.tsp.transport.tcpip;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;

import java.io.IOException;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class represents an client connection to a Timestamp Server (TSA).
 * It implements the tcp/ip protocol to be used to send a request and receive the 
 * response. The request sent must be an RFC 2510 time-stamp request (imported
 * from package <code>iaik.tsp</code>). The response received will be an RFC 
 * 2510 time-stamp response (imported from package <code>iaik.tsp</code>), or 
 * a Non-RFC 2510 error message response. 
 * To create an instance of this class, either supply the host, the port and
 * a read timeout, or a <code>Proxy</code>. The connection is closed after a
 * request has been sent and its response has been received.
 * <br><br>
 * The following code snippet shows how to send a Time-Stamp Request to a TSA via
 * the tcp/ip protocol:
 * <pre>
 *  TspClientSocket client = new TspClientSocket("localhost", TspTcpIpConstants.DEFAULT_SERVER_PORT, timeout);
 *
 *  // create an RFC 2510 Time-Stamp Request
 *  TimeStampReq tSReq = new TimeStampReq();
 *  ...
 *
 *  TspTcpIpResponse rsp = client.sendRequest(tSReq);
 *  
 *  // if error response
 *  if (rsp.isErrorResponse()) {
 *    // TSA returns Non-RFC2510 Response!!!
 *    // get Non-RFC2510 error message
 *    String msg = rsp.getErrorMsg();
 *    // handle error
 *    ... 
 *  } else {
 *    // if RFC 2510 response
 *    TimeStampResp tSRsp = rsp.getTimeStampResp();
 *    // handle response
 *    ...
 *  }
 * </pre>
 */
public class TspClientSocket extends Socket {
  
  /**
   * The super constructor connects; the timeout, in milliseconds with 0 meaning none, then bounds
   * each read of the response.
   */
  public TspClientSocket(String host, int port, int timeout) throws UnknownHostException, IOException {
    super(host, port);
    setSoTimeout(timeout);
  }
  
  /**
   * Leaves the socket unconnected and without a timeout. The caller must connect it before
   * sendRequest, or getOutputStream throws.
   */
  public TspClientSocket(Proxy proxy) {
    super(proxy);
  }
  
  /**
   * The protocol closes both socket streams after the response, which closes this socket, so only
   * one request per instance.
   */
  public TspTcpIpResponse sendRequest(TimeStampReq tsReq) 
  throws IOException, TspTcpIpFormatException, CodingException {
    return new TspTcpIpProtocol().sendRequest(tsReq, getOutputStream(), getInputStream());
  }
  
}
