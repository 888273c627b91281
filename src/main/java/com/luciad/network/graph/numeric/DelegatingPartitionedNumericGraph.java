/*
 * Answers every partitioned-graph query and listener registration by forwarding it to the graph
 * returned by getNumericGraph, cast to a partitioned graph on each call, so this object holds no
 * partition state of its own. Numeric-graph behaviour comes from the superclass, and partition
 * structure and listeners live entirely in that backing graph.
 */
package com.luciad.network.graph.numeric;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraphListener;

import java.util.Enumeration;

/**
 * An {@link ILcdPartitionedGraph} that is also a {@link TLcdNumericGraph} for which the partitioned graph operations
 * are delegated to another {@link ILcdPartitionedGraph}.
 */
class DelegatingPartitionedNumericGraph extends TLcdNumericGraph implements ILcdPartitionedGraph<Long, Long> {

  public boolean containsPartition(ILcdGraph<Long, Long> aPartition) {
    return partitionedDelegate().containsPartition(aPartition);
  }

  public Enumeration<Long> getBoundaryEdges(ILcdGraph<Long, Long> aPartition) {
    return partitionedDelegate().getBoundaryEdges(aPartition);
  }

  @Override
  public ILcdGraph<Long, Long> getBoundaryGraph() {
    return partitionedDelegate().getBoundaryGraph();
  }

  public Enumeration<Long> getBoundaryNodes(ILcdGraph<Long, Long> aPartition) {
    return partitionedDelegate().getBoundaryNodes(aPartition);
  }

  public ILcdGraph<Long, Long> findPartitionForEdge(Long aEdge) {
    return partitionedDelegate().getPartitionForEdge(aEdge);
  }

  public ILcdGraph<Long, Long> findPartitionForNode(Long aNode) {
    return partitionedDelegate().getPartitionForNode(aNode);
  }

  public Enumeration<ILcdGraph<Long, Long>> getPartitions() {
    return partitionedDelegate().getPartitions();
  }

  public void addPartitionedGraphListener(ILcdPartitionedGraphListener<Long, Long> aPartitionedGraphListener) {
    partitionedDelegate().addPartitionedGraphListener(aPartitionedGraphListener);
  }

  public void removePartitionedGraphListener(ILcdPartitionedGraphListener<Long, Long> aPartitionedGraphListener) {
    partitionedDelegate().removePartitionedGraphListener(aPartitionedGraphListener);
  }

  /**
   * The generic cast is unchecked, but the raw cast still runs, so a backing graph that is not
   * partitioned makes each delegating call throw ClassCastException.
   */
  @SuppressWarnings("unchecked")
  private ILcdPartitionedGraph<Long, Long> partitionedDelegate() {
    return (ILcdPartitionedGraph<Long, Long>) getNumericGraph();
  }

  /**
   * Goes through findPartitionForEdge rather than the delegate directly, so overriding the find
   * method changes both lookups.
   */
  public ILcdGraph<Long, Long> getPartitionForEdge(Long aEdge) {
    return findPartitionForEdge(aEdge);
  }

  /**
   * Same routing as for edges, via findPartitionForNode.
   */
  public ILcdGraph<Long, Long> getPartitionForNode(Long aNode) {
    return findPartitionForNode(aNode);
  }
}
