/*
 * Builds a SHA-256 time-stamp request for the file named by the first argument, with a random
 * 64-bit nonce and certReq set. It sends the request over HTTP, TLS or plain TCP, chosen by the
 * URL scheme. Each transport gives back a response object that yields the parsed TimeStampResp and
 * an error flag, so the checks after the transport branch are shared by all three. The process
 * ends with exit code 1 for bad usage, 2 for a transport error, 3 when no token was granted and 4
 * when the token's imprint or nonce differs from the request's.
 */
package example;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.ssl.SSLContext;
import iaik.tsp.MessageImprint;
import iaik.tsp.PKIStatus;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.TimeStampToken;
import iaik.tsp.transport.http.TspHttpClient;
import iaik.tsp.transport.http.TspHttpResponse;
import iaik.tsp.transport.ssl.TspSSLClientSocket;
import iaik.tsp.transport.tcpip.TspClientSocket;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.TrustManagerFactory;

/**
 * Time-stamps a file: hashes it, sends a request with a nonce and certReq to a TSA, prints the
 * response, checks its imprint and nonce against the request and verifies the token.
 * <p>
 * Usage: {@code TimeStampExample file url [trustStore trustStorePassword]}, where url is
 * http://host:port/path, tcp://host:port or ssl://host:port (the last with a PKCS12 trust store).
 */
public class TimeStampExample {

  public static void main(String[] args) throws Exception {
    // Only two or four arguments are accepted. The trust store pair is read only on the ssl
    // branch, so an ssl URL needs the four-argument form.
    if (args.length != 2 && args.length != 4) {
      System.err.println("Usage: TimeStampExample file url [trustStore trustStorePassword]");
      System.exit(1);
    }
    // The whole file is read into memory and hashed. The same imprint object is kept so it can be
    // compared with the token's imprint later.
    MessageImprint imprint = new MessageImprint(AlgorithmID.sha256,
        MessageImprint.calculateHash(Files.readAllBytes(Paths.get(args[0])), AlgorithmID.sha256));
    TimeStampReq request = new TimeStampReq();
    request.setMessageImprint(imprint);
    // The 64 random bits give a non-negative nonce from 0 to 2^64-1. The token must echo it, which
    // is how the check after parsing ties the response to this request.
    request.setNonce(new BigInteger(64, new SecureRandom()));
    request.setCertReq(true);

    URI uri = new URI(args[1]);
    TimeStampResp response;
    String errorMsg;
    // Any scheme that begins with http, so https as well, goes to the HTTP client. Every other
    // scheme except ssl falls through to the plain socket.
    if (uri.getScheme().startsWith("http")) {
      TspHttpResponse httpResponse = new TspHttpClient(new URL(args[1])).sendRequest(request);
      response = httpResponse.getTimeStampResp();
      errorMsg = httpResponse.isErrorResponse() ? httpResponse.toString() : null;
    } else {
      TspTcpIpResponse tcpResponse;
      if (uri.getScheme().equals("ssl")) {
        // The trust store is always opened as PKCS12 with the password from the fourth argument.
        // Its certificates feed a TLS context with no key managers, and the ssl client socket
        // wraps that context.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
          trustStore.load(in, args[3].toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        tcpResponse = new TspSSLClientSocket(uri.getHost(), uri.getPort(), 10000, new SSLContext(context))
            .sendRequest(request);
      } else {
        tcpResponse = new TspClientSocket(uri.getHost(), uri.getPort(), 10000).sendRequest(request);
      }
      response = tcpResponse.getTimeStampResp();
      errorMsg = tcpResponse.isErrorResponse() ? tcpResponse.toString() : null;
    }
    // On an error response the printed text comes from the transport response, not from response,
    // and nothing further is checked.
    if (errorMsg != null) {
      System.out.println(errorMsg);
      System.exit(2);
    }
    System.out.println(response);

    int status = response.getPKIStatusInfo().getPKIStatus().getStatus();
    TimeStampToken token = response.getTimeStampToken();
    // A granted status without a token is treated like a rejection, since the checks below need
    // the token.
    if ((status != PKIStatus.GRANTED && status != PKIStatus.GRANTED_WITH_MODS) || token == null) {
      System.out.println("Not granted.");
      System.exit(3);
    }
    TSTInfo tstInfo = token.getTSTInfo();
    // Imprint and nonce are compared before the signature check. A token for other data or another
    // request is therefore refused with code 4 even if it would verify.
    if (!imprint.equals(tstInfo.getMessageImprint()) || !request.getNonce().equals(tstInfo.getNonce())) {
      System.out.println("The token's imprint or nonce differs from the request's.");
      System.exit(4);
    }
    // The success message is reached only if this call returns normally.
    token.verifyTimeStampToken();
    System.out.println("Imprint and nonce match the request; the token verifies with the TSA certificate it includes.");
  }
}
