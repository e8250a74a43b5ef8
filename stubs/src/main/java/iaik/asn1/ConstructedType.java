// Stand-in for the toolkit's iaik.asn1.ConstructedType (the toolkit can't be had here).
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;

/**
 * An ASN.1 value made of components.
 */
public abstract class ConstructedType extends ASN1Object {

  private final List<ASN1Object> components = new ArrayList<ASN1Object>();

  public void addComponent(ASN1Object component) {
    components.add(component);
  }

  public int countComponents() {
    return components.size();
  }

  public ASN1Object getComponentAt(int index) {
    return components.get(index);
  }

  public Object getValue() {
    return components.toArray(new ASN1Object[0]);
  }

  ASN1EncodableVector componentsToBC() {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (ASN1Object c : components) {
      v.add(c.toBC());
    }
    return v;
  }

  public String toString() {
    return getAsnType() + ": " + components;
  }
}
