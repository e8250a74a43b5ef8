package iaik.tsp.transport.ssl;

import iaik.asn1.CodingException;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;
import iaik.tsp.TimeStampReq;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpProtocol;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class represents an SSL client connection to a Timestamp Server (TSA).
 * It implements the tcp/ip protocol to be used to send a request and receive the 
 * response. The request sent must be an RFC 2510 time-stamp request (imported
 * from package <code>iaik.tsp</code>). The response received will be an RFC 
 * 2510 time-stamp response (imported from package <code>iaik.tsp</code>), or 
 * a Non-RFC 2510 error message response. 
 * To create an instance of this class, supply the host, the port, a read
 * timeout and an <code>SSLContext</code>, optionally together with an
 * underlying <code>Socket</code>. The connection is closed after a request
 * has been sent and its response has been received.
 * <br><br>
 * The following code snippet shows how to send a Time-Stamp Request to a TSA via
 * the tcp/ip protocol:
 * <pre>
 *  TspSSLClientSocket client = new TspSSLClientSocket("localhost", TspTcpIpConstants.DEFAULT_SERVER_PORT, timeout, new SSLContextImpl());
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
public class TspSSLClientSocket extends SSLSocket {
  
  /**
   * The timeout, in milliseconds, is set after the super constructor connects. It governs later
   * reads, not the connect itself.
   */
  public TspSSLClientSocket(String host, int port, int timeout, SSLContext sSLContext) throws UnknownHostException, IOException {    
    super(host, port, sSLContext);
    setSoTimeout(timeout);
  }
  
  /**
   * Layers SSL over an already created socket; the timeout is then set on this SSL socket.
   */
  public TspSSLClientSocket(Socket underlyingSocket, String host, int port, int timeout, SSLContext sSLContext) throws UnknownHostException, IOException {    
    super(underlyingSocket, sSLContext, host, port);
    setSoTimeout(timeout);
  }
  
  /**
   * Each call uses a fresh protocol instance, which closes both streams once the response is read,
   * so a socket carries one request.
   */
  public TspTcpIpResponse sendRequest(TimeStampReq tsReq) 
  throws IOException, TspTcpIpFormatException, CodingException {
    return new TspTcpIpProtocol().sendRequest(tsReq, getOutputStream(), getInputStream());
  }
  
}
