/*
 * Stores a directed graph as two hash tables keyed by the caller's node and edge objects, each
 * mapping to a private record. A node record keeps the list of edges that touch it, and an edge
 * record points at its start and end node records. Queries read these tables and throw
 * IllegalArgumentException for an edge or node that was never added. Each change updates the
 * tables first and then hands the element and event mode to a GraphChangeCollector built around
 * this graph, which also keeps the listeners. The canAdd and canRemove methods hold the
 * preconditions for the matching mutators, so nodes go in before their edges and edges come out
 * before their nodes.
 */
package com.luciad.network.graph;

import com.luciad.internal.network.graph.GraphChangeCollector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Simple implementation of a graph.</p>
 * <p>We can use the graph for the storage of arbitrary object. The only restriction is that the
 * stored objects cannot be used more than once per instance of the graph. They may, however,
 * be used once in each instance. This makes it possible, for example, to store the same node or edge
 * objects in several different graphs.</p>
 *
 * @see ILcdGraph
 */
public class TLcdGraph<N, E> implements ILcdEditableGraph<N, E> {

  /**
   * Lookups use the node's equals and hashCode, and Hashtable rejects null keys, so a null node
   * passed to containsNode throws NullPointerException.
   */
  private Hashtable<Object, InternalNode> nodeMap;
  private Hashtable<Object, InternalEdge> edgeMap;

  private GraphChangeCollector eventDispatcher;

  /**
   * Creates a new empty graph.
   */
  public TLcdGraph() {
    nodeMap = new Hashtable<Object, InternalNode>();
    edgeMap = new Hashtable<Object, InternalEdge>();

    // The collector gets this graph as the source for the events it builds, and all listener and
    // change bookkeeping is delegated to it.
    eventDispatcher = new GraphChangeCollector(this);
  }

  @Override
  public boolean containsNode(N aNode) {
    return nodeMap.containsKey(aNode);
  }

  @Override
  public Enumeration<N> getNodes() {
    return (Enumeration<N>) nodeMap.keys();
  }

  @Override
  public boolean containsEdge(E aEdge) {
    return edgeMap.containsKey(aEdge);
  }

  @Override
  public Enumeration<E> getEdges() {
    return (Enumeration<E>) edgeMap.keys();
  }

  @Override
  public Enumeration<E> getEdges(N aNode) {
    InternalNode internal_node = nodeMap.get(aNode);
    if (internal_node == null) {
      throw new IllegalArgumentException("Node not part of graph.");
    }
    // Returns a live view of the node's edge Vector, so adding or removing edges while it is being
    // read changes what it yields.
    return internal_node.edges.elements();
  }

  @Override
  public N getStartNode(E aEdge) {
    InternalEdge internal_edge = edgeMap.get(aEdge);
    if (internal_edge == null) {
      throw new IllegalArgumentException("Edge not part of graph: " + aEdge);
    }
    return (N) internal_edge.startNode.node;
  }

  @Override
  public N getEndNode(E aEdge) {
    InternalEdge internal_edge = edgeMap.get(aEdge);
    if (internal_edge == null) {
      throw new IllegalArgumentException("Edge not part of graph: " + aEdge);
    }
    return (N) internal_edge.endNode.node;
  }

  @Override
  public N getOppositeNode(E aEdge, N aNode) {
    InternalEdge internal_edge = edgeMap.get(aEdge);
    if (internal_edge == null) {
      throw new IllegalArgumentException("Edge not part of graph.");
    }
    if (aNode == null) {
      throw new NullPointerException("Node is null.");
    }

    // The start node is tested first, so for a self-loop whose start and end are the same node,
    // that node itself is returned.
    if (internal_edge.startNode.node.equals(aNode)) {
      return (N) internal_edge.endNode.node;
    } else if (internal_edge.endNode.node.equals(aNode)) {
      return (N) internal_edge.startNode.node;
    } else {
      throw new IllegalArgumentException("The given node is not connected to the given edge.");
    }
  }

