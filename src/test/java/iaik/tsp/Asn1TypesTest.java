/*
 * Checks the ASN.1 value classes of the time-stamp protocol against fixed DER hex. Each test
 * decodes given encodings with DerCoder, builds values through setters and compares re-encodings
 * byte for byte. Malformed input goes through assertCodingException, which calls the one-argument
 * ASN1Object constructor by reflection, so the expected CodingException arrives wrapped in an
 * InvocationTargetException. The seq helper builds SEQUENCEs that the setters would not let one
 * make. The tests share no state and may run in any order.
 */
package iaik.tsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.AlgorithmID;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** The rules of the ASN.1 value types that requests, responses and tokens are made of. */
public class Asn1TypesTest {

  /**
   * Adds the components in argument order, so callers control the field order exactly, including
   * orders the classes must refuse.
   */
  private static SEQUENCE seq(ASN1Object... components) {
    SEQUENCE seq = new SEQUENCE();
    for (ASN1Object c : components) {
      seq.addComponent(c);
    }
    return seq;
  }

  private static void assertCodingException(String hexEncoding, Class<?> type) throws Exception {
    try {
      // DerCoder.decode runs before the reflective call, so every input given here must decode as
      // DER; only the class's own constructor may reject it. The lookup needs a constructor taking
      // exactly ASN1Object.
      type.getConstructor(ASN1Object.class).newInstance(DerCoder.decode(Hex.decode(hexEncoding)));
      fail("accepted " + hexEncoding);
    } catch (java.lang.reflect.InvocationTargetException ex) {
      // The cause's text is the failure message, so a wrong exception type, such as a
      // NullPointerException, shows up by name.
      assertTrue(ex.getCause().toString(), ex.getCause() instanceof CodingException);
    }
  }

  @Test
  public void accuracyOptionalFieldsAndRanges() throws Exception {
    Accuracy empty = new Accuracy(DerCoder.decode(Hex.decode("3000")));
    // The sum proves all three are zero only because negative values are refused, as the cases
    // further down show.
    assertEquals(0, empty.getSeconds() + empty.getMillis() + empty.getMicros());
    // micros [1] alone, tagged implicitly as RFC 3161 encodes it
    Accuracy microsOnly = new Accuracy(DerCoder.decode(Hex.decode("3003810107")));
    assertEquals(7, microsOnly.getMicros());
    assertEquals(0, microsOnly.getMillis());

    Accuracy all = new Accuracy();
    all.setSeconds(2);
    all.setMillis(999);
    all.setMicros(1);
    // The expected bytes fix the tagging and field order of all three fields, so an encoder change
    // fails here before the round trip below.
    assertEquals("300a020102800203e7810101", Hex.toHexString(all.getEncoded()));
    Accuracy back = new Accuracy(DerCoder.decode(all.getEncoded()));
    assertEquals(2, back.getSeconds());
    assertEquals(999, back.getMillis());
    assertEquals(1, back.getMicros());

    // These inputs decode as DER, so the refusals must come from Accuracy's own range and order
    // checks.
    assertCodingException("3003800100", Accuracy.class); // millis 0
    assertCodingException("3006810101800101", Accuracy.class); // [1] before [0]
    assertCodingException("30030201ff", Accuracy.class); // negative seconds
    // Setters check ranges too, but report them with IllegalArgumentException instead of
    // CodingException.
    try {
      new Accuracy().setMillis(1000);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      new Accuracy().setSeconds(-1);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void failureInfoBitStrings() throws Exception {
    // badDataFormat is bit 5: 6 bits, 2 unused
    assertEquals("03020204", Hex.toHexString(new PKIFailureInfo(PKIFailureInfo.BAD_DATA_FORMAT).getEncoded()));
    // Reading fixed bytes checks the bit numbering from the decoding side, independent of this
    // class's own encoder.
    assertEquals(PKIFailureInfo.BAD_ALG, new PKIFailureInfo(DerCoder.decode(Hex.decode("03020780"))).getFailureInfo());
    PKIFailureInfo systemFailure = new PKIFailureInfo(DerCoder.decode(
        new PKIFailureInfo(PKIFailureInfo.SYSTEM_FAILURE).getEncoded()));
    assertEquals(PKIFailureInfo.SYSTEM_FAILURE, systemFailure.getFailureInfo());
    // A round trip through encoder and decoder; toString must also render the failure by its text.
    assertTrue(systemFailure.toString().contains("system failure"));
    try {
      // An unassigned bit is refused when built from a String, just as when it is decoded from DER
      // below.
      new PKIFailureInfo("01"); // bit 1 is no failure info
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertCodingException("03020640", PKIFailureInfo.class); // bit 1
    assertCodingException("020100", PKIFailureInfo.class); // no BIT STRING
  }

  @Test
  public void statusBounds() throws Exception {
    // 5 is the highest status accepted here; 6 and -1 are refused.
    assertEquals(PKIStatus.REVOCATION_NOTIFICATION, new PKIStatus(DerCoder.decode(Hex.decode("020105"))).getStatus());
    assertEquals(PKIStatus.WAITING_TEXT, new PKIStatus(PKIStatus.WAITING).getStatusString());
    assertCodingException("020106", PKIStatus.class);
    try {
      new PKIStatus(-1);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void freeText() throws Exception {
    PKIFreeText text = new PKIFreeText("first");
    // The non-ASCII character checks that the strings are carried as UTF8String and come back
    // unchanged.
    text.addString("zweite \u00e4");
    PKIFreeText back = new PKIFreeText(DerCoder.decode(text.getEncoded()));
    assertEquals(2, back.getSize());
    assertEquals("zweite \u00e4", back.getStringAt(1));
    assertCodingException("3000", PKIFreeText.class); // SIZE (1..MAX)
    assertCodingException("3003020101", PKIFreeText.class); // no UTF8String
    // A PKIStatusInfo decoded from a bare SEQUENCE of status 2 and one free-text string; toString
    // numbers the strings from [0].
    assertTrue(new PKIStatusInfo(seq(new INTEGER(2), seq(new UTF8String("no")))).toString().contains("[0] no"));
  }

  @Test
  public void messageImprintEquality() throws Exception {
    // SHA-256 gives 32 bytes, so index 31 below is the last byte of the hash.
    byte[] hash = MessageImprint.calculateHash("data".getBytes("UTF-8"), AlgorithmID.sha256);
    MessageImprint imprint = new MessageImprint(AlgorithmID.sha256, hash);
    MessageImprint parsed = new MessageImprint(DerCoder.decode(imprint.getEncoded()));
    // Equality is by value, algorithm and hash bytes, and equal objects must give equal hash
    // codes.
    assertEquals(imprint, parsed);
    assertEquals(imprint.hashCode(), parsed.hashCode());
    assertFalse(imprint.equals(new MessageImprint(AlgorithmID.sha1, hash)));
    byte[] other = hash.clone();
    // Flipping the lowest bit of the last byte checks that every byte, up to the end, takes part
    // in equality.
    other[31] ^= 1;
    assertFalse(imprint.equals(new MessageImprint(AlgorithmID.sha256, other)));
    // A hash of another length must not compare equal, even as a prefix.
    assertFalse(imprint.equals(new MessageImprint(AlgorithmID.sha256, new byte[31])));
    assertCodingException("3000", MessageImprint.class);
    try {
      // Called directly, not through assertCodingException: a hash given as INTEGER instead of
      // OCTET STRING must raise CodingException from the object constructor.
      new MessageImprint(seq(AlgorithmID.sha256.toASN1Object(), new INTEGER(1)));
      fail();
    } catch (CodingException expected) {
    }
  }
}
