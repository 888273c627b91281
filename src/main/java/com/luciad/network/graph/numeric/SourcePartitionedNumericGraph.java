package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.NumericGraphFactory;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraphListener;

import java.util.Enumeration;

/**
 * A partitioned numeric graph that is decoded from a source when it is first needed.
 * All partitioned graph operations are delegated to the decoded graph.
 *
 */
class SourcePartitionedNumericGraph extends SourceNumericGraph implements ILcdPartitionedGraph {

  /**
   * Creates a partitioned graph where the graph is read from a source.
   *
   * @param aSource                A source identifier.
   * @param aGraphDecoder          The class used to decode the source.
   * @param aBoundaryNodesExternal The nodes that interconnect this graph to its parent.
   * @param aGraphId               The id of this graph
   * @param aGraphIdBitLength      The bit length of this graph id
   * @param aRootGraph             The root graph in which this graph is a subgraph.
   */
  public SourcePartitionedNumericGraph(String aSource, NumericGraphFactory aGraphDecoder, long[] aBoundaryNodesExternal, long aGraphId, int aGraphIdBitLength, TLcdNumericGraph aRootGraph) {
    super(aSource, aGraphDecoder, aBoundaryNodesExternal, aGraphId, aGraphIdBitLength, aRootGraph);
  }

  public Enumeration<ILcdGraph> getPartitions() {
    return loadedPartitionedGraph().getPartitions();
  }

  public boolean containsPartition(ILcdGraph aPartition) {
    return loadedPartitionedGraph().containsPartition(aPartition);
  }

  public ILcdGraph getPartitionForNode(Object aNode) {
    return loadedPartitionedGraph().getPartitionForNode(aNode);
  }

  public ILcdGraph getPartitionForEdge(Object aEdge) {
    return loadedPartitionedGraph().getPartitionForEdge(aEdge);
  }

  @Override
  public ILcdGraph getBoundaryGraph() {
    return loadedPartitionedGraph().getBoundaryGraph();
  }

  public Enumeration getBoundaryEdges(ILcdGraph aPartition) {
    return loadedPartitionedGraph().getBoundaryEdges(aPartition);
  }

  public Enumeration getBoundaryNodes(ILcdGraph aPartition) {
    return loadedPartitionedGraph().getBoundaryNodes(aPartition);
  }

  public void addPartitionedGraphListener(ILcdPartitionedGraphListener aPartitionedGraphListener) {
    loadedPartitionedGraph().addPartitionedGraphListener(aPartitionedGraphListener);
  }

  public void removePartitionedGraphListener(ILcdPartitionedGraphListener aPartitionedGraphListener) {
    loadedPartitionedGraph().removePartitionedGraphListener(aPartitionedGraphListener);
  }

  /**
   * Every partition operation goes through loadGraph(true), so the graph is decoded on first use
   * and again after the soft reference is cleared. After an earlier failed load, this returns
   * null. The decoded graph must implement ILcdPartitionedGraph.
   */
  private ILcdPartitionedGraph loadedPartitionedGraph() {
    try {
      return (ILcdPartitionedGraph) loadGraph(true);
    } catch (Exception e) {
      IllegalStateException ex = new IllegalStateException("Could not load graph from source " + getSource());
      ex.initCause(e);
      throw ex;
    }
  }
}
