/*
 * A HashMap from objects to long ids that also carries the graph id it belongs to, that id's bit
 * length, and the bit length used for local ids.
 */
package com.luciad.network.graph.numeric;

import java.util.HashMap;

class GraphIdMap extends HashMap<Object, Long> {

  private long graphId;
  private int graphIdBitLength;
  private int localIdBitLength;

  public GraphIdMap(long aGraphId, int aGraphIdBitLength, int aLocalIdBitLength) {
    graphId = aGraphId;
    graphIdBitLength = aGraphIdBitLength;
    localIdBitLength = aLocalIdBitLength;
  }

  public long getGraphId() {
    return graphId;
  }

  public int getGraphIdBitLength() {
    return graphIdBitLength;
  }

  public int getLocalIdBitLength() {
    return localIdBitLength;
  }

  /**
   * Only the local id bit length can change after construction.
   */
  public void setLocalIdBitLength(int aChildIdBitLength) {
    localIdBitLength = aChildIdBitLength;
  }
}
