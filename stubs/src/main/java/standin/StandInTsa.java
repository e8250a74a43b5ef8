// Stand-in time-stamp authority (TSA): no real TSA can be reached here, so this one serves the
// library's transports on loopback. It is not part of the library. Each reply is computed from the
// request by Bouncy Castle's TSP response generator.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpServer;

/**
 * A TSA on loopback: HTTP (POST application/timestamp-query), the RFC 3161 TCP protocol, and
 * that protocol over TLS. It accepts SHA-256 and longer SHA-2 imprints and includes its
 * certificate only when the request asks for it; a request it can't read, or with another
 * imprint, gets a rejection.
 * <p>
 * Usage: {@code StandInTsa httpPort tcpPort tlsPort folder}; it writes its certificate
 * (tsa.pem) and a trust store for its TLS certificate (truststore.p12, password "changeit") into
 * the folder.
 */
public class StandInTsa implements Closeable {

  /** The policy of the tokens. */
  public static final String POLICY = "2.999.1";
  /** The password of the trust store. */
  public static final String TRUST_STORE_PASSWORD = "changeit";

  private final KeyPair tsaKeys;
  private final X509Certificate tsaCertificate;
  private final SSLContext tlsContext;
  private final TimeStampTokenGenerator tokenGenerator;
  private final AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());
  private final List<Closeable> servers = new ArrayList<Closeable>();

  /**
   * Makes the keys and certificates, and writes tsa.pem and truststore.p12 into the folder.
   */
  public StandInTsa(File folder) throws Exception {
    KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
    keyGen.initialize(2048);
    tsaKeys = keyGen.generateKeyPair();
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    tsaCertificate = certificate(tsaKeys, "CN=Stand-in TSA",
        new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()),
        new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature).getEncoded()),
        new Extension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(tsaKeys.getPublic()).getEncoded()));

    KeyPair tlsKeys = keyGen.generateKeyPair();
    X509Certificate tlsCertificate = certificate(tlsKeys, "CN=localhost",
        new Extension(Extension.subjectAlternativeName, false,
            new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")).getEncoded()));
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry("tls", tlsKeys.getPrivate(), TRUST_STORE_PASSWORD.toCharArray(), new Certificate[] { tlsCertificate });
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, TRUST_STORE_PASSWORD.toCharArray());
    tlsContext = SSLContext.getInstance("TLS");
    tlsContext.init(kmf.getKeyManagers(), null, null);

    tokenGenerator = new TimeStampTokenGenerator(
        new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKeys.getPrivate(), tsaCertificate),
        new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(TSPAlgorithms.SHA256)),
        new ASN1ObjectIdentifier(POLICY));
    // The token carries only this self-signed certificate, with no issuer chain, so a verifier
    // must trust it directly, as tsa.pem allows.
    tokenGenerator.addCertificates(new JcaCertStore(Arrays.asList(tsaCertificate)));
    tokenGenerator.setAccuracySeconds(1);
    tokenGenerator.setTSA(new GeneralName(X500Name.getInstance(tsaCertificate.getSubjectX500Principal().getEncoded())));

    folder.mkdirs();
    try (OutputStream out = new FileOutputStream(new File(folder, "tsa.pem"))) {
      out.write(("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' })
          .encodeToString(tsaCertificate.getEncoded()) + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
    }
    KeyStore trustStore = KeyStore.getInstance("PKCS12");
    trustStore.load(null, null);
    trustStore.setCertificateEntry("localhost", tlsCertificate);
    try (OutputStream out = new FileOutputStream(new File(folder, "truststore.p12"))) {
      trustStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
    }
  }

  /** Makes a self-signed certificate, valid from an hour ago for a year, with the given extensions. */
  public static X509Certificate certificate(KeyPair keys, String subject, Extension... extensions) throws Exception {
    X500Name name = new X500Name(subject);
    long now = System.currentTimeMillis();
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
        new Date(now - 3600000L), new Date(now + 365 * 86400000L), name, keys.getPublic());
    for (Extension extension : extensions) {
      builder.addExtension(extension);
    }
    return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
  }

  public X509Certificate getCertificate() {
    return tsaCertificate;
  }

  /** Computes the reply to an encoded TimeStampReq. */
  public synchronized byte[] respond(byte[] request) throws Exception {
    // a new response generator each time: it keeps the failure info of earlier replies
    TimeStampResponseGenerator generator = new TimeStampResponseGenerator(tokenGenerator,
        new HashSet<ASN1ObjectIdentifier>(Arrays.asList(TSPAlgorithms.SHA256, TSPAlgorithms.SHA384, TSPAlgorithms.SHA512)));
    TimeStampRequest timeStampRequest;
    try {
      timeStampRequest = new TimeStampRequest(request);
    } catch (IOException | RuntimeException ex) {
      return generator.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
          "Can't read the request").getEncoded();
    }
    return generator.generate(timeStampRequest, BigInteger.valueOf(serialNumber.incrementAndGet()), new Date()).getEncoded();
  }

  /** Serves HTTP on the given loopback port (0 for a free one) and returns the port. */
  public int startHttp(int port) throws IOException {
    // Bound to the loopback address only, so just clients on this machine can reach this TSA, as
    // with the TCP and TLS sockets.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      byte[] body;
      int status = 200;
      if (!"POST".equals(exchange.getRequestMethod())) {
        status = 405;
        body = "Method Not Allowed".getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
      } else {
        try {
          body = respond(readAll(exchange.getRequestBody()));
        } catch (Exception ex) {
          throw new IOException(ex);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
      }
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    servers.add(() -> server.stop(0));
    return server.getAddress().getPort();
  }

  /** Serves the RFC 3161 TCP protocol on the given loopback port (0 for a free one) and returns the port. */
  public int startTcp(int port) throws IOException {
    return serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
  }

  /** Serves the RFC 3161 TCP protocol over TLS on the given loopback port (0 for a free one) and returns the port. */
  public int startTls(int port) throws IOException {
    return serve(tlsContext.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress()));
  }

  private int serve(final ServerSocket serverSocket) {
    servers.add(serverSocket);
    Thread thread = new Thread(() -> {
      while (!serverSocket.isClosed()) {
        // Connections are accepted one after another on this single thread; each carries one
        // request and one reply, and try-with-resources closes it afterwards.
        try (Socket socket = serverSocket.accept()) {
          DataInputStream in = new DataInputStream(socket.getInputStream());
          DataOutputStream out = new DataOutputStream(socket.getOutputStream());
          int length = in.readInt();
          // A length of zero or less gets no reply at all; the loop moves on and the connection is
          // closed.
          if (length < 1) {
            continue;
          }
          byte selector = in.readByte();
          byte[] message = new byte[length - 1];
          in.readFully(message);
          // tsaMsg (0) gets a finalMsgRep (5); any other message an errorMsgRep (6)
          byte[] reply = selector == 0 ? respond(message)
              : ("Message type " + selector + " is not supported").getBytes(StandardCharsets.US_ASCII);
          out.writeInt(reply.length + 1);
          out.writeByte(selector == 0 ? 5 : 6);
          out.write(reply);
          out.flush();
        } catch (Exception ex) {
          if (!serverSocket.isClosed()) {
            System.err.println("Stand-in TSA: " + ex);
          }
        }
      }
    });
    // Daemon, so this loop does not keep the JVM alive on its own; main waits for ever for that
    // reason.
    thread.setDaemon(true);
    thread.start();
    return serverSocket.getLocalPort();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) != -1;) {
      bytes.write(buf, 0, n);
    }
    return bytes.toByteArray();
  }

  public void close() throws IOException {
    for (Closeable server : servers) {
      server.close();
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("Usage: StandInTsa httpPort tcpPort tlsPort folder");
      System.exit(1);
    }
    StandInTsa tsa = new StandInTsa(new File(args[3]));
    System.out.println("Stand-in TSA: http://localhost:" + tsa.startHttp(Integer.parseInt(args[0])) + "/"
        + ", tcp://localhost:" + tsa.startTcp(Integer.parseInt(args[1]))
        + ", ssl://localhost:" + tsa.startTls(Integer.parseInt(args[2]))
        + "; certificate and trust store in " + args[3]);
    Thread.currentThread().join();
  }
}
