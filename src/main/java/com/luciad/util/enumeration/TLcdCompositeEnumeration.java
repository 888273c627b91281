package com.luciad.util.enumeration;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration that yields the elements of a sequence of enumerations, one after the other.
 */
public class TLcdCompositeEnumeration implements Enumeration {

  private final Enumeration enumerations;
  private Enumeration current;

  /**
   * Creates an enumeration over the elements of the given enumerations, in order.
   *
   * @param aEnumerations an enumeration of <code>Enumeration</code> objects.
   */
  public TLcdCompositeEnumeration(Enumeration aEnumerations) {
    enumerations = aEnumerations;
  }

  public boolean hasMoreElements() {
    while (current == null || !current.hasMoreElements()) {
      if (!enumerations.hasMoreElements()) {
        return false;
      }
      current = (Enumeration) enumerations.nextElement();
    }
    return true;
  }

  public Object nextElement() {
    if (!hasMoreElements()) {
      throw new NoSuchElementException();
    }
    return current.nextElement();
  }
}