  @Override
  public boolean isConnected(E aEdge, N aNode) {
    InternalEdge internal_edge = edgeMap.get(aEdge);
    if (internal_edge == null) {
      throw new IllegalArgumentException("Edge not part of graph.");
    }
    if (aNode == null) {
      throw new NullPointerException("Node is null.");
    }

    if (internal_edge.startNode.node.equals(aNode) || internal_edge.endNode.node.equals(aNode)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Adds the specified graph listener to the graph. The listener should listen to
   * any change that occurs in the graph.
   *
   * @param aGraphListener The listener to add.
   */
  @Override
  public void addGraphListener(ILcdGraphListener<N, E> aGraphListener) {
    eventDispatcher.addGraphListener(aGraphListener);
  }

  /**
   * Deletes the specified graph listener to the graph. The listener does not
   * listen to any change that occurs in the graph anymore.
   *
   * @param aGraphListener The listener to remove.
   */
  @Override
  public void removeGraphListener(ILcdGraphListener<N, E> aGraphListener) {
    eventDispatcher.removeGraphListener(aGraphListener);
  }

  @Override
  public boolean canAddNode(N aNode) {
    return aNode != null && !containsNode(aNode);
  }

  @Override
  public void addNode(N aNode, int aFireEventMode) {
    InternalNode internalNode = new InternalNode(aNode);
    nodeMap.put(aNode, internalNode);

    eventDispatcher.addNode(aNode, aFireEventMode);
  }

  @Override
  public boolean canRemoveNode(N aNode) {
    // removeNode does not touch edge records, so this demands an empty incidence list to keep
    // every edge record pointing at a node still in nodeMap.
    return aNode != null && containsNode(aNode) && !getEdges(aNode).hasMoreElements();
  }

  @Override
  public N removeNode(N aNode, int aFireEventMode) {
    // Precondition is canRemoveNode: for an unknown node remove returns null and the next line
    // throws NullPointerException.
    InternalNode internalNode = nodeMap.remove(aNode);

    eventDispatcher.removeNode(internalNode.node, aFireEventMode);
    return (N) internalNode.node;
  }

  @Override
  public boolean canAddEdge(E aEdge, N aStartNode, N aEndNode) {
    // Both endpoints must already be in the graph and the edge must be new, since addEdge would
    // otherwise replace the old edge record while leaving it in its nodes' lists.
    return aEdge != null && aStartNode != null && aEndNode != null && !containsEdge(aEdge) && containsNode(aStartNode) && containsNode(aEndNode);
  }

  @Override
  public void addEdge(E aEdge, N aStartNode, N aEndNode, int aFireEventMode) {
    InternalNode start_internal_node = nodeMap.get(aStartNode);
    InternalNode end_internal_node = nodeMap.get(aEndNode);

    if (start_internal_node == null) {
      throw new IllegalArgumentException("The start node of the edge is not part of the graph.");
    }
    if (end_internal_node == null) {
      throw new IllegalArgumentException("The end node of the edge is not part of the graph.");
    }

    // The record is stored before being linked to both endpoints, so getEdges(node) on either end
    // lists the new edge.
    InternalEdge internal_edge = new InternalEdge(aEdge, start_internal_node, end_internal_node);
    edgeMap.put(aEdge, internal_edge);
    // A self-loop from A to A is added to A's list twice, so getEdges(A) yields it twice and A
    // stays unremovable until it is gone.
    start_internal_node.addEdge2(aEdge);
    end_internal_node.addEdge2(aEdge);

    eventDispatcher.addEdge(aEdge, aFireEventMode);
  }

  @Override
  public boolean canRemoveEdge(E aEdge) {
    return aEdge != null && containsEdge(aEdge);
  }

  @Override
  public E removeEdge(E aEdge, int aFireEventMode) {
    InternalEdge internal_edge = edgeMap.get(aEdge);

    // removeElement drops only the first match, so for a self-loop these two calls together clear
    // both entries in the one list.
    internal_edge.startNode.removeEdge2(aEdge);
    internal_edge.endNode.removeEdge2(aEdge);
    edgeMap.remove(aEdge);

    eventDispatcher.removeEdge(internal_edge.edge, aFireEventMode);
    return (E) internal_edge.edge;
  }

  @Override
  public void removeEdges(int aFireEventMode) {
    // Nodes stay, but each incidence list is emptied, so afterwards canRemoveNode holds for every
    // node.
    edgeMap.clear();
    Enumeration nodes_enum = nodeMap.elements();
    while (nodes_enum.hasMoreElements()) {
      ( (InternalNode) nodes_enum.nextElement() ).removeAllEdges();
    }
    eventDispatcher.clearEdgeChanges(aFireEventMode);
  }

  @Override
  public void clear(int aFireEventMode) {
    // Node records are discarded with the map, so their edge lists need no separate clearing here.
    edgeMap.clear();
    nodeMap.clear();
    eventDispatcher.clearAllChanges(aFireEventMode);
  }

  @Override
  public void fireCollectedGraphChanges() {
    eventDispatcher.fireCollectedGraphChanges();
  }

  @Override
  public void nodeChanged(N aNode, int aEventMode) {
    eventDispatcher.nodeChanged(aNode, aEventMode);
  }

  @Override
  public void nodesChanged(Vector<N> aNodes, int aEventMode) {
    eventDispatcher.nodesChanged(aNodes, aEventMode);
  }

  @Override
  public void edgeChanged(E aEdge, int aEventMode) {
    eventDispatcher.edgeChanged(aEdge, aEventMode);
  }

  @Override
  public void edgesChanged(Vector<E> aEdges, int aEventMode) {
    eventDispatcher.edgesChanged(aEdges, aEventMode);
  }

  /**
   * Returns a string representation of this graph.
   *
   * @return a string representation of this graph.
   */
  @Override
  public String toString() {
    // For example three nodes and two edges give "graph (#nodes: 3, #edges: 2)".
    return "graph (#nodes: " + nodeMap.size() + ", #edges: " + edgeMap.size() + ")";
  }

  static private class InternalNode {

    /**
     * Edges touching this node in the order they were added, holding an edge once per matching
     * endpoint.
     */
    Vector edges;

    Object node;

    InternalNode(Object aNode) {
      node = aNode;
      edges = new Vector();
    }

    void addEdge2(Object aEdge) {
      edges.addElement(aEdge);
    }

    void removeEdge2(Object aEdge) {
      edges.removeElement(aEdge);
    }

    void removeAllEdges() {
      edges.removeAllElements();
    }

    @Override
    public String toString() {
      return node.toString();
    }
  }

  /**
   * Holds the endpoint records rather than node objects, so getStartNode and getEndNode need a
   * single map lookup.
   */
  static private class InternalEdge {

    InternalNode startNode;
    InternalNode endNode;

    Object edge;

    InternalEdge(Object aEdge, InternalNode aStartInternalNode, InternalNode aEndInternalNode) {
      edge = aEdge;
      startNode = aStartInternalNode;
      endNode = aEndInternalNode;
    }

    @Override
    public String toString() {
      return startNode + "-" + endNode;
    }
  }
}
