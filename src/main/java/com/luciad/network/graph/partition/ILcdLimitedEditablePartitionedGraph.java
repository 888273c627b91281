package com.luciad.network.graph.partition;

import com.luciad.network.graph.ILcdGraph;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * A partitioned graph is a graph that has two kinds of edges: edges that are entirely contained in a
 * part of a graph, a <i>partition</i>, and edges that connect different partitions. Such an edge is
 * called a <i>boundary edge</i> of the partitioned graph. The second kind of edges are collected into
 * a <i>boundary graph</i> of the partitioned graph.
 * </p>
 *
 * <p>
 * A partitioned graph is created empty. Then all partitions must be added with the method <code>addPartition</code>.
 * Boundary edges must be added after all partitions were added with the method
 * <code>addBoundaryEdge</code>. If edges are removed, this must be done in reverse order. First you must
 * remove all boundary edges with the method <code>removeBoundaryEdge</code>, and then you can remove the corresponding
 * partitions with the method <code>removePartition</code>.
 * </p>
 *
 *  @see         ILcdPartitionedGraph
 */
public interface ILcdLimitedEditablePartitionedGraph<N, E> extends ILcdPartitionedGraph<N, E> {


  /**
   * Returns whether the given edge can be added as a boundary edge.
   * @param aEdge  the edge
   * @param aStartNode  the start node of the edge
   * @param aEndNode  the end node of the edge
   * @return  true if the edge can be added as a boundary edge.
   */
  boolean canAddBoundaryEdge(E aEdge, N aStartNode, N aEndNode);

  /**
   * Adds the given edge as a boundary edge.
   * @param aEdge  the edge to be added.
   * @param aStartNode  the start node of the edge
   * @param aEndNode  the end node of the edge
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing <code>TLcdGraphChangedEvent</code> (optional)
   */
  void addBoundaryEdge(E aEdge, N aStartNode, N aEndNode,
                       int aPartitionedGraphFireEventMode, int aGraphFireEventMode);

  /**
   * Returns whether the given edge can be removed from the boundary.
   * @param aEdge  the edge
   * @return true if the edge can be removed from the boundary.
   */
  boolean canRemoveBoundaryEdge(E aEdge);


  /**
   * Removes the given edge as a boundary edge.
   * @param aEdge  the edge to be removed.
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing <code>TLcdGraphChangedEvent</code> (optional)
   * @return The given edge.
   */
  E removeBoundaryEdge(E aEdge, int aPartitionedGraphFireEventMode, int aGraphFireEventMode);

  /**
   * Returns whether the given partition's boundary edges can be removed.
   * @param aPartition  the partition
   * @return  true if the partition boundary edges can be removed
   *          false otherwise
   */
  boolean canRemoveBoundaryEdges(ILcdGraph<N, E> aPartition);

  /**
   * Removes all boundary edges of the given partition.
   * @param aPartition  the partition
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing <code>TLcdGraphChangedEvent</code> (optional)
   * @return the removed boundary edges of the given partition.
   * @throws NullPointerException if the partition is null.
   * @throws IllegalArgumentException if the given partition is not part of this partitioned graph.
   */
  Enumeration<E> removeBoundaryEdges(ILcdGraph<N, E> aPartition, int aPartitionedGraphFireEventMode, int aGraphFireEventMode);

  /**
   * Removes all edges from the boundary graph.
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing <code>TLcdGraphChangedEvent</code> (optional)
   */
  void clearBoundaryGraph(int aPartitionedGraphFireEventMode, int aGraphFireEventMode);

  /**
   * Returns whether the partition can be added to the graph.
   * @param aPartition  the partition
   * @return true if the partition can be added to the graph.
   */
  boolean canAddPartition(ILcdGraph<N, E> aPartition);

  /**
   * Adds a partition to the graph.
   * @param aPartition  the partition to be added.
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing <code>TLcdGraphChangedEvent</code> (optional)
   * @exception NullPointerException if the partition is null.
   */
  void addPartition(ILcdGraph<N, E> aPartition, int aPartitionedGraphFireEventMode, int aGraphFireEventMode);

  /**
   * Returns whether the partition can be removed from this graph.
   * @param aPartition  the partition
   * @return true if the partition can be removed from this graph.
   */
  boolean canRemovePartition(ILcdGraph<N, E> aPartition);

  /**
   * Removes a partition from the graph.
   * @param aPartition  the partition to be removed.
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing <code>TLcdGraphChangedEvent</code> (optional)
   * @exception  NullPointerException  if the given partition is null.
   */
  void removePartition(ILcdGraph<N, E> aPartition, int aPartitionedGraphFireEventMode, int aGraphFireEventMode);

  /**
   * Removes all partitions (and therefore all nodes and edges) from this graph.
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing <code>TLcdGraphChangedEvent</code> (optional)
   */
  void clear(int aPartitionedGraphFireEventMode, int aGraphFireEventMode);

  /**
   * Fires an event for all partitioned graph changes (by partitions or the partitioned graph) collected using the
   * passive fire event mode.
   */
  void fireCollectedPartitionedGraphChanges();

  /**
   * Fires an event for all graph changes collected using the
   * passive fire event mode.
   */
  void fireCollectedGraphChanges();

  /**
   * Fires a change of a boundary edge.
   *
   * @param aBoundaryEdge the boundary edge that is changed
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing a <code>TLcdGraphChangedEvent</code>
   */
  void boundaryEdgeChanged(E aBoundaryEdge, int aPartitionedGraphFireEventMode, int aGraphFireEventMode);


  /**
   * Fires a change of the given boundary edges.
   *
   * @param aBoundaryEdges list containing the boundary edges to be
   *                       changed
   * @param aPartitionedGraphFireEventMode  the fire event mode for firing a <code>TLcdPartitionedGraphChangedEvent</code>
   * @param aGraphFireEventMode  the fire event mode for firing a <code>TLcdGraphChangedEvent</code>
   */
  void boundaryEdgesChanged(Vector<E> aBoundaryEdges, int aPartitionedGraphFireEventMode, int aGraphFireEventMode);


}
