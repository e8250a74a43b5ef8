/*
 * Builds a TimeStampReq, encodes it and reads it back both with this library and with Bouncy
 * Castle's TimeStampRequest, so an independent parser checks the encoding. A second test covers
 * what the request enforces: a message imprint before encoding, omission of default and absent
 * fields, byte-exact pass-through of extensions, and refusal of a wrong version or misordered
 * fields.
 */
package iaik.tsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.BOOLEAN;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.junit.Test;

/** Job 1: make a request. */
public class TimeStampReqTest {

  @Test
  public void makeRequest() throws Exception {
    byte[] data = "data to be time-stamped".getBytes("UTF-8");
    MessageImprint imprint = new MessageImprint(AlgorithmID.sha256, MessageImprint.calculateHash(data, AlgorithmID.sha256));
    TimeStampReq request = new TimeStampReq();
    request.setMessageImprint(imprint);
    // A nonce wider than an int checks that it is carried as a BigInteger without truncation.
    request.setNonce(new BigInteger("1234567890123456789"));
    request.setCertReq(true);
    request.setReqPolicy(new ObjectID("1.2.3.4"));
    byte[] encoded = request.getEncoded();

    // the TSA side: this library and Bouncy Castle read it back
    TimeStampReq back = new TimeStampReq(encoded);
    // The version was never set, so 1 comes from the request's default.
    assertEquals(1, back.getVersion());
    assertEquals(imprint, back.getMessageImprint());
    assertEquals(new BigInteger("1234567890123456789"), back.getNonce());
    assertTrue(back.getCertReq());
    assertEquals(new ObjectID("1.2.3.4"), back.getReqPolicy());

    TimeStampRequest bc = new TimeStampRequest(encoded);
    assertEquals(TSPAlgorithms.SHA256, bc.getMessageImprintAlgOID());
    // The digest is recomputed with the JDK to confirm calculateHash produced plain SHA-256 of the
    // data.
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), bc.getMessageImprintDigest());
    assertEquals(new BigInteger("1234567890123456789"), bc.getNonce());
    assertTrue(bc.getCertReq());
    assertEquals("1.2.3.4", bc.getReqPolicy().getId());
  }

  @Test
  public void requestRules() throws Exception {
    TimeStampReq request = new TimeStampReq();
    try {
      // Encoding requires the imprint, so an empty request fails here rather than producing bytes.
      request.getEncoded(); // no imprint
      fail();
    } catch (CodingException expected) {
    }
    MessageImprint imprint = new MessageImprint(AlgorithmID.sha256, new byte[32]);
    request.setMessageImprint(imprint);
    // certReq DEFAULT FALSE and the absent options are not written
    assertEquals(2, ((SEQUENCE) request.toASN1Object()).countComponents());
    TimeStampReq back = new TimeStampReq(request.getEncoded());
    assertFalse(back.getCertReq());
    assertNull(back.getNonce());
    assertNull(back.getReqPolicy());

    // extensions are kept as read and written back
    TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
    generator.addExtension(new ASN1ObjectIdentifier("1.2.3.5"), false, new DEROctetString(new byte[] { 1 }));
    generator.setCertReq(true);
    byte[] withExtension = generator.generate(TSPAlgorithms.SHA256, new byte[32], BigInteger.ONE).getEncoded();
    // Byte equality holds only if the extension and every other field are re-encoded exactly as
    // Bouncy Castle wrote them.
    assertArrayEquals(withExtension, new TimeStampReq(withExtension).getEncoded());

    SEQUENCE version2 = new SEQUENCE();
    version2.addComponent(new INTEGER(2));
    version2.addComponent(imprint.toASN1Object());
    SEQUENCE outOfOrder = new SEQUENCE();
    outOfOrder.addComponent(new INTEGER(1));
    outOfOrder.addComponent(imprint.toASN1Object());
    outOfOrder.addComponent(new BOOLEAN(true));
    // The fields are positional and nonce comes before certReq, so an INTEGER after the BOOLEAN
    // must be refused.
    outOfOrder.addComponent(new INTEGER(5)); // nonce after certReq
    // Built from objects, not bytes, so the TimeStampReq(ASN1Object) constructor is called
    // directly and throws CodingException unwrapped.
    for (SEQUENCE wrong : new SEQUENCE[] { version2, outOfOrder }) {
      try {
        new TimeStampReq(wrong);
        fail();
      } catch (CodingException expected) {
      }
    }
  }
}
