/*
 * Issues time-stamp tokens with TimeStampToken and checks them with Bouncy Castle and the openssl
 * ts tool, reads tokens from a StandInTsa, and tests the verifier. makeKeys creates one RSA key
 * pair and tsaCert, used for every token signed here. unsigned() sets certificate, key,
 * certificate list and hash algorithm, then a signTimeStampToken overload signs, and signed()
 * parses the encoding again so checks see what a reader sees. The key-usage check is a static
 * switch on TimeStampToken, so a test that turns it off turns it back on, and reset does so after
 * the class.
 */
package iaik.tsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.asn1.structures.GeneralName;
import iaik.cms.CertificateNotFoundException;
import iaik.cms.attributes.CMSContentType;
import iaik.smime.ess.ESSCertIDv2;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInTsa;

/** Jobs 6, 7 and 8: issue, read and verify tokens. */
public class TimeStampTokenTest {

  /**
   * The same array is hashed into the TSTInfo and written to disk for openssl, so both see the
   * same bytes.
   */
  static final byte[] DATA = "data to be time-stamped".getBytes();
  /** Now, with a fraction of a second that DER writes as ".12". */
  static final Date GEN_TIME = new Date(System.currentTimeMillis() / 1000 * 1000 + 120);
  static KeyPair keys;
  static X509Certificate tsaCert;
  static StandInTsa tsa;

