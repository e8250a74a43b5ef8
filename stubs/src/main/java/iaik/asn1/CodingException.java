// Stand-in for the toolkit's iaik.asn1.CodingException (the toolkit can't be had here).
package iaik.asn1;

/**
 * Thrown when an ASN.1 value can't be encoded or decoded.
 */
public class CodingException extends Exception {

  public CodingException(String msg) {
    super(msg);
  }
}
