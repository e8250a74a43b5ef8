// Stand-in for the toolkit's iaik.asn1.GeneralizedTime (the toolkit can't be had here).
package iaik.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;

/**
 * The ASN.1 type GeneralizedTime; its value is a Date. Milliseconds are kept, in UTC.
 */
public class GeneralizedTime extends ASN1Object {

  private final ASN1GeneralizedTime time;

  /** Creates a GeneralizedTime in UTC; a fraction of a second is written without trailing zeros. */
  public GeneralizedTime(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    String text = format.format(date).replaceAll("\\.?0*$", "");
    time = new ASN1GeneralizedTime(text + "Z");
  }

  GeneralizedTime(ASN1GeneralizedTime time) {
    this.time = time;
  }

  public ASN getAsnType() {
    return ASN.GeneralizedTime;
  }

  /** Returns the time as a Date. */
  public Object getValue() {
    try {
      return time.getDate();
    } catch (ParseException ex) {
      throw new IllegalStateException("Illegal GeneralizedTime: " + time.getTimeString());
    }
  }

  ASN1Encodable toBC() {
    return time;
  }
}
