package iaik.tsp.transport.tcpip;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements the tcp/ip protocol for timestamping.
 */
public class TspTcpIpProtocol 
{      
  
  /**
   * Constructor.
   */
  public TspTcpIpProtocol() {
    
  }
  
  /**
   * Sends the given request as a TSA message and reads the response, which
   * must be a final message or an error message response. Both streams are
   * closed afterwards.
   */
  public TspTcpIpResponse sendRequest(TimeStampReq tsReq, OutputStream os, InputStream is) 
  throws IOException, TspTcpIpFormatException, CodingException {
    
    DataInputStream dis = new DataInputStream(is);
    DataOutputStream dos = new DataOutputStream(os);
    
    // Encoding first means a CodingException leaves nothing written to the stream.
    byte[] sBytes = tsReq.getEncoded();
    
    // send request
    // length including protocol selector (1 byte)
    dos.writeInt(sBytes.length + 1); 
    // protocol selector
    dos.writeByte(TspTcpIpConstants.TSA_MSG);
    // time-stamp request
    dos.write(sBytes); 
    
    // Flushing pushes any buffered request bytes out before blocking on the reply.
    dos.flush();

    // The length counts the selector byte, so 1 means an empty body; values below 1 cannot even
    // hold the selector.
    int responseLength = dis.readInt();
    if (responseLength < 1) {
      throw new TspTcpIpFormatException(
        "Invalid response length: " + responseLength);
    }
  
    TspTcpIpResponse tspTcpIpResponse = null;
    // Only final and error message responses are accepted. Any other selector, including poll
    // responses, fails with the streams left open.
    switch (dis.readByte()) {
      case TspTcpIpConstants.FINAL_MSG_RESP:
        // correct response
        // wait for response
        byte[] response = readBytes(dis, responseLength-1);
        tspTcpIpResponse = new TspTcpIpResponse(
          new TimeStampResp(response));
        break;
      case TspTcpIpConstants.ERROR_MSG_RESP:
        // error response
        // wait for response
        byte[] errorResponse = readBytes(dis, responseLength-1);
        tspTcpIpResponse = new TspTcpIpResponse(
          Util.toASCIIString(errorResponse));
        break;
      default:
        throw new TspTcpIpFormatException(
          "Not supported response format");
    }
    
    // close streams
    try {
      // Closing is reached only on success; on exceptions the streams stay open for the caller.
      dis.close();
      dos.close();
    } catch (IOException e) {
      /* ignore */
    }

    return tspTcpIpResponse;
  }

  /**
   * Reads exactly <code>length</code> bytes from the given stream, growing
   * the buffer only as data actually arrives.
   */
  private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
    // The cap stops an advertised length of up to 2^31-1 from allocating up front. For example,
    // length 100000 needs at least 13 reads of up to 8192 bytes.
    int chunkSize = Math.min(length, 8192);
    ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize);
    byte[] buf = new byte[chunkSize];
    int remaining = length;
    while (remaining > 0) {
      int n = dis.read(buf, 0, Math.min(remaining, buf.length));
      // Premature end of stream fails instead of returning a short array.
      if (n == -1) {
        throw new EOFException();
      }
      baos.write(buf, 0, n);
      remaining -= n;
    }
    return baos.toByteArray();
  }
  
}
