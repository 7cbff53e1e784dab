/*
 * Keeps Asn1Encodable elements in insertion order in a Vector and reads them back by index.
 */
package mobilepay.lib;

import java.util.Vector;

public final class ElementList {
  Vector elements = new Vector();

  public final Asn1Encodable get(int index) {
    return (Asn1Encodable) elements.elementAt(index);
  }

  public final void add(Asn1Encodable element) {
    this.elements.addElement(element);
  }
}
