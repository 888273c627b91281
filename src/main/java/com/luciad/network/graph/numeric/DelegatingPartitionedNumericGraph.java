package com.luciad.network.graph.numeric;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraphListener;

import java.util.Enumeration;

/**
 * An {@link ILcdPartitionedGraph} that is also a {@link TLcdNumericGraph} for which the partitioned graph operations
 * are delegated to another {@link ILcdPartitionedGraph}.
 */
class DelegatingPartitionedNumericGraph extends TLcdNumericGraph implements ILcdPartitionedGraph {

  public boolean containsPartition(ILcdGraph aPartition) {
    return partitionedDelegate().containsPartition(aPartition);
  }

  public Enumeration getBoundaryEdges(ILcdGraph aPartition) {
    return partitionedDelegate().getBoundaryEdges(aPartition);
  }

  @Override
  public ILcdGraph<Long, Long> getBoundaryGraph() {
    return partitionedDelegate().getBoundaryGraph();
  }

  public Enumeration getBoundaryNodes(ILcdGraph aPartition) {
    return partitionedDelegate().getBoundaryNodes(aPartition);
  }

  /**
   * Forwards to the delegate's getPartitionForEdge. findPartitionForNode does the same for nodes.
   */
  public ILcdGraph<Long, Long> findPartitionForEdge(Long aEdge) {
    return partitionedDelegate().getPartitionForEdge(aEdge);
  }

  public ILcdGraph<Long, Long> findPartitionForNode(Long aNode) {
    return partitionedDelegate().getPartitionForNode(aNode);
  }

  public Enumeration<ILcdGraph<Long, Long>> getPartitions() {
    return partitionedDelegate().getPartitions();
  }

  public void addPartitionedGraphListener(ILcdPartitionedGraphListener aPartitionedGraphListener) {
    partitionedDelegate().addPartitionedGraphListener(aPartitionedGraphListener);
  }

  public void removePartitionedGraphListener(ILcdPartitionedGraphListener aPartitionedGraphListener) {
    partitionedDelegate().removePartitionedGraphListener(aPartitionedGraphListener);
  }

  /**
   * getNumericGraph must return an ILcdPartitionedGraph, or every partition operation throws
   * ClassCastException.
   */
  private ILcdPartitionedGraph partitionedDelegate() {
    return (ILcdPartitionedGraph) getNumericGraph();
  }

  /**
   * A node or edge that is not a Long throws ClassCastException.
   */
  public ILcdGraph getPartitionForEdge(Object aEdge) {
    return findPartitionForEdge(((Long) aEdge));
  }

  public ILcdGraph getPartitionForNode(Object aNode) {
    return findPartitionForNode(((Long) aNode));
  }
}
