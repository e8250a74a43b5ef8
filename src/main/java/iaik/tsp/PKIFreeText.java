package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;

import java.util.Vector;

/**
 * The class PKIFreeText represents the type
 * <pre>
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </pre>
 */
public class PKIFreeText {

  /** Holds the strings of this PKIFreeText. */
  private Vector strings;

  /**
   * This constructor generates a new instance of this class from the given
   * ASN.1 object.
   *
   * @param asn1FreeText The ASN.1 object containing a binary encoded
   *        PKIFreeText.
   * @exception CodingException If the ASN.1 object has an invalid format.
   */
  public PKIFreeText(ASN1Object asn1FreeText) throws CodingException {
    // The Vector must exist before parse, because parse appends to it.
    strings = new Vector();
    parse(asn1FreeText);
  }

  /**
   * This constructor generates a new instance of this class for the given
   * string.
   *
   * @param text The first line of this free text.
   * @exception NullPointerException If the text is <code>null</code>.
   */
  public PKIFreeText(String text) throws NullPointerException {
    if (text == null)
      throw new NullPointerException("Argument \"text\" must not be null");

    strings = new Vector();
    // Starting with one string satisfies SIZE (1..MAX) for objects built from text.
    strings.addElement(text);
  }

  /**
   * This method adds a string to this PKIFreeText.
   * @param text The new text string.
   */
  public void addString(String text) {
    // Strings keep insertion order, which is the order toASN1Object encodes them in.
    strings.addElement(text);
  }

  /**
   * This method returns a byte array containing the ASN.1 binary encoded
   * ASN.1 object that represents this PKIFreeText.
   *
   * @return A byte array containing a binary encoded representation of
   *         this PKIFreeText string.
   */
  public byte[] getEncoded() {
    return DerCoder.encode(toASN1Object());
  }

  /**
   * This method returns the number of strings in this PKIFreeText.
   * @return The number of strings.
   */
  public int getSize() {
    return strings.size();
  }

  /**
   * This method returns the string at the given position.
   * @param index The position inside this PKIFreeText.
   * @return The string at the given position.
   * @exception ArrayIndexOutOfBoundsException If the index is out of range
   *        (index &lt; 0 || index &gt;= size()).
   */
  public String getStringAt(int index) throws ArrayIndexOutOfBoundsException {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size()-1.
    return (String)strings.elementAt(index);
  }

  /**
   * This method parses the given ASN.1 object to create a new
   * PKI Free Text object.
   *
   * @param asn1FreeText The ASN.1 object containing a binary encoded
   *        PKIFreeText.
   * @exception CodingException If the ASN.1 object has an invalid format.
   */
  private void parse(ASN1Object asn1FreeText) throws CodingException {
    // test if the object really is a sequence
    if (!asn1FreeText.isA(ASN.SEQUENCE)) {
      throw new CodingException("No PKIFreeText!");
    }
    ConstructedType asn1Sequence = (SEQUENCE) asn1FreeText;

    int componentCount = asn1Sequence.countComponents();
    // test if there is at least one element in the sequence
    if (componentCount < 1) {
      throw new CodingException("To few elements.");
    }

    UTF8String string = null;
    ASN1Object component = null;

    for (int i = 0; i < componentCount; i++) {
      component = asn1Sequence.getComponentAt(i);
      // Every element must be a UTF8String. A single element of another type fails the whole
      // parse, so the constructor returns no object.
      if (component.isA(ASN.UTF8String)) {
        string = (UTF8String)component;
        this.strings.addElement((String)string.getValue());
      }
      else {
        throw new CodingException("No UTF8String in PKIFreeText!");
      }
    }
  }

  /**
   * This method sets the string at the given postion to the new string.
   *
   * @param newString The new text string.
   * @param index The position inside this PKIFreeText.
   * @exception ArrayIndexOutOfBoundsException If the index is out of range
   *        (index &lt; 0 || index &gt;= size()).
   */
  public void setStringAt(String newString, int index) 
  throws ArrayIndexOutOfBoundsException {
    // The string is replaced in place, so the size is unchanged and the index must already exist.
    strings.setElementAt(newString, index);
  }

  /**
   * This method returns a ASN.1 represantion of this PKIFreeText.
   *
   * @return The ASN.1 object containing this PKIFreeText.
   */
  public ASN1Object toASN1Object() {
    ConstructedType asn1FreeText = new SEQUENCE();

    for (int i = 0; i < this.strings.size(); i++) {
      asn1FreeText.addComponent(new UTF8String((String)this.strings.elementAt(i)));
    }

    return asn1FreeText;
  }

  /**
   * This method returns a string representing this PKIFreeText.
   *
   * @return The string representation of this PKIFreeText.
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("<PKIFreeText>\n");
    for (int i = 0; i < strings.size(); i++) {
      result.append("\t[" + i + "] " + strings.elementAt(i) + "\n");
    }
    result.append("</PKIFreeText>");

    return result.toString();
    }
}
