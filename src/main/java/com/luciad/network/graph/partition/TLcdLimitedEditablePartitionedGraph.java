/*
 * Implements a partitioned graph as an ordered list of partition graphs plus a private boundary
 * graph that holds only the edges joining partitions, together with those edges' end nodes. Read
 * methods such as containsEdge, getEdges or getStartNode answer by checking the boundary graph and
 * scanning the partitions in order. Every edit passes the caller's two fire event modes to two
 * collectors, one for graph events and one for partitioned-graph events. Edits made inside a
 * partition reach this graph's listeners through one shared listener. Partitions must be added
 * before boundary edges that touch them, and canRemovePartition refuses a partition until its
 * boundary edges are removed.
 */
package com.luciad.network.graph.partition;

import com.luciad.internal.network.graph.partition.PartitionedGraphChangeCollector;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.TLcdGraphChangedEvent;
import com.luciad.util.enumeration.TLcdCompositeEnumeration;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * This class provides an implementation of <code>ILcdPartitionedGraph</code>.
 * </p>
 */
public class TLcdLimitedEditablePartitionedGraph<N, E> implements ILcdLimitedEditablePartitionedGraph<N, E> {

  /**
   * Kept in insertion order; getPartitionForNode and getPartitionForEdge scan it front to back, so
   * the first partition that contains an element is the one reported.
   */
  private Vector<ILcdGraph<N, E>> partitions;
  /**
   * Holds the boundary edges and their end nodes; a node is put here when its first boundary edge
   * is added, and removeBoundaryEdge drops it when its last one is removed.
   */
  TLcdLimitedEditablePartitionedGraph<N, E>.BoundaryGraph boundaryGraph;
  /**
   * Collects changes for the ILcdGraphListener instances registered on this graph; partition edits
   * and boundary edits both end up here.
   */
  private GraphChangeCollector<N, E> graphEventDispatcher;
  private PartitionedGraphChangeCollector partitionedGraphEventDispatcher;

  /**
   * One instance is registered on every partition, so passing the same object to
   * removeGraphListener detaches it in removePartition and clear.
   */
  private TLcdLimitedEditablePartitionedGraph<N, E>.PartitionGraphListener graphListener;

  /**
   * Starts with no partitions and an empty boundary graph; both collectors get this graph as their
   * source.
   */
  public TLcdLimitedEditablePartitionedGraph() {
    partitions = new Vector<ILcdGraph<N, E>>();
    boundaryGraph = new BoundaryGraph();
    graphEventDispatcher = new GraphChangeCollector<N, E>(this);
    partitionedGraphEventDispatcher = new PartitionedGraphChangeCollector(this);
    graphListener = new PartitionGraphListener();
  }


  // =====================[ methods boundary operations ]=============================

  @Override
  public boolean canAddBoundaryEdge(E aEdge, N aStartNode, N aEndNode) {
    // Null arguments give false here, while containsEdge and getPartitionForNode would throw, so
    // this check must come first.
    if (aEdge == null || aStartNode == null || aEndNode == null) {
      return false;
    }
    // Rejects an edge already present in any partition or in the boundary graph.
    if (containsEdge(aEdge)) {
      return false;
    }
    // Both end nodes must already lie in partitions, which is why partitions are added before
    // boundary edges.
    ILcdGraph start_graph = getPartitionForNode(aStartNode);
    ILcdGraph end_graph = getPartitionForNode(aEndNode);
    if (start_graph == null || end_graph == null) {
      return false;
    }
    // Partitions are compared by identity; an edge whose two nodes are both in partition P is an
    // inner edge of P, not a boundary edge, so it gives false.
    if (start_graph == end_graph) {
      return false;
    }
    return true;
  }

  /**
   * Performs none of the checks of canAddBoundaryEdge; callers run that first.
   */
  @Override
  public void addBoundaryEdge(E aEdge, N aStartNode, N aEndNode,
                              int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    // End nodes are added only once, so a node shared by several boundary edges appears a single
    // time in the boundary graph.
    if (!boundaryGraph.containsNode(aStartNode)) {
      boundaryGraph.addNode(aStartNode, 2);
    }

    if (!boundaryGraph.containsNode(aEndNode)) {
      boundaryGraph.addNode(aEndNode, 2);
    }

    // The inner boundary graph is always edited with mode 2; the caller's modes apply only to the
    // two collectors below.
    boundaryGraph.addEdge(aEdge, aStartNode, aEndNode, 2);
    graphEventDispatcher.addEdge(aEdge, aGraphFireEventMode);
    partitionedGraphEventDispatcher.addEdge(aEdge, aPartitionedGraphFireEventMode);
  }

