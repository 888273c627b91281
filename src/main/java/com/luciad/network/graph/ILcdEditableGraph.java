package com.luciad.network.graph;

import java.util.Vector;

/**
 * <p>Editable graph.</p>
 * Remove and add elements in a controlled way: remove edges first before removing
 * their nodes, and add nodes first before adding the edges between them. This makes sure
 * that elements of the graph are removed properly.
 *
 * @see ILcdGraph
 */
public interface ILcdEditableGraph<N, E> extends ILcdGraph<N, E> {

  /**
   * Checks whether the given node can be added to the graph.
   *
   * @param aNode The node to add into the graph.
   * @return <code>true</code> if the node can be added to the graph.
   */
  boolean canAddNode(N aNode);

  /**
   * Adds the given node to the graph.
   *
   * @param aNode      The node to be added.
   * @param aEventMode One of the fire-event modes:
   *                   <dl>
   *                     <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                     <dd>Do not throw a graph changed event,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                     <dd>Throw an event that contains only the given node,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                     <dd>Collect the changes of the graph and throw an event later.</dd>
   *                   </dl>
   * @throws IllegalArgumentException If the given node cannot be added.
   * @see #canAddNode(Object)
   */
  void addNode(N aNode, int aEventMode);

  /**
   * Checks whether the given edge can be added to the graph.
   *
   * @param aEdge      The edge to be added.
   * @param aStartNode The starting node of the edge to be added.
   * @param aEndNode   The ending node of the edge to be added.
   * @return <code>true</code> if the edge can be added.
   */
  boolean canAddEdge(E aEdge, N aStartNode, N aEndNode);

  /**
   * Adds the given edge to the graph.
   *
   * @param aEdge      The edge to be added.
   * @param aStartNode The starting node of the edge to be added.
   * @param aEndNode   The ending node of the edge to be added.
   * @param aEventMode One of the fire-event modes:
   *                   <dl>
   *                     <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                     <dd/>
   *                     <dd>Do not throw a graph changed event.</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                     <dd/>
   *                     <dd>Throw an event that contains the edge and its start and end node.</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                     <dd/>
   *                     <dd>Collect changes to the graph and throw an event later.</dd>
   *                   </dl>
   * @throws IllegalArgumentException If the edge cannot be added.
   * @see #canAddEdge(Object, Object, Object)
   */
  void addEdge(E aEdge, N aStartNode, N aEndNode, int aEventMode);

  /**
   * Checks whether the given node can be removed from the graph.
   *
   * @param aNode The node to be removed.
   * @return <code>true</code> if the node can be removed from the graph.
   */
  boolean canRemoveNode(N aNode);

  /**
   * Removes the given node from the graph.
   *
   * @param aNode      The node to be removed.
   * @param aEventMode One of the fire-event modes:
   *                   <dl>
   *                     <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                     <dd>Do not throw a graph changed event,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                     <dd>Throw an event that contains only the given node,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                     <dd>Collect the changes of the graph and throw an event later.</dd>
   *                   </dl>
   * @return The node that was removed from the graph.
   * @see #canRemoveNode(Object)
   */
  N removeNode(N aNode, int aEventMode);

  /**
   * Checks whether the given edge can be removed from the graph.
   *
   * @param aEdge The edge to be removed.
   * @return <code>true</code> if the edge can be removed.
   */
  boolean canRemoveEdge(E aEdge);

  /**
   * Removes the given edge from the graph.
   *
   * @param aEdge      The edge to be removed.
   * @param aEventMode One of the fire-event modes:
   *                   <dl>
   *                     <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                     <dd/>
   *                     <dd>Do not throw a graph changed event,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                     <dd/>
   *                     <dd>Throw an event that contains only the given edge,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                     <dd/>
   *                     <dd>collect changes to the graph and throw an event later.</dd>
   *                   </dl>
   * @return aEdge the reference to the removed edge.
   * @see #canRemoveEdge(Object)
   */
  E removeEdge(E aEdge, int aEventMode);

  /**
   * Removes all edges from the graph and throws an event in the given mode.
   * The nodes of the graph remain unchanged.
   *
   * @param aEventMode One of the fire-event modes:
   *                   <dl>
   *                     <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                     <dd>Do not throw a graph changed event,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                     <dd>Throw an event that contains all removed edges,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                     <dd>Collect changes to the graph and throw an event later.</dd>
   *                   </dl>
   * @see #removeEdge(Object, int)
   */
  void removeEdges(int aEventMode);

  /**
   * <p>Clears the graph, removing all nodes and edges.</p>
   *
   * @param aEventMode One of the fire-event modes:
   *                   <dl>
   *                     <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                     <dd>Do not throw a graph changed event,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                     <dd>Throw an event that contains all removed nodes,</dd>
   *                     <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                     <dd>Collect changes to the graph and throw an event later.</dd>
   *                   </dl>
   */
  void clear(int aEventMode);

  /**
   * Fires all collected graph changes.
   */
  void fireCollectedGraphChanges();

  /**
   * Indicates that a change has occurred for the given node.
   *
   * @param aChangedNode The node that has changed.
   * @param aEventMode   One of the fire-event modes:
   *                     <dl>
   *                       <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                       <dd>Do not throw a graph changed event,</dd>
   *                       <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                       <dd>Throw an event for the given node change.</dd>
   *                       <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                       <dd>Collect changes to the graph and throw an event later,</dd>
   *                     </dl>
   */
  void nodeChanged(N aChangedNode, int aEventMode);

  /**
   * Indicates that changes have occurred for the given nodes.
   *
   * @param aChangedNodes The nodes that have changed.
   * @param aEventMode    One of the fire-event modes:
   *                      <dl>
   *                        <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                        <dd>Do not throw a graph changed event,</dd>
   *                        <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                        <dd>Throw an event for the given node changes.</dd>
   *                        <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                        <dd>Collect changes to the graph and throw an event later,</dd>
   *                      </dl>
   */
  void nodesChanged(Vector<N> aChangedNodes, int aEventMode);

  /**
   * Indicates that a change has occurred for the given edge.
   *
   * @param aChangedEdge The edge that has changed.
   * @param aEventMode   One of the fire-event modes:
   *                     <dl>
   *                       <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                       <dd>Do not throw a graph changed event,</dd>
   *                       <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                       <dd>Throw an event for the given edge change,</dd>
   *                       <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                       <dd>collect changes to the graph and throw an event later.</dd>
   *                     </dl>
   */
  void edgeChanged(E aChangedEdge, int aEventMode);

  /**
   * Indicates that changes have occurred for the given edges.
   *
   * @param aChangedEdges The edges that have changed.
   * @param aEventMode    One of the fire-event modes:
   *                      <dl>
   *                        <dt><code>GRAPH_EVENT_MODE_NOT_FIRED</code></dt>
   *                        <dd>Do not throw a graph changed event,</dd>
   *                        <dt><code>GRAPH_EVENT_MODE_FIRE_SINGLE_CHANGE</code></dt>
   *                        <dd>Throw an event for the given edge changes,</dd>
   *                        <dt><code>GRAPH_EVENT_MODE_FIRE_COLLECTABLE_CHANGE</code></dt>
   *                        <dd>collect changes to the graph and throw an event later.</dd>
   *                      </dl>
   */
  void edgesChanged(Vector<E> aChangedEdges, int aEventMode);

}
