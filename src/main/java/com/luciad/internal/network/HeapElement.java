package com.luciad.internal.network;

/**
 * Interface for elements in a binary heap that is used for maximum/minimum priority queues.
 */
public interface HeapElement extends Comparable
{
  public static final int fIndex = 0;

  /**
   * Called by the heap whenever the element moves to another slot.
   */
  void setIndex(int index);

  int getIndex();
}
