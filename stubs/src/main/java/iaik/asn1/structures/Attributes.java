// Stand-in for the toolkit's iaik.asn1.structures.Attributes (the toolkit can't be had here).
package iaik.asn1.structures;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of attributes.
 */
public class Attributes {

  private final List<Attribute> attributes = new ArrayList<Attribute>();

  public void addAttribute(Attribute attribute) {
    attributes.add(attribute);
  }

  public Attribute[] toArray() {
    return attributes.toArray(new Attribute[0]);
  }
}
