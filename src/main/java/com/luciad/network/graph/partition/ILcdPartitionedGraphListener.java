package com.luciad.network.graph.partition;

/**
 * <p>
 * A listener for <code>TLcdPartitionedGraphChangedEvent</code>. Is notified if the partitioning of
 * an <code>ILcdPartitionedGraph</code>-object is changed.
 * </p>
 */
public interface ILcdPartitionedGraphListener<N, E> {
  /**
   * Receives each change to the partitioning; register it through addPartitionedGraphListener.
   */
  void partitionedGraphChanged(TLcdPartitionedGraphChangedEvent<N, E> aEvent);
}
