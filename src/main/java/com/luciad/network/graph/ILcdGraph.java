package com.luciad.network.graph;

import java.util.Enumeration;

/**
 * <p>The directed graph interface defines the behavior of a directed graph.</p>
 * <p>When we are doing graph operations which will recompute the graph (like
 * constructing a minimum spanning tree),
 * the elements (like nodes and edges) of the graph can be made temporarily
 * unavailable or unreachable.
 * The graph provides the information that this is the case using the exception
 * IllegalStateException when this happens.</p>
 *
 * @see ILcdEditableGraph
 * @see TLcdGraph
 * @see ILcdGraphListener
 */
public interface ILcdGraph<N, E> {

  /**
   * Returns <code>true</code> if the graph contains the given node.
   *
   * @param aNode The node to be checked.
   * @return <code>true</code> if the graph contains the given node; <code>false</code> otherwise.
   * @throws NullPointerException     If the given node is <code>null</code>.
   * @throws IllegalStateException    If the node is temporarily unreachable. This can occur when a graph
   *                                  is being recomputed for some internal operations like constructing a minimum spanning tree.
   */
  boolean containsNode(N aNode);

  /**
   * Returns an enumeration that consists of the nodes in the graph.
   *
   * @return An enumeration containing all nodes.
   * @throws IllegalStateException If a node is temporarily unreachable. This can occur when a graph
   *                               is being recomputed for some internal operations like constructing a minimum spanning tree.
   */
  Enumeration<N> getNodes();

  /**
   * Returns <code>true</code> if the graph contains the given edge.
   *
   * @param aEdge The edge to be checked.
   * @return <code>true</code> if the graph contains the given edge; <code>false</code> otherwise.
   * @throws NullPointerException     If the given edge is <code>null</code>.
   * @throws IllegalStateException    If the edge is temporarily unreachable. This can occur when a graph
   *                                  is being recomputed for some internal operations like constructing a minimum spanning tree.
   */
  boolean containsEdge(E aEdge);

  /**
   * Returns an enumeration that consists of all the edges in the graph.
   *
   * @return An enumeration containing all edges.
   * @throws IllegalStateException If some of the edges are temporarily unreachable. This can occur when a graph
   *                               is being recomputed for some internal operations like constructing a minimum spanning tree.
   */
  Enumeration<E> getEdges();

  /**
   * Returns an enumeration that consists of all edges of the graph that
   * start or end with the given node.
   *
   * @param aNode The node for which the edges are returned.
   * @return An enumeration containing all edges starting or ending at the given node.
   * @throws IllegalArgumentException If the given node does not exist in the graph.
   * @throws IllegalStateException    If some of the edges are temporarily unreachable. This can occur when a graph
   *                                  is being recomputed for some internal operations like constructing a minimum spanning tree.
   * @throws NullPointerException     If <code>aNode</code> is <code>null</code>.
   */
  Enumeration<E> getEdges(N aNode);

  /**
   * Returns the start node of the given edge.
   *
   * @param aEdge the edge from which the start node is retrieved.
   * @return The start node for the edge. This node is always included in the graph.
   * @throws IllegalArgumentException If the graph does not contain the given edge.
   * @throws NullPointerException     If the given edge is <code>null</code>.
   * @throws IllegalStateException    If the edge is temporarily unreachable. This can occur when a graph
   *                                  is being recomputed for some internal operations like constructing a minimum spanning tree.
   */
  N getStartNode(E aEdge);

  /**
   * Returns the end node of the given edge.
   *
   * @param aEdge the edge from which the end node is retrieved.
   * @return the end node for the edge. This node is always included in the graph.
   * @throws IllegalArgumentException If the graph does not contain the given edge.
   * @throws NullPointerException     If the given edge is <code>null</code>.
   * @throws IllegalStateException    If the edge is temporarily unreachable. This can occur when a graph
   *                                  is being recomputed for some internal operations like constructing a minimum spanning tree.
   */
  N getEndNode(E aEdge);

  /**
   * Returns the node connected to the given edge that is different from the given node.
   *
   * @param aEdge The edge to take an opposite node from.
   * @param aNode The node connected to the edge that is not returned.
   * @return The opposite node, that is, the node connected to the edge that is different from the given node.
   * @throws IllegalArgumentException If the graph does not contain the given edge, or if the given node
   *                                  is not connected to the given edge.
   * @throws NullPointerException     If the given edge or the node is <code>null</code>.
   */
  N getOppositeNode(E aEdge, N aNode);

  /**
   * Returns whether or not the edge is connected to the node.
   *
   * @param aEdge The edge to take an opposite node from.
   * @param aNode The node connected to the edge.
   * @return Whether or not the edge is connected to the node.
   * @throws IllegalArgumentException If the graph does not contain the given edge.
   * @throws NullPointerException     If the given edge or the node is <code>null</code>.
   */
  boolean isConnected(E aEdge, N aNode);

  /**
   * Adds the specified graph listener to the graph. The listener needs to
   * listen to any change that occurs in the graph.
   *
   * @param aGraphListener The listener to add.
   */
  void addGraphListener(ILcdGraphListener<N, E> aGraphListener);

  /**
   * Deletes the specified graph listener to the graph. The listener does not
   * listens to any change that occurs anymore in the graph.
   *
   * @param aGraphListener The listener to remove.
   */
  void removeGraphListener(ILcdGraphListener<N, E> aGraphListener);
}