  @Override
  public boolean canRemoveBoundaryEdge(E aEdge) {
    return aEdge != null && boundaryGraph.containsEdge(aEdge);
  }

  @Override
  public E removeBoundaryEdge(E aEdge,
                              int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    // Both end nodes are read before removal, because afterwards the boundary graph no longer
    // knows the edge.
    N start_node = boundaryGraph.getStartNode(aEdge);
    N end_node = boundaryGraph.getEndNode(aEdge);
    E edge = boundaryGraph.removeEdge(aEdge, 2);

    // A node is dropped from the boundary graph once it has no boundary edge left;
    // findBoundaryEdges finds edges only through these nodes.
    if (!boundaryGraph.getEdges(start_node).hasMoreElements()) {
      boundaryGraph.removeNode(start_node, 2);
    }

    if (!boundaryGraph.getEdges(end_node).hasMoreElements()) {
      boundaryGraph.removeNode(end_node, 2);
    }
    // The removed edge is reported to both collectors only after the structure has changed.
    graphEventDispatcher.removeEdge(edge, aGraphFireEventMode);
    partitionedGraphEventDispatcher.removeEdge(edge, aPartitionedGraphFireEventMode);
    return edge;
  }

  @Override
  public boolean canRemoveBoundaryEdges(ILcdGraph<N, E> aPartition) {
    // Unlike removeBoundaryEdges, this test never throws: a null or foreign partition just gives
    // false.
    return aPartition != null && partitions.contains(aPartition);
  }

  /**
   * A null partition throws NullPointerException and a partition not in this graph throws
   * IllegalArgumentException, both from findBoundaryEdges.
   */
  @Override
  public Enumeration<E> removeBoundaryEdges(ILcdGraph<N, E> aPartition,
                                            int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    Vector<E> boundary_edges = new Vector<E>();
    Enumeration<E> edges_enum = findBoundaryEdges(aPartition);
    // The edges are collected before any is removed: the enumeration runs over the live edge
    // lists of the boundary graph.
    while (edges_enum.hasMoreElements()) {
      boundary_edges.addElement(edges_enum.nextElement());
    }
    for (E edge : boundary_edges) {
      boundaryGraph.removeEdge(edge, 2);
    }

    // findBoundaryNodes returns a copied Vector, so removing nodes inside this loop does not
    // disturb the enumeration.
    Enumeration<N> nodes_enum = findBoundaryNodes(aPartition);
    while (nodes_enum.hasMoreElements()) {
      N node = nodes_enum.nextElement();
      if (!boundaryGraph.getEdges(node).hasMoreElements()) {
        boundaryGraph.removeNode(node, 2);
      }
    }
    // All removed edges are reported as one batch, and the returned enumeration runs over that
    // same collected Vector.
    graphEventDispatcher.removeEdges(boundary_edges, aGraphFireEventMode);
    partitionedGraphEventDispatcher.removeEdges(boundary_edges,
                                                                    aPartitionedGraphFireEventMode);
    return boundary_edges.elements();
  }

  @Override
  public void clearBoundaryGraph(int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    // Edges are copied only when the graph mode is not 2, the only case in which they are
    // reported, and they must be copied before clear empties the boundary graph.
    Vector<E> edges = new Vector<E>();
    if (aGraphFireEventMode != 2) {
      Enumeration<E> edges_enum = boundaryGraph.getEdges();
      while (edges_enum.hasMoreElements()) {
        edges.addElement(edges_enum.nextElement());
      }
    }
    boundaryGraph.clear(2);
    if (aGraphFireEventMode != 2) {
      graphEventDispatcher.removeEdges(edges, aGraphFireEventMode);
    }
    // The partitioned-graph collector gets one clearChanges call instead of one change per edge.
    partitionedGraphEventDispatcher.clearChanges(aPartitionedGraphFireEventMode);
  }

  // ================[ methods partition operations ]======================

