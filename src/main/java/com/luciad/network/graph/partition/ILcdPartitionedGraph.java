package com.luciad.network.graph.partition;

import com.luciad.network.graph.ILcdGraph;

import java.util.Enumeration;

/**
 * <p>
 * A partitioned graph is a graph that has two kinds of edges: edges that are entirely contained in a part
 * of a graph, a <i>partition</i>, and edges that connect different partitions. Such an edge is called
 * a <i>boundary edge</i> of the partitioned graph. The second kind of edges are collected into a
 * <i>boundary graph</i> of the partitioned graph.
 * </p>
 */
public interface ILcdPartitionedGraph<N, E> extends ILcdGraph<N, E> {


  /**
   * Returns all partitions of this graph.
   * @return  an enumeration of the partitions of this graph.
   */
  Enumeration<ILcdGraph<N, E>> getPartitions();

  /**
   * Returns whether the given partitioning is a part of this partitioned graph.
   * @param  aPartition a partitioning of the graph
   * @return true if <code>aPartition</code>  is a part of this partitioned graph.
   */
  boolean containsPartition(ILcdGraph<N, E> aPartition);

  /**
   * Returns the partition to which the given node belongs.
   * @param aNode  a node
   * @return the partition to which the specified node belongs, or null if no partition contains it.
   */
  ILcdGraph<N, E> getPartitionForNode(N aNode);

  /**
   * Returns the partition to which the given edge belongs.
   * @param aEdge  an edge
   * @return the partition to which the specified edge belongs, or null if no partition contains it.
   */
  ILcdGraph<N, E> getPartitionForEdge(E aEdge);

  /**
   * Return the boundary graph of this partitioned graph.
   * @return the boundary graph of this partitioned graph.
   */
  ILcdGraph<N, E> getBoundaryGraph();

  /**
   * Returns the boundary edges of the given partitioning.
   * @param aPartitioning the partitioning
   * @return an enumeration that contains every boundary edge (that means every
   *         edge that is not entirely contained in the partitioning) of <code>aPartitioning</code>.
   */
  Enumeration<E> getBoundaryEdges(ILcdGraph<N, E> aPartitioning);

  /**
   * Returns the boundary nodes of the given partitioning.
   * @param aPartitioning  the partitioning
   * @return an enumeration that contains every boundary node (that means every
   *         node of the partitioning that is connected to a boundary edge) of <code>aPartitioning</code>.
   */
  Enumeration<N> getBoundaryNodes(ILcdGraph<N, E> aPartitioning);


  /**
   * Adds a partitioned graph listener to this partitioned graph. If the partitioned graph changes, the listeners
   * are notified.
   * @param aPartitionedGraphListener  the listener to be added.
   */
  void addPartitionedGraphListener(ILcdPartitionedGraphListener<N, E> aPartitionedGraphListener);

  /**
   * Removes a partitioned graph listener from this graph.
   * @param aPartitionedGraphListener  the listener to be removed.
   */
  void removePartitionedGraphListener(ILcdPartitionedGraphListener<N, E> aPartitionedGraphListener);

}
