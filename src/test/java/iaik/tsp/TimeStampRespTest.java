/*
 * Exercises TimeStampResp in both directions against a StandInTsa held for the whole class.
 * Responses it produces from encoded requests are parsed and checked here, and a rejection built
 * with this library is parsed by Bouncy Castle's TimeStampResponse. The TSA is created once in a
 * temporary folder before the tests and closed after them. TimeStampTokenTest reuses request(), so
 * its fixed nonce 4711 also appears in that file's checks.
 */
package iaik.tsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSParsingException;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInTsa;

/** Job 5: read a response, made by Bouncy Castle; and a rejection that this library makes. */
public class TimeStampRespTest {

  static StandInTsa tsa;

  @BeforeClass
  public static void makeTsa() throws Exception {
    File folder = Files.createTempDirectory("tsa").toFile();
    tsa = new StandInTsa(folder);
  }

  @AfterClass
  public static void closeTsa() throws Exception {
    tsa.close();
  }

  /**
   * Package-visible so TimeStampTokenTest can build the same request; its token checks expect the
   * nonce 4711.
   */
  static TimeStampReq request(AlgorithmID hash, boolean certReq) throws Exception {
    TimeStampReq request = new TimeStampReq();
    request.setMessageImprint(new MessageImprint(hash, MessageImprint.calculateHash(new byte[] { 1, 2, 3 }, hash)));
    request.setNonce(BigInteger.valueOf(4711));
    request.setCertReq(certReq);
    return request;
  }

  @Test
  public void readGrantedResponse() throws Exception {
    TimeStampReq request = request(AlgorithmID.sha256, true);
    byte[] encoded = tsa.respond(request.getEncoded());
    TimeStampResp response = new TimeStampResp(encoded);
    assertEquals(PKIStatus.GRANTED, response.getPKIStatusInfo().getPKIStatus().getStatus());
    // A granted response carries no failure info, so the getter returns null.
    assertNull(response.getPKIStatusInfo().getPKIFailureInfo());
    TSTInfo tstInfo = response.getTimeStampToken().getTSTInfo();
    assertEquals(request.getMessageImprint(), tstInfo.getMessageImprint());
    assertEquals(BigInteger.valueOf(4711), tstInfo.getNonce());
    assertEquals(StandInTsa.POLICY, tstInfo.getPolicy().getID());
    // (?s) lets .* cross line breaks, so the pattern checks only the order of the sections in the
    // multi-line text.
    assertTrue(response.toString(), response.toString().matches("(?s)<TimeStampResp>.*<PKIStatus>.*<TSTInfo>.*Nonce: 4711.*"));
    // Re-encoding must reproduce the received bytes exactly, so parsing loses nothing.
    assertArrayEquals(encoded, response.getEncoded());
  }

  @Test
  public void readRejections() throws Exception {
    // The TSA refuses a SHA-1 imprint with badAlg and sends no token.
    TimeStampResp sha1 = new TimeStampResp(tsa.respond(request(AlgorithmID.sha1, true).getEncoded()));
    assertEquals(PKIStatus.REJECTION, sha1.getPKIStatusInfo().getPKIStatus().getStatus());
    assertNull(sha1.getTimeStampToken());
    // Written in full because the import brings in Bouncy Castle's class of the same simple name.
    assertEquals(iaik.tsp.PKIFailureInfo.BAD_ALG, sha1.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo());
    assertTrue(sha1.getPKIStatusInfo().getPKIFreeText().getStringAt(0).length() > 0);
    assertTrue(sha1.toString(), sha1.toString().contains(iaik.tsp.PKIFailureInfo.BAD_ALG_TEXT));

    // Bytes that are no request still get a parseable response, with badDataFormat and a fixed
    // text.
    TimeStampResp unreadable = new TimeStampResp(tsa.respond(new byte[] { 1, 2, 3 }));
    assertEquals(iaik.tsp.PKIFailureInfo.BAD_DATA_FORMAT, unreadable.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo());
    assertEquals("Can't read the request", unreadable.getPKIStatusInfo().getPKIFreeText().getStringAt(0));
  }

  @Test
  public void issueRejection() throws Exception {
    PKIStatusInfo statusInfo = new PKIStatusInfo(new PKIStatus(PKIStatus.REJECTION));
    statusInfo.setPKIFreeText(new PKIFreeText("time source not available"));
    statusInfo.setPKIFailureInfo(new iaik.tsp.PKIFailureInfo(iaik.tsp.PKIFailureInfo.TIME_NOT_AVAILABLE));
    TimeStampResponse bc = new TimeStampResponse(new TimeStampResp(statusInfo).getEncoded());
    assertEquals(PKIStatus.REJECTION, bc.getStatus());
    assertEquals("time source not available", bc.getStatusString());
    // Bouncy Castle reports the failure info as an int bit mask and compares it with its own
    // constant, so both libraries must agree on the bit.
    assertEquals(PKIFailureInfo.timeNotAvailable, bc.getFailInfo().intValue());
    assertNull(bc.getTimeStampToken());
  }

  @Test
  public void tokenThatIsNoSignedData() throws Exception {
    // status granted, then a ContentInfo of type data
    try {
      // Parsing fails in the CMS layer; the CodingException carries the CMSParsingException as its
      // cause, so callers see one exception type.
      new TimeStampResp(Hex.decode("3012300302010030" + "0b06092a864886f70d010701"));
      fail();
    } catch (CodingException expected) {
      assertTrue(expected.getCause() instanceof CMSParsingException);
    }
  }
}
