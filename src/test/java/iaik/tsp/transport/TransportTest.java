/*
 * Sends time-stamp requests to one StandInTsa over HTTP, raw TCP and TLS, each started on a port
 * the system picks, and checks that the token in the reply matches the request and verifies. The
 * TSA writes its TLS trust store into the shared temporary folder, which sendOverTls loads. Two
 * tests use local substitutes, an HttpServer answering with plain text and in-memory streams
 * feeding fixed bytes to TspTcpIpProtocol, to check how error replies and malformed TCP frames are
 * reported.
 */
package iaik.tsp.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.ssl.SSLContext;
import iaik.tsp.MessageImprint;
import iaik.tsp.PKIFailureInfo;
import iaik.tsp.PKIStatus;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.transport.http.TspHttpClient;
import iaik.tsp.transport.http.TspHttpResponse;
import iaik.tsp.transport.ssl.TspSSLClientSocket;
import iaik.tsp.transport.tcpip.TspClientSocket;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpProtocol;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandInTsa;

/** Jobs 2, 3 and 4: send requests over HTTP, TCP and TLS to the stand-in TSA. */
public class TransportTest {

  static StandInTsa tsa;
  static File folder;
  static int httpPort, tcpPort, tlsPort;

  @BeforeClass
  public static void startTsa() throws Exception {
    folder = Files.createTempDirectory("tsa").toFile();
    tsa = new StandInTsa(folder);
    // Port 0 asks for any free port; the start methods return the port actually bound.
    httpPort = tsa.startHttp(0);
    tcpPort = tsa.startTcp(0);
    tlsPort = tsa.startTls(0);
  }

  @AfterClass
  public static void stopTsa() throws Exception {
    tsa.close();
  }

  static TimeStampReq request(AlgorithmID hash) throws Exception {
    TimeStampReq request = new TimeStampReq();
    request.setMessageImprint(new MessageImprint(hash, MessageImprint.calculateHash("data".getBytes(), hash)));
    request.setNonce(BigInteger.valueOf(815));
    request.setCertReq(true);
    return request;
  }

  /**
   * Checks that imprint and nonce echo the request, then verifies with the certificates the token
   * carries, which certReq true asks for.
   */
  static void assertGrantedAndVerified(TimeStampReq request, TimeStampResp response) throws Exception {
    assertEquals(PKIStatus.GRANTED, response.getPKIStatusInfo().getPKIStatus().getStatus());
    TSTInfo tstInfo = response.getTimeStampToken().getTSTInfo();
    assertEquals(request.getMessageImprint(), tstInfo.getMessageImprint());
    assertEquals(request.getNonce(), tstInfo.getNonce());
    response.getTimeStampToken().verifyTimeStampToken();
  }

  @Test
  public void sendOverHttp() throws Exception {
    TimeStampReq request = request(AlgorithmID.sha256);
    TspHttpResponse response = new TspHttpClient(new URL("http://localhost:" + httpPort + "/")).sendRequest(request);
    assertFalse(response.isErrorResponse());
    assertGrantedAndVerified(request, response.getTimeStampResp());
  }

  @Test
  public void sendOverTcp() throws Exception {
    TimeStampReq request = request(AlgorithmID.sha256);
    TspTcpIpResponse response = new TspClientSocket("localhost", tcpPort, 10000).sendRequest(request);
    assertFalse(response.isErrorResponse());
    assertGrantedAndVerified(request, response.getTimeStampResp());
  }

  @Test
  public void sendOverTls() throws Exception {
    KeyStore trustStore = KeyStore.getInstance("PKCS12");
    // The TSA wrote this store into folder, protected by TRUST_STORE_PASSWORD.
    try (FileInputStream in = new FileInputStream(new File(folder, "truststore.p12"))) {
      trustStore.load(in, StandInTsa.TRUST_STORE_PASSWORD.toCharArray());
    }
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trustStore);
    javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
    // No key managers, so the client presents no certificate; the trust managers accept the TSA's
    // server certificate from the store.
    context.init(null, tmf.getTrustManagers(), null);

    TimeStampReq request = request(AlgorithmID.sha256);
    // The JSSE context is wrapped in the library's SSLContext, the type TspSSLClientSocket takes.
    TspTcpIpResponse response = new TspSSLClientSocket("localhost", tlsPort, 10000, new SSLContext(context)).sendRequest(request);
    assertFalse(response.isErrorResponse());
    assertGrantedAndVerified(request, response.getTimeStampResp());
  }

  @Test
  public void rejectionOverTcp() throws Exception {
    // A SHA-1 request is refused with badAlg over TCP too, so rejections arrive as ordinary
    // responses, not transport errors.
    TimeStampResp response = new TspClientSocket("localhost", tcpPort, 10000).sendRequest(request(AlgorithmID.sha1)).getTimeStampResp();
    assertEquals(PKIStatus.REJECTION, response.getPKIStatusInfo().getPKIStatus().getStatus());
    assertEquals(PKIFailureInfo.BAD_ALG, response.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo());
    assertTrue(response.getPKIStatusInfo().getPKIFreeText().getSize() > 0);
  }

  @Test
  public void httpReplyOfAnotherType() throws Exception {
    // A one-element array lets the handler lambda read the status the loop sets, since captured
    // locals must be effectively final.
    int[] status = new int[1];
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = "no time-stamp here".getBytes();
      exchange.getResponseHeaders().set("Content-Type", "text/plain");
      // A positive length sends Content-Length, not chunked encoding.
      exchange.sendResponseHeaders(status[0], body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      for (int code : new int[] { 200, 500 }) { // other content type; an HTTP error status
        status[0] = code;
        TspHttpResponse response = new TspHttpClient(new URL("http://localhost:" + server.getAddress().getPort() + "/"))
            .sendRequest(request(AlgorithmID.sha256));
        // Both a 200 of another content type and a 500 count as error responses; the HTTP code is
        // kept and the body becomes the message.
        assertTrue(response.isErrorResponse());
        assertEquals(code, response.getHttpCode());
        assertEquals("no time-stamp here", response.getErrorMsg());
      }
    } finally {
      // stop(0) closes at once, also after a failed assertion.
      server.stop(0);
    }
  }

  static TspTcpIpResponse tcpReply(String hexReply) throws Exception {
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    TimeStampReq request = request(AlgorithmID.sha256);
    // No socket: the request is written to a byte buffer and the reply read from fixed bytes.
    TspTcpIpResponse response = new TspTcpIpProtocol().sendRequest(request, sent, new ByteArrayInputStream(Hex.decode(hexReply)));
    // length including the selector, tsaMsg '00', the request
    assertEquals(String.format("%08x00", request.getEncoded().length + 1) + Hex.toHexString(request.getEncoded()),
        Hex.toHexString(sent.toByteArray()));
    return response;
  }

  @Test
  public void tcpMessageFormats() throws Exception {
    // A reply marked as an error carries text; it is reported as an error response with that text.
    TspTcpIpResponse error = tcpReply("0000000506" + Hex.toHexString("busy".getBytes()));
    assertTrue(error.isErrorResponse());
    assertEquals("busy", error.getErrorMsg());
    // Each must fail as a format error, not as an I/O error or a misread message.
    for (String wrong : new String[] { "0000000104", "0000000005" }) { // partialMsgRep; length 0
      try {
        tcpReply(wrong);
        fail(wrong);
      } catch (TspTcpIpFormatException expected) {
      }
    }
  }
}