  @Override
  public boolean canAddPartition(ILcdGraph<N, E> aPartition) {
    // The null test must come before containsPartition, which throws on null; the || stops early.
    if (aPartition == null || containsPartition(aPartition)) {
      return false;
    }
    // A partition sharing any node or edge with this graph, boundary edges included, is refused,
    // so each node lies in at most one partition and getPartitionForNode gives a single answer.
    Enumeration<N> nodes_enum = aPartition.getNodes();
    while (nodes_enum.hasMoreElements()) {
      if (containsNode(nodes_enum.nextElement())) {
        return false;
      }
    }

    Enumeration<E> edges_enum = aPartition.getEdges();
    while (edges_enum.hasMoreElements()) {
      if (containsEdge(edges_enum.nextElement())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only null is checked; callers run canAddPartition first for the other rules.
   */
  @Override
  public void addPartition(ILcdGraph<N, E> aPartition,
                           int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    if (aPartition == null) {
      throw new NullPointerException("The given partition must not be null.");
    }
    partitions.addElement(aPartition);
    // After this call, edits made directly on the partition are forwarded to this graph's
    // listeners.
    aPartition.addGraphListener(graphListener);
    // With graph mode 2 nothing is collected here; otherwise each node and then each edge goes to
    // the collector with mode 1, and mode 0 then fires them right away.
    if (aGraphFireEventMode != 2) {
      Enumeration<N> nodes_enum = aPartition.getNodes();
      while (nodes_enum.hasMoreElements()) {
        graphEventDispatcher.addNode(nodes_enum.nextElement(), 1);
      }

      Enumeration<E> edges_enum = aPartition.getEdges();
      while (edges_enum.hasMoreElements()) {
        graphEventDispatcher.addEdge(edges_enum.nextElement(), 1);
      }
      if (aGraphFireEventMode == 0) {
        graphEventDispatcher.fireCollectedGraphChanges();
      }
    }
    partitionedGraphEventDispatcher.addPartition(aPartition, aPartitionedGraphFireEventMode);
  }

  @Override
  public boolean canRemovePartition(ILcdGraph<N, E> aPartition) {
    // The order of the || avoids exceptions: null is tested before containsPartition, and a
    // foreign partition is rejected before findBoundaryEdges, which would throw
    // IllegalArgumentException for it.
    if (aPartition == null || !containsPartition(aPartition) ||
        findBoundaryEdges(aPartition).hasMoreElements()) {
      return false;
    }
    return true;
  }

  /**
   * Boundary edges touching the partition are not removed here; call removeBoundaryEdges or
   * removeBoundaryEdge first, as canRemovePartition requires.
   */
  @Override
  public void removePartition(ILcdGraph<N, E> aPartition,
                              int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    if (aPartition == null) {
      throw new NullPointerException("The given partition must not be null.");
    }
    partitions.removeElement(aPartition);
    aPartition.removeGraphListener(graphListener);

    // Edges are reported before nodes, the reverse of the order used in addPartition.
    if (aGraphFireEventMode != 2) {
      Enumeration<E> edges_enum = aPartition.getEdges();
      while (edges_enum.hasMoreElements()) {
        graphEventDispatcher.removeEdge(edges_enum.nextElement(), 1);
      }

      Enumeration<N> nodes_enum = aPartition.getNodes();
      while (nodes_enum.hasMoreElements()) {
        graphEventDispatcher.removeNode(nodes_enum.nextElement(), 1);
      }

      if (aGraphFireEventMode == 0) {
        graphEventDispatcher.fireCollectedGraphChanges();
      }
    }
    partitionedGraphEventDispatcher.removePartition(aPartition, aPartitionedGraphFireEventMode);
  }

  @Override
  public void clear(int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    // The boundary graph is emptied with mode 2; its edges are not reported one by one.
    boundaryGraph.clear(2);
    // As in removePartition, the dropped partitions no longer report to this graph.
    Enumeration<ILcdGraph<N, E>> partitions_enum = partitions.elements();
    while (partitions_enum.hasMoreElements()) {
      partitions_enum.nextElement().removeGraphListener(graphListener);
    }
    partitions.removeAllElements();
    // The graph collector gets a single clear with the caller's mode, and the partitioned
    // collector invalidates everything.
    graphEventDispatcher.clear(aGraphFireEventMode);
    partitionedGraphEventDispatcher.invalidateAll(aPartitionedGraphFireEventMode);
  }

  // ===============[ more fire notification methods ]=================

  @Override
  public void fireCollectedPartitionedGraphChanges() {
    partitionedGraphEventDispatcher.fireCollectedPartitionedGraphChanges();
  }

  @Override
  public void boundaryEdgeChanged(E aBoundaryEdge, int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    // Does not check that the edge is a boundary edge; it only forwards the change to both
    // collectors.
    graphEventDispatcher.edgeChanged(aBoundaryEdge, aGraphFireEventMode);
    partitionedGraphEventDispatcher.changeEdge(aBoundaryEdge, aPartitionedGraphFireEventMode);
  }

  @Override
  public void boundaryEdgesChanged(Vector<E> aBoundaryEdges,
                                   int aPartitionedGraphFireEventMode, int aGraphFireEventMode) {
    graphEventDispatcher.edgesChanged(aBoundaryEdges, aGraphFireEventMode);
    partitionedGraphEventDispatcher.changeEdges(aBoundaryEdges, aPartitionedGraphFireEventMode);
  }

  //===========[ interface ILcdPartitionedGraph-implementation ]======================

  @Override
  public Enumeration<ILcdGraph<N, E>> getPartitions() {
    return partitions.elements();
  }

  @Override
  public boolean containsPartition(ILcdGraph<N, E> aPartition) {
    // Throws on null, so methods that may receive null test for it before calling this.
    if (aPartition == null) {
      throw new NullPointerException("Partitioning must not be null.");
    }
    return partitions.contains(aPartition);
  }

  @Override
  public ILcdGraph<N, E> getPartitionForNode(N aNode) {
    if (aNode == null) {
      throw new NullPointerException("Node must not be null.");
    }
    // Linear in the number of partitions; containsNode, getEdges(N) and canAddBoundaryEdge all pay
    // this cost for every node.
    for (int i = 0; i < partitions.size(); i++) {
      if (partitions.elementAt(i).containsNode(aNode)) {
        return partitions.elementAt(i);
      }
    }
    return null;
  }

  @Override
  public ILcdGraph<N, E> getPartitionForEdge(E aEdge) {
    // Boundary edges belong to no partition, so this gives null for them.
    if (aEdge == null) {
      throw new NullPointerException("Edge must not be null.");
    }
    for (int i = 0; i < partitions.size(); i++) {
      if (partitions.elementAt(i).containsEdge(aEdge)) {
        return partitions.elementAt(i);
      }
    }
    return null;
  }

  @Override
  public Enumeration<N> getBoundaryNodes(ILcdGraph<N, E> aPartition) {
    return findBoundaryNodes(aPartition);
  }

  @Override
  public Enumeration<E> getBoundaryEdges(ILcdGraph<N, E> aPartition) {
    return findBoundaryEdges(aPartition);
  }

  @Override
  public ILcdGraph<N, E> getBoundaryGraph() {
    return boundaryGraph;
  }

  @Override
  public void addPartitionedGraphListener(
      ILcdPartitionedGraphListener aPartitionedGraphListener) {
    partitionedGraphEventDispatcher.addListener(aPartitionedGraphListener);
  }

  @Override
  public void removePartitionedGraphListener(
      ILcdPartitionedGraphListener aPartitionedGraphListener) {
    partitionedGraphEventDispatcher.removeListener(aPartitionedGraphListener);
  }

  /// ============[ implementation of ILcdGraph interface ]===============

  @Override
  public boolean containsNode(N aNode) {
    // Only partitions are searched; a node found only in the boundary graph would not count.
    if (aNode == null) {
      throw new NullPointerException("Node must not be null");
    }
    return getPartitionForNode(aNode) != null;
  }

  @Override
  public Enumeration<N> getNodes() {
    // Boundary nodes are not added separately, so with disjoint partitions each node is listed
    // once.
    Vector<Enumeration<N>> child_enumerations = new Vector<Enumeration<N>>();
    for (int i = 0; i < partitions.size(); i++) {
      child_enumerations.addElement(partitions.elementAt(i).getNodes());
    }
    return new TLcdCompositeEnumeration(child_enumerations.elements());
  }

  @Override
  public boolean containsEdge(E aEdge) {
    if (aEdge == null) {
      throw new NullPointerException("Edge must not be null");
    }

    // An edge counts if it is an inner edge of some partition or a boundary edge.
    if (getPartitionForEdge(aEdge) == null && !boundaryGraph.containsEdge(aEdge)) {
      return false;
    } else {
      return true;
    }
  }


  @Override
  public Enumeration<E> getEdges() {
    Vector<Enumeration<E>> child_enumerations = new Vector<Enumeration<E>>();
    for (int i = 0; i < partitions.size(); i++) {
      child_enumerations.addElement(partitions.elementAt(i).getEdges());
    }
    // Boundary edges are listed after the inner edges of all partitions.
    child_enumerations.addElement(boundaryGraph.getEdges());
    return new TLcdCompositeEnumeration(child_enumerations.elements());
  }

  @Override
  public Enumeration<E> getEdges(N aNode) {
    // A null node throws NullPointerException from getPartitionForNode; a node not in any
    // partition throws IllegalArgumentException.
    ILcdGraph<N, E> partition = getPartitionForNode(aNode);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }
    Enumeration<E> child_enum = partition.getEdges(aNode);
    // A node with two inner edges and one boundary edge yields three edges: the partition's two
    // first, then the boundary one.
    if (boundaryGraph.containsNode(aNode)) {
      Enumeration<E> boundary_enum = boundaryGraph.getEdges(aNode);
      Vector<Enumeration<E>> enums = new Vector<Enumeration<E>>();
      enums.addElement(child_enum);
      enums.addElement(boundary_enum);
      return new TLcdCompositeEnumeration(enums.elements());
    } else {
      return child_enum;
    }
  }

  @Override
  public N getStartNode(E aEdge) {
    // The boundary graph is checked first because getPartitionForEdge finds no partition for a
    // boundary edge.
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.getStartNode(aEdge);
    }
    ILcdGraph<N, E> partition = getPartitionForEdge(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }

    return partition.getStartNode(aEdge);
  }

  @Override
  public N getEndNode(E aEdge) {
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.getEndNode(aEdge);
    }
    ILcdGraph<N, E> partition = getPartitionForEdge(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }

    return partition.getEndNode(aEdge);
  }

