/*
 * Maps an ordered pair of keys to a value through nested hashtables, so an entry put under (a, b)
 * is not found by get(b, a).
 */
package com.luciad.network.algorithm.partitioning;

import java.util.Hashtable;

class EdgeMap {
  private Hashtable entries = new Hashtable();

  public Object get(Object aKey1,
                    Object aKey2) {
    Hashtable entry = (Hashtable) entries.get(aKey1);
    // A first key that was never put has no inner table, so this case also returns null.
    if (entry == null) {
      return null;
    } else {
      return entry.get(aKey2);
    }
  }

  public void put(Object aKey1,
                  Object aKey2,
                  Object aValue) {
    Hashtable entry = (Hashtable) entries.get(aKey1);
    if (entry == null) {
      entry = new Hashtable();
      entries.put(aKey1, entry);
    }
    entry.put(aKey2, aValue);
  }
}
