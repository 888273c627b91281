package com.luciad.network.graph;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/**
 * This EventObject describes which elements of the graph have been changed, i.e. nodes and edges.
 * Additionally the change is qualified (see {@link Change}).
 *
 * @see ILcdGraphListener
 */
public class TLcdGraphChangedEvent<N, E> extends EventObject {

  /**
   * A bit mask of the constants below. Each constant is a distinct bit, so they combine with OR;
   * for example, NODES_ADDED | EDGES_ADDED is 0x09.
   */
  private int changeCode;
  /**
   * The individual change vectors run parallel to these: index i holds the Change for element i.
   * They may be null.
   */
  private Vector<N> changedNodes;
  private Vector<E> changedEdges;
  private Vector individualNodeChanges;
  private Vector individualEdgeChanges;

  /**
   * Indicates that the event reports nodes that have been added.
   */
  public static final int NODES_ADDED = 0x01;

  /**
   * Indicates that the event reports nodes that have been removed.
   */
  public static final int NODES_REMOVED = 0x02;

  /**
   * Indicates that nodes in this graph have been changed.
   */
  public static final int NODES_CHANGED = 0x04;

  /**
   * Indicates that the event reports edges that have been added.
   */
  public static final int EDGES_ADDED = 0x08;

  /**
   * Indicates that the event reports edges that have been removed.
   */
  public static final int EDGES_REMOVED = 0x10;

  /**
   * Indicates that edges in this graph have been changed.
   */
  public static final int EDGES_CHANGED = 0x20;

  /**
   * Indicates that all edges in the graph have been removed.
   */
  public static final int ALL_EDGES_REMOVED = 0x40;

  /**
   * Indicates that all nodes and edges in the graph have been removed.
   */
  public static final int CLEARED = 0x80;

  /**
   * Java typesafe enum describing the change for a specific element in the graph.
   */
  public final static class Change {

    /**
     * Denotes the addition of an element to the graph.
     */
    public final static Change ADDED = new Change();

    /**
     * Denotes the removal of an element from the graph.
     */
    public final static Change REMOVED = new Change();

    /**
     * Denotes the change of an element in the graph.
     */
    public final static Change CHANGED = new Change();

    /**
     * Change instances can only be created internally.
     */
    private Change() {
    }
  }

  /**
   * Constructs a <code>TLcdGraphChangedEvent</code> object.
   *
   * @param aGraph                 The graph that generates the event.
   * @param aCode                  A bitwise combination of the change that is to be registered.
   * @param aChangedNodes          Vector containing all the nodes that are changed in the graph.
   * @param aIndividualNodeChanges A vector containing for each distinct node what kind of change
   *                               occurred. If this vector is <code>null</code> this value is ignored.
   * @param aChangedEdges          Vector containing all the edges that are changed in the graph.
   * @param aIndividualEdgeChanges A vector containing for each distinct edge what kind of change
   *                               occurred. If this vector is <code>null</code> this value is ignored.
   * @throws IllegalArgumentException If <code>aGraph</code> is null.
   */
  public TLcdGraphChangedEvent(ILcdGraph aGraph, int aCode,
                               Vector<N> aChangedNodes, Vector aIndividualNodeChanges,
                               Vector<E> aChangedEdges, Vector aIndividualEdgeChanges) {
    // EventObject rejects a null source with IllegalArgumentException. The vectors are kept as
    // given, not copied, so later changes by the sender show through here.
    super(aGraph);
    changeCode = aCode;
    changedNodes = aChangedNodes;
    individualNodeChanges = aIndividualNodeChanges;
    changedEdges = aChangedEdges;
    individualEdgeChanges = aIndividualEdgeChanges;
  }

  /**
   * Returns the graph where the change took place.
   *
   * @return the graph where the change took place.
   */
  public ILcdGraph getGraph() {
    // The source is always the graph passed to the constructor.
    return (ILcdGraph) super.getSource();
  }

  /**
   * Returns an integer representing the code in which the change took place.
   *
   * @return an integer representing the code in which the change took place.
   */
  public int getCode() {
    return changeCode;
  }

  /**
   * Returns an enumeration over the nodes that changed in order of insertion.
   * Several nodes can be categorized as changed.
   *
   * @return An enumeration over the nodes that changed in order of insertion.
   */
  public Enumeration<N> nodes() {
    return changedNodes.elements();
  }

  /**
   * Returns an enumeration over the edges that changed in order of insertion.
   * Several edges can be categorized as changed.
   *
   * @return An enumeration over the edges that changed in order of insertion.
   */
  public Enumeration<E> edges() {
    return changedEdges.elements();
  }

  /**
   * Returns the number of nodes that changed.
   *
   * @return The number of nodes that changed.
   */
  public int nodeCount() {
    return changedNodes.size();
  }

  /**
   * Returns the number of edges that changed.
   *
   * @return The number of edges that changed.
   */
  public int edgeCount() {
    return changedEdges.size();
  }

  /**
   * Checks if the given node was one of the changed nodes.
   *
   * @param aObject The object to be checked.
   * @return <code>true</code> if the given node was one of the changed nodes; <code>false</code>
   * otherwise.
   */
  public boolean containsNode(N aObject) {
    return changedNodes.contains(aObject);
  }

  /**
   * Checks if the given edge was one of the changed edges.
   *
   * @param aObject The object to be checked.
   * @return <code>true</code> if the given edge was one of the changed edges; <code>false</code>
   * otherwise.
   */
  public boolean containsEdge(E aObject) {
    return changedEdges.contains(aObject);
  }

  /**
   * Checks if the given node was one of the changed nodes, and if so
   * the exact kind of change that was performed on the node.
   *
   * @param aObject The object to be checked.
   * @return If the given node was one of the changed nodes, the exact kind of change that was
   * performed on the node. Note that this return value can be <code>null</code>.
   */
  public Change retrieveNodeChange(N aObject) {
    try {
      // If the node is absent, indexOf gives -1 and elementAt throws. If the change vector is
      // null, a NullPointerException is thrown. Both cases are caught and yield null. For a
      // duplicate node, the first occurrence wins.
      return (Change) individualNodeChanges.elementAt(changedNodes.indexOf(aObject));
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Checks if the given edge was one of the changed edges, and if so
   * the exact kind of change that was performed on the edge.
   *
   * @param aObject The object to be checked.
   * @return If the given edge was one of the changed edges, the exact kind of change that was
   * performed on the edge. Note that this return value can be <code>null</code>.
   */
  public Change retrieveEdgeChange(E aObject) {
    try {
      // Same lookup as for nodes. An absent edge, a null change vector or a shorter change vector
      // all yield null.
      return (Change) individualEdgeChanges.elementAt(changedEdges.indexOf(aObject));
    } catch (Exception ex) {
      return null;
    }
  }
}
