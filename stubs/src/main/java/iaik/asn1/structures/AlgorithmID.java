// Stand-in for the toolkit's iaik.asn1.structures.AlgorithmID (the toolkit can't be had here);
// names of other algorithms come from Bouncy Castle.
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * An AlgorithmIdentifier: an algorithm's object identifier and its parameters, if any. Two
 * AlgorithmIDs are equal when their object identifiers are.
 */
public class AlgorithmID {

  /** SHA-1 */
  public static final AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
  /** SHA-1 */
  public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
  /** SHA-256 */
  public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256");
  /** SHA-256 with RSA */
  public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.11", "SHA256withRSA");

  private static final AlgorithmID[] KNOWN = { sha1, sha256, sha256WithRSAEncryption };

  private ObjectID algorithm;
  private ASN1Object parameters;

  private AlgorithmID(String id, String name) {
    algorithm = new ObjectID(id, name);
  }

  /**
   * @exception CodingException if the object is no AlgorithmIdentifier
   */
  public AlgorithmID(ASN1Object algorithmID) throws CodingException {
    if (!algorithmID.isA(ASN.SEQUENCE) || ((SEQUENCE) algorithmID).countComponents() < 1
        || ((SEQUENCE) algorithmID).countComponents() > 2
        || !((SEQUENCE) algorithmID).getComponentAt(0).isA(ASN.OBJECT_ID)) {
      throw new CodingException("No AlgorithmID!");
    }
    SEQUENCE seq = (SEQUENCE) algorithmID;
    String id = ((ObjectID) seq.getComponentAt(0)).getID();
    String name = new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(id));
    for (AlgorithmID known : KNOWN) {
      if (known.algorithm.getID().equals(id)) {
        name = known.getName();
      }
    }
    algorithm = new ObjectID(id, name);
    if (seq.countComponents() == 2) {
      parameters = seq.getComponentAt(1);
    }
  }

  public ObjectID getAlgorithm() {
    return algorithm;
  }

  /** Returns the algorithm's name as the JCA knows it, such as "SHA-256". */
  public String getName() {
    return algorithm.getName();
  }

  public ASN1Object toASN1Object() {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(algorithm);
    if (parameters != null) {
      seq.addComponent(parameters);
    }
    return seq;
  }

  public boolean equals(Object obj) {
    return obj instanceof AlgorithmID && ((AlgorithmID) obj).algorithm.equals(algorithm);
  }

  public int hashCode() {
    return algorithm.hashCode();
  }

  public String toString() {
    return algorithm.getName();
  }
}