  @BeforeClass
  public static void makeKeys() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keys = generator.generateKeyPair();
    // Timestamping as the critical extended key usage, digitalSignature, and a subject key
    // identifier, so the signer can also be named by that identifier.
    tsaCert = certificate(extendedKeyUsage(true, KeyPurposeId.id_kp_timeStamping), keyUsage(KeyUsage.digitalSignature),
        new Extension(Extension.subjectKeyIdentifier, false,
            new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keys.getPublic()).getEncoded()));
    // Its own certificate differs from tsaCert, which verifyToken then uses as the wrong
    // certificate.
    tsa = new StandInTsa(Files.createTempDirectory("tsa").toFile());
  }

  @AfterClass
  public static void reset() throws Exception {
    // Restores the static setting also when a test failed between turning it off and back on.
    TimeStampToken.setCheckKeyUsage(true);
    tsa.close();
  }

  static X509Certificate certificate(Extension... extensions) throws Exception {
    return StandInTsa.certificate(keys, "CN=Test TSA", extensions);
  }

  static Extension extendedKeyUsage(boolean critical, KeyPurposeId purpose) throws Exception {
    return new Extension(Extension.extendedKeyUsage, critical, new ExtendedKeyUsage(purpose).getEncoded());
  }

  static Extension keyUsage(int usage) throws Exception {
    // Key usage is always critical; only the criticality of the extended key usage varies between
    // tests.
    return new Extension(Extension.keyUsage, true, new KeyUsage(usage).getEncoded());
  }

  static TSTInfo tstInfo() throws Exception {
    return new TSTInfo(new ObjectID("1.2.3.4"), new MessageImprint(AlgorithmID.sha256,
        MessageImprint.calculateHash(DATA, AlgorithmID.sha256)), BigInteger.valueOf(42), GEN_TIME);
  }

  /**
   * The hash algorithm picks the signature digest and, as signingCertificateAttributes shows,
   * which signing-certificate attribute is written.
   */
  static TimeStampToken unsigned(TSTInfo tstInfo, X509Certificate cert, AlgorithmID hash) {
    TimeStampToken token = new TimeStampToken(tstInfo);
    token.setSigningCertificate(cert);
    token.setPrivateKey(keys.getPrivate());
    token.setCertificates(new X509Certificate[] { cert });
    token.setHashAlgorithm(hash);
    return token;
  }

  /** Signs with the defaults, encodes and reads the token back. */
  static TimeStampToken signed(X509Certificate cert, AlgorithmID hash) throws Exception {
    TimeStampToken token = unsigned(tstInfo(), cert, hash);
    token.signTimeStampToken();
    // Returns the parsed encoding, not the signed object, so getters read decoded attributes.
    return new TimeStampToken(token.getEncoded());
  }

  static TimeStampToken bouncyCastleToken(boolean certReq) throws Exception {
    // Goes through a full response from the TSA; with certReq false the token carries no
    // certificates.
    return new TimeStampResp(tsa.respond(TimeStampRespTest.request(AlgorithmID.sha256, certReq).getEncoded())).getTimeStampToken();
  }

  static void assertBouncyCastleValidates(TimeStampToken token) throws Exception {
    // Bouncy Castle's validate throws unless the token validates against tsaCert.
    new org.bouncycastle.tsp.TimeStampToken(new org.bouncycastle.cms.CMSSignedData(token.getEncoded()))
        .validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
  }

  @Test
  public void issueToken() throws Exception {
    TSTInfo tstInfo = tstInfo();
    Accuracy accuracy = new Accuracy();
    accuracy.setSeconds(1);
    accuracy.setMillis(500);
    accuracy.setMicros(7);
    tstInfo.setAccuracy(accuracy);
    tstInfo.setOrdering(true);
    tstInfo.setNonce(BigInteger.valueOf(99));
    tstInfo.setTsa(new GeneralName(DerCoder.decode(new org.bouncycastle.asn1.x509.GeneralName(
        org.bouncycastle.asn1.x509.GeneralName.dNSName, "tsa.example").getEncoded())));
    // SHA-1 here, with the other fields all set, so Bouncy Castle must read every optional field
    // of the TSTInfo.
    TimeStampToken token = unsigned(tstInfo, tsaCert, AlgorithmID.sha1);
    token.signTimeStampToken();
    // Wrapping the token in a granted response also exercises Bouncy Castle's response parser.
    byte[] encoded = new TimeStampResp(new PKIStatusInfo(new PKIStatus(PKIStatus.GRANTED)), token).getEncoded();

    // Bouncy Castle reads the response and validates the token
    TimeStampResponse bc = new TimeStampResponse(encoded);
    assertEquals(PKIStatus.GRANTED, bc.getStatus());
    bc.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
    TimeStampTokenInfo info = bc.getTimeStampToken().getTimeStampInfo();
    // Equality to the millisecond shows the 120 ms fraction came through.
    assertEquals(GEN_TIME, info.getGenTime());
    assertEquals(7, info.getAccuracy().getMicros().intValueExact());
    assertTrue(info.isOrdered());
    assertEquals(BigInteger.valueOf(99), info.getNonce());
    // GeneralName's toString prints the choice number, 2 for dNSName, before the name.
    assertEquals("2: tsa.example", info.getTsa().toString());

    TSTInfo back = new TimeStampResp(encoded).getTimeStampToken().getTSTInfo();
    assertEquals(GEN_TIME, back.getGenTime());
    assertEquals(500, back.getAccuracy().getMillis());
    assertTrue(back.getOrdering());
    assertEquals("2: tsa.example", back.getTsa().toString());
  }

  @Test
  public void openSslVerifiesToken() throws Exception {
    File dir = Files.createTempDirectory("openssl").toFile();
    File tokenFile = new File(dir, "token.der");
    File dataFile = new File(dir, "data");
    File certFile = new File(dir, "tsa.pem");
    Files.write(tokenFile.toPath(), signed(tsaCert, AlgorithmID.sha256).getEncoded());
    Files.write(dataFile.toPath(), DATA);
    // PEM is made by hand; the MIME encoder breaks lines at 76 characters, which PEM readers
    // accept.
    Files.write(certFile.toPath(), ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(tsaCert.getEncoded())
        + "\n-----END CERTIFICATE-----\n").getBytes());
    Process openssl;
    try {
      // -token_in reads a bare token rather than a whole response; merging the error stream puts
      // everything openssl prints into the assertion messages.
      openssl = new ProcessBuilder("openssl", "ts", "-verify", "-token_in", "-in", tokenFile.getPath(), "-data",
          dataFile.getPath(), "-CAfile", certFile.getPath()).redirectErrorStream(true).start();
    } catch (java.io.IOException noOpenSsl) {
      // Without an openssl binary the test is skipped, not failed.
      Assume.assumeNoException(noOpenSsl);
      return;
    }
    String output = new String(org.bouncycastle.util.io.Streams.readAll(openssl.getInputStream()));
    // Both the exit code and the verification line must agree; the output is the failure message.
    assertEquals(output, 0, openssl.waitFor());
    assertTrue(output, output.contains("Verification: OK"));
  }

  @Test
  public void signingCertificateAttributes() throws Exception {
    TimeStampToken sha1 = signed(tsaCert, AlgorithmID.sha1);
    // With SHA-1 only the first-version ESSCertID is written, so getCertID returns it and
    // getCertIDv2 is null.
    assertFalse(sha1.getCertID() instanceof ESSCertIDv2);
    assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(tsaCert.getEncoded()), sha1.getCertID().getCertHash());
    assertNull(sha1.getCertIDv2());

    TimeStampToken sha256 = signed(tsaCert, AlgorithmID.sha256);
    assertTrue(sha256.getCertID() instanceof ESSCertIDv2); // no V1 attribute: the V2 one
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(tsaCert.getEncoded()), sha256.getCertIDv2().getCertHash());
    assertEquals(tsaCert.getSerialNumber(), sha256.getIssuerSerialv2().getSerialNumber());
    assertEquals(tsaCert.getSerialNumber(), sha1.getIssuerSerial().getSerialNumber());

    TimeStampToken both = unsigned(tstInfo(), tsaCert, AlgorithmID.sha256);
    // Asks for the SHA-1 attribute next to the V2 one; getCertID then returns the V1 attribute.
    both.addSha1ESSCertID(true);
    // Null provider and signature algorithm take the defaults; the signer is named by the subject
    // key identifier that tsaCert carries from makeKeys.
    both.signTimeStampToken(null, null, TimeStampToken.SUBJECT_KEY_IDENTIFIER);
    both = new TimeStampToken(both.getEncoded());
    assertFalse(both.getCertID() instanceof ESSCertIDv2);
    assertNotNull(both.getCertIDv2());
    assertEquals(tsaCert, both.getSigningCertificate()); // found by its subject key identifier
    both.verifyTimeStampToken();
    assertBouncyCastleValidates(both);
  }

  @Test
  public void providersAndAttributes() throws Exception {
    // Registers the provider so "BC" can be named for the signature below.
    Security.addProvider(new BouncyCastleProvider());
    TimeStampToken token = unsigned(tstInfo(), tsaCert, AlgorithmID.sha256);
    token.signTimeStampToken("BC", AlgorithmID.sha256WithRSAEncryption);
    new TimeStampToken(token.getEncoded()).verifyTimeStampToken();

    try {
      // An unknown provider name surfaces as TspSigningException.
      unsigned(tstInfo(), tsaCert, AlgorithmID.sha256).signTimeStampToken("NoSuchProvider");
      fail();
    } catch (TspSigningException expected) {
    }

    // own signed and unsigned attributes
    final ObjectID note = new ObjectID("1.2.3.9");
    // An attribute value needs only its type and ASN.1 form to be written as an unsigned
    // attribute.
    AttributeValue noteValue = new AttributeValue() {
      public ObjectID getAttributeType() {
        return note;
      }

      public ASN1Object toASN1Object() {
        return new UTF8String("unsigned note");
      }
    };
    token = unsigned(tstInfo(), tsaCert, AlgorithmID.sha256);
    // With these explicit signed attributes the token ends up without a signing-certificate
    // attribute, as getCertID shows, and still verifies.
    token.signTimeStampToken("IAIK", null, TimeStampToken.ISSUER_AND_SERIALNUMBER,
        new Attribute[] { new Attribute(new CMSContentType(ObjectID.tstInfo)) }, new Attribute[] { new Attribute(noteValue) });
    TimeStampToken back = new TimeStampToken(token.getEncoded());
    back.verifyTimeStampToken();
    assertNull(back.getCertID());
    // Bouncy Castle finds the note by its type among the unsigned attributes, so it was written
    // into the SignerInfo.
    assertNotNull(new org.bouncycastle.cms.CMSSignedData(back.getEncoded()).getSignerInfos().iterator().next()
        .getUnsignedAttributes().get(new ASN1ObjectIdentifier(note.getID())));
  }

  @Test
  public void readBouncyCastleToken() throws Exception {
    TimeStampToken token = bouncyCastleToken(true);
    TSTInfo tstInfo = token.getTSTInfo();
    assertEquals(StandInTsa.POLICY, tstInfo.getPolicy().getID());
    assertEquals(BigInteger.valueOf(4711), tstInfo.getNonce());
    assertEquals(1, tstInfo.getAccuracy().getSeconds());
    // 4 is the directoryName choice of GeneralName.
    assertEquals("4: CN=Stand-in TSA", tstInfo.getTsa().toString());
    // genTime must lie within a minute of the local clock.
    assertTrue(Math.abs(tstInfo.getGenTime().getTime() - System.currentTimeMillis()) < 60000);
    assertEquals(tsa.getCertificate(), token.getCertificates()[0]);
    assertEquals(tsa.getCertificate(), token.getSigningCertificate());
    assertEquals(AlgorithmID.sha256, token.getHashAlgorithm());
    assertEquals(AlgorithmID.sha256, token.getSignerInfo().getDigestAlgorithm());
    assertTrue(token.getCertID() instanceof ESSCertIDv2);
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(tsa.getCertificate().getEncoded()),
        token.getCertIDv2().getCertHash());
    assertTrue(token.isSigningCertificate(tsa.getCertificate()));
    // A certificate other than the signer's must not match.
    assertFalse(token.isSigningCertificate(tsaCert));
    assertTrue(token.toString(), token.toString().matches("(?s)<TimeStampToken>\n<TSTInfo>.*Nonce: 4711.*"));
  }

  @Test
  public void verifyToken() throws Exception {
    TimeStampToken token = bouncyCastleToken(true);
    token.verifyTimeStampToken();
    token.verifyTimeStampToken(tsa.getCertificate());
    try {
      // Verifying against a given certificate uses that one; tsaCert did not sign this token.
      token.verifyTimeStampToken(tsaCert); // another certificate
      fail();
    } catch (TspVerificationException expected) {
    }

    // one changed byte of the imprint within the TSTInfo
    byte[] encoded = token.getEncoded();
    byte[] hash = token.getTSTInfo().getMessageImprint().getHashedMessage();
    // The loop has no end condition: it relies on the hash bytes being in the encoding, here
    // inside the signed TSTInfo, and changes the first match.
    for (int i = 0;; i++) {
      if (org.bouncycastle.util.Arrays.areEqual(org.bouncycastle.util.Arrays.copyOfRange(encoded, i, i + hash.length), hash)) {
        // One flipped bit keeps the structure parseable but breaks the digest, so only the
        // signature check can catch it.
        encoded[i] ^= 1;
        break;
      }
    }
    try {
      new TimeStampToken(encoded).verifyTimeStampToken();
      fail();
    } catch (TspVerificationException expected) {
    }

    try {
      // The token was requested without certificates and none is given, so the signer's
      // certificate cannot be found.
      bouncyCastleToken(false).verifyTimeStampToken();
      fail();
    } catch (CertificateNotFoundException expected) {
    }
  }

  @Test
  public void keyUsageRules() throws Exception {
    // Each fails one rule: no extended key usage; non-critical timeStamping; another purpose; a
    // key usage with neither digitalSignature nor nonRepudiation.
    X509Certificate[] refused = {
        certificate(keyUsage(KeyUsage.digitalSignature)),
        certificate(extendedKeyUsage(false, KeyPurposeId.id_kp_timeStamping)),
        certificate(extendedKeyUsage(true, KeyPurposeId.id_kp_serverAuth)),
        certificate(extendedKeyUsage(true, KeyPurposeId.id_kp_timeStamping), keyUsage(KeyUsage.keyEncipherment)) };
    for (X509Certificate cert : refused) {
      TimeStampToken token = signed(cert, AlgorithmID.sha256);
      try {
        token.verifyTimeStampToken();
        fail(cert.toString());
      } catch (TspVerificationException expected) {
      }
      // With the check off the same tokens verify, so the failures above came from key usage
      // alone.
      TimeStampToken.setCheckKeyUsage(false);
      token.verifyTimeStampToken();
      TimeStampToken.setCheckKeyUsage(true);
    }
    // nonRepudiation is accepted in place of digitalSignature.
    signed(certificate(extendedKeyUsage(true, KeyPurposeId.id_kp_timeStamping), keyUsage(KeyUsage.nonRepudiation)),
        AlgorithmID.sha256).verifyTimeStampToken();
  }
}
