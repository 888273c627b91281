package com.luciad.network.algorithm.partitioning;

/**
 * A RefCount represents the reference count to a boundary node.
 * The refCount attribute keeps track of the number of cell edges
 * that refer to this boundary node.
 */
class RefCount {
  Object node;
  /**
   * Number of cell edges whose boundary set lists node. At 0 the node stops being a boundary node.
   */
  int refCount;

  public RefCount(Object aNode,
                  int aNr) {
    node = aNode;
    refCount = aNr;
  }

  public void reset() {
    refCount = 0;
  }

  @Override
  public String toString() {
    return node.toString() + " " + refCount;
  }
}