  @Override
  public N getOppositeNode(E aEdge, N aNode) {
    // Same lookup order as getStartNode: boundary graph first, then the owning partition.
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.getOppositeNode(aEdge, aNode);
    }
    ILcdGraph<N, E> partition = getPartitionForEdge(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given edge is not part of this graph.");
    }
    return partition.getOppositeNode(aEdge, aNode);
  }

  @Override
  public boolean isConnected(E aEdge, N aNode) {
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.isConnected(aEdge, aNode);
    }
    ILcdGraph<N, E> partition = getPartitionForEdge(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }
    return partition.isConnected(aEdge, aNode);
  }

  @Override
  public void addGraphListener(ILcdGraphListener<N, E> aGraphListener) {
    // Listeners go to the collector, not to the partitions; partition edits reach them through
    // PartitionGraphListener.
    graphEventDispatcher.addGraphListener(aGraphListener);
  }

  @Override
  public void removeGraphListener(ILcdGraphListener<N, E> aGraphListener) {
    graphEventDispatcher.removeGraphListener(aGraphListener);
  }

  @Override
  public void fireCollectedGraphChanges() {
    graphEventDispatcher.fireCollectedGraphChanges();
  }

  /**
   * Builds a snapshot: every boundary node that the given partition contains, copied into a new
   * Vector.
   */
  private Enumeration<N> findBoundaryNodes(ILcdGraph<N, E> aPartition) {
    if (aPartition == null) {
      throw new NullPointerException("Partitioning must not be null.");
    }
    if (!partitions.contains(aPartition)) {
      throw new IllegalArgumentException("The given graph is not a partitioning of this " +
                                         "partitioned graph.");
    }
    Vector<N> nodes = new Vector<N>();
    Enumeration<N> nodes_enum = boundaryGraph.getNodes();
    while (nodes_enum.hasMoreElements()) {
      N node = nodes_enum.nextElement();
      if (aPartition.containsNode(node)) {
        nodes.addElement(node);
      }
    }
    return nodes.elements();
  }

  /**
   * When an edge's two end nodes lie in different partitions, as canAddBoundaryEdge requires, only
   * one of them belongs to aPartition, so each edge is listed once. The edges are read lazily from
   * each node's edge list.
   */
  private Enumeration<E> findBoundaryEdges(ILcdGraph<N, E> aPartition) {
    if (aPartition == null) {
      throw new NullPointerException("partitioning must not be null.");
    }
    if (!partitions.contains(aPartition)) {
      throw new IllegalArgumentException("The given graph is not a partitioning of this " +
                                         "partitioned graph.");
    }
    Vector<Enumeration<E>> edges_enum = new Vector<Enumeration<E>>();
    Enumeration<N> nodes_enum = findBoundaryNodes(aPartition);
    while (nodes_enum.hasMoreElements()) {
      N node = nodes_enum.nextElement();
      edges_enum.addElement(boundaryGraph.getEdges(node));
    }
    return new TLcdCompositeEnumeration(edges_enum.elements());
  }

  /**
   * Forwards the changes of the partitions to the listeners of this graph.
   */
  private class PartitionGraphListener implements ILcdGraphListener<N, E> {

    /**
     * Replays the partition's event into the collector with mode 1 and then fires at once, so
     * partition edits are reported as soon as they happen, whatever modes earlier calls used.
     */
    @Override
    public void graphChanged(TLcdGraphChangedEvent<N, E> aEvent) {
      // Bulk codes first reset the matching collected state in the collector before the change of
      // each node and edge in the event is replayed.
      if (aEvent.getCode() == TLcdGraphChangedEvent.ALL_EDGES_REMOVED) {
        graphEventDispatcher.clearEdgeChanges(1);
      }
      if (aEvent.getCode() == TLcdGraphChangedEvent.CLEARED) {
        graphEventDispatcher.clear(1);
      }

      Enumeration<N> enumeration = aEvent.nodes();
      while (enumeration.hasMoreElements()) {
        N object = enumeration.nextElement();
        TLcdGraphChangedEvent.Change change = aEvent.retrieveNodeChange(object);
        if (change == TLcdGraphChangedEvent.Change.ADDED) {
          graphEventDispatcher.addNode(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.CHANGED) {
          graphEventDispatcher.nodeChanged(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.REMOVED) {
          graphEventDispatcher.removeNode(object, 1);
        }
      }
      Enumeration<E> edges_enum = aEvent.edges();
      while (edges_enum.hasMoreElements()) {
        E object = edges_enum.nextElement();
        TLcdGraphChangedEvent.Change change = aEvent.retrieveEdgeChange(object);
        if (change == TLcdGraphChangedEvent.Change.ADDED) {
          graphEventDispatcher.addEdge(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.CHANGED) {
          graphEventDispatcher.edgeChanged(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.REMOVED) {
          graphEventDispatcher.removeEdge(object, 1);
        }

      }
      graphEventDispatcher.fireCollectedGraphChanges();
    }
  }

  /**
   * Wraps a TLcdGraph; its editing methods are private, so code that gets the boundary graph from
   * getBoundaryGraph can only read it and add listeners, while the outer class can still edit it.
   */
  private class BoundaryGraph implements ILcdGraph<N, E> {
    private TLcdGraph<N, E> graph;

    BoundaryGraph() {
      graph = new TLcdGraph<N, E>();
    }

    private void addNode(N aNode, int aFireEventMode) {
      graph.addNode(aNode, aFireEventMode);
    }

    private void removeNode(N aNode, int aFireEventMode) {
      graph.removeNode(aNode, aFireEventMode);
    }

    private void addEdge(E aEdge, N aStartNode, N aEndNode, int aFireEventMode) {
      graph.addEdge(aEdge, aStartNode, aEndNode, aFireEventMode);
    }

    private E removeEdge(E aEdge, int aFireEventMode) {
      return graph.removeEdge(aEdge, aFireEventMode);
    }

    private void clear(int aFireEventMode) {
      graph.clear(aFireEventMode);
    }

    @Override
    public boolean containsNode(N aNode) {
      return graph.containsNode(aNode);
    }

    @Override
    public Enumeration<N> getNodes() {
      return graph.getNodes();
    }

    @Override
    public boolean containsEdge(E aEdge) {
      return graph.containsEdge(aEdge);
    }

    @Override
    public Enumeration<E> getEdges() {
      return graph.getEdges();
    }

    @Override
    public Enumeration<E> getEdges(N aNode) {
      return graph.getEdges(aNode);
    }

    @Override
    public N getStartNode(E aEdge) {
      return graph.getStartNode(aEdge);
    }

    @Override
    public N getEndNode(E aEdge) {
      return graph.getEndNode(aEdge);
    }

    @Override
    public N getOppositeNode(E aEdge, N aNode) {
      return graph.getOppositeNode(aEdge, aNode);
    }

    @Override
    public boolean isConnected(E aEdge, N aNode) {
      return graph.isConnected(aEdge, aNode);
    }

    @Override
    public void addGraphListener(ILcdGraphListener<N, E> aGraphListener) {
      graph.addGraphListener(aGraphListener);
    }

    @Override
    public void removeGraphListener(ILcdGraphListener<N, E> aGraphListener) {
      graph.removeGraphListener(aGraphListener);
    }

    public void fireCollectedGraphChanges() {
    }
  }
}
