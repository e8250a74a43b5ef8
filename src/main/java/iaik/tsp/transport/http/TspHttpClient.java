package iaik.tsp.transport.http;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class represents a client connection to a Timestamp Server (TSA) and 
 * implements the HTTP protocol to be used to send a request and receive the 
 * response. The request sent must be an RFC 2510 time-stamp request (imported
 * from package <code>iaik.tsp</code>). The response received will be an RFC 
 * 2510 time-stamp response (imported from package <code>iaik.tsp</code>), or 
 * a Non-RFC 2510 HTTP Error response. 
 * To create an instance of this class, either supply a URL, or an
 * <code>HttpUrlConnection</code>. In this case, the instantiated 
 * <code>HttpUrlConnection</code> must be unconnected. The connection is
 * closed after a request has been sent and its response has been received.
 * Mime-type for request:  application/timestamp-query 
 * Mime-type for response: application/timestamp-reply or 
 *                         application/timestamp-response
 * <br><br>
 * The following code snippet shows how to send a Time-Stamp Request to a TSA:
 * <pre>
 *  URL url = new URL("http://localhost/tsp");
 * 
 *  // create HTTP client
 *  TspHttpClient client = new TspHttpClient(url);
 *
 *  // create an RFC 2510 Time-Stamp Request
 *  TimeStampReq tSReq = new TimeStampReq();
 *  ...
 *
 *  TspHttpResponse rsp = client.sendRequest(tSReq);
 *  
 *  // if error response
 *  if (rsp.isErrorResponse()) {
 *    // TSA returns Non-RFC2510 Response!!!
 *    // get Non-RFC2510 error message
 *    int httpEc = rsp.getHttpCode();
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
public class TspHttpClient 
{
  
  /**
   * One connection per client. sendRequest connects, reads and disconnects it, so an instance
   * carries a single request.
   */
  private HttpURLConnection urlConnection;
  
  /**
   * @param urlConnection UrlConnection. This connection must not yet be
   * opened and must not be already connected.
   */
  public TspHttpClient(HttpURLConnection urlConnection) throws IOException {
    if (urlConnection == null)
      throw new NullPointerException(
        "urlConnection must not be null");
    
    // A supplied connection is kept as given, with no output, method or cache settings applied.
    // The caller must enable output and use POST before sendRequest.
    this.urlConnection = urlConnection;
  }
  
  /**
   * @param url URL of the TSA (Timestamp Server). The url must not be null.
   */
  public TspHttpClient(URL url) throws IOException {
    if (url == null)
      throw new NullPointerException(
        "url must not be null");
        
    // The cast throws ClassCastException for URLs whose connection is not an HttpURLConnection.
    this.urlConnection = (HttpURLConnection) url.openConnection();
    // Output must be enabled before connecting, or getOutputStream throws; POST is needed because
    // the request travels as the body.
    this.urlConnection.setDoOutput(true);
    this.urlConnection.setDoInput(true);
    this.urlConnection.setUseCaches(false);
    // setDefaultUseCaches changes the default for connections created later, not just this one.
    this.urlConnection.setDefaultUseCaches(false);
    this.urlConnection.setRequestMethod("POST"); 
  }

  /**
   * This method is used for sending a <code>TimeStampReq</code> to a TSA
   * (Time-Stamp-Authority) and returns the response from the TSA wrapped into
   * a <code>TspHttpResponse</code> object. The response sent by the TSA must
   * be an RFC 2510 response (<code>TimeStampResp</code> from package 
   * <code>iaik.tsp</code>). In case the TSA responds with an Non-RFC2510
   * message, e.g. ErrorMsgRsp, the method will not throw an exception but
   * returns a <code>TspHttpResponse</code> containing the error message.
   * The error message may then be later obtained from the
   * <code>TspHttpResponse</code> object via the <code>getErrorMsg()</code>
   * method.
   * @param tSReq the timestamp request to be sent
   * @return TspHttpResponse containing the response from the TSA.
   * @exception CodingException if the request cannot be encoded or the
   * response cannot be decoded as an RFC 2510 time-stamp response
   */
  public TspHttpResponse sendRequest(TimeStampReq tSReq) 
  throws IOException, CodingException
  {
    // Encoding comes first, so a CodingException leaves the connection unopened.
    byte[] pRequest = tSReq.getEncoded();

    // Request properties must be set before getOutputStream, which opens the connection.
    urlConnection.setRequestProperty("Content-Type", TspHttpConstants.CONTENT_TYPE_REQUEST);
    urlConnection.setRequestProperty("Connection", "close");
        
    OutputStream ostream = urlConnection.getOutputStream();

    ostream.write(pRequest);
    ostream.flush();
    ostream.close();

    InputStream istream = null;
    
    ByteArrayOutputStream baos = 
      new ByteArrayOutputStream();
         
    try {
      // HttpURLConnection throws an IOException from getInputStream for status 400 and above, so
      // the body of such replies is read from the error stream (null when there is none).
      InputStream in = (urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) ?
        urlConnection.getInputStream() : urlConnection.getErrorStream();
      istream = new BufferedInputStream(
        (in != null) ? in : new ByteArrayInputStream(new byte[0]));

      int nBytes=0;
      byte[] data = new byte[1024];
      
      try {
        // Reads to end of stream; an empty body gives an empty array.
        while ((nBytes = istream.read(data)) != -1) {
          baos.write(data, 0, nBytes);
        }
      } catch (EOFException eOF) {
        // some servers just close the connection after they sent the data
      }

      // disconnect from TSA
      this.urlConnection.disconnect();
    } finally{
      if (istream != null)
        try {
          istream.close();
        } catch (IOException ioe) {
          // ignore
        }
    }
      
    byte[] response = baos.toByteArray();

    TspHttpResponse tspHttpResponse;
    
    // error occurred
    if (this.urlConnection.getContentType() == null ||
          (this.urlConnection.getContentType().indexOf(
            TspHttpConstants.CONTENT_TYPE_REPLY) == -1 &&
          this.urlConnection.getContentType().indexOf(
            TspHttpConstants.CONTENT_TYPE_RESPONSE) == -1) ||
          this.urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      // Content types are matched by substring, so parameters such as a charset still match. Only
      // status 200 with either reply type is decoded; anything else, including a missing content
      // type, becomes an error carrying the body as ASCII text.
      tspHttpResponse = new TspHttpResponse(
        this.urlConnection.getResponseCode(),
        Util.toASCIIString(response));  
    } else {
      // RFC2510 Response
      tspHttpResponse = new TspHttpResponse(
        new TimeStampResp(response));
    }
    
    return tspHttpResponse;
  }
  
}
