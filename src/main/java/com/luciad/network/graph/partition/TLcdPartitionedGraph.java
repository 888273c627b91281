package com.luciad.network.graph.partition;

import com.luciad.network.graph.ILcdEditableGraph;
import com.luciad.network.graph.ILcdGraph;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An editable partitioned graph. All operations are delegated to the partitions or the boundary graph.
 * Most operations are performed on the partition itself. Other operations like clear() have
 * to take into account not only the full graph structure, but also the structure of the
 * partitions.
 */
public class TLcdPartitionedGraph<N, E> extends TLcdLimitedEditablePartitionedGraph<N, E> implements ILcdEditableGraph<N, E> {

  public TLcdPartitionedGraph() {
  }

  public boolean canAddPartition(ILcdGraph<N, E> aPartition) {
    // Every edit below casts partitions to ILcdEditableGraph, so only editable partitions may be
    // added.
    return aPartition instanceof ILcdEditableGraph && super.canAddPartition(aPartition);
  }

  public boolean canAddNode(N aNode) {
    return aNode != null && !containsNode(aNode) && getPartitions().hasMoreElements();
  }

  /**
   * Adds the Node, by delegating it to the first partition.
   */
  public void addNode(N aNode, int aFireEventMode) {
    ((ILcdEditableGraph) getPartitions().nextElement()).addNode(aNode, aFireEventMode);
  }

  public boolean canRemoveNode(N aNode) {
    // A node can be removed only once all its edges are gone, so callers must remove those edges
    // first.
    return aNode != null && containsNode(aNode) && !getEdges(aNode).hasMoreElements();
  }

  public N removeNode(N aNode, int aFireEventMode) {
    return ((ILcdEditableGraph<N, E>) getPartitionForNode(aNode)).removeNode(aNode, aFireEventMode);
  }

  public boolean canAddEdge(E aEdge, N aStartNode, N aEndNode) {
    // Both end nodes must already be present, because addEdge looks up the partition of each.
    return aEdge != null && aStartNode != null && aEndNode != null &&
           !containsEdge(aEdge) && containsNode(aStartNode) && containsNode(aEndNode);
  }

  /**
   * Delegates the add to the partition containing both nodes. If the nodes lie in different
   * partitions, the edge is added as a boundary edge.
   */
  public void addEdge(E aEdge, N aStartNode, N aEndNode, int aFireEventMode) {
    ILcdGraph<N, E> start_graph = getPartitionForNode(aStartNode);
    ILcdGraph<N, E> end_graph = getPartitionForNode(aEndNode);
    // Partitions are compared by identity. An edge whose nodes share a partition stays inside it,
    // and any other edge becomes a boundary edge.
    if (start_graph == end_graph) {
      ((ILcdEditableGraph<N, E>) start_graph).addEdge(aEdge, aStartNode, aEndNode, aFireEventMode);
    } else {
      addBoundaryEdge(aEdge, aStartNode, aEndNode, aFireEventMode, aFireEventMode);
    }
  }

  public boolean canRemoveEdge(E aEdge) {
    return aEdge != null && containsEdge(aEdge);
  }

  public E removeEdge(E aEdge, int aFireEventMode) {
    // Boundary edges are held in the boundary graph rather than in a partition, so that graph is
    // checked before looking for a partition.
    if (getBoundaryGraph().containsEdge(aEdge)) {
      return removeBoundaryEdge(aEdge, aFireEventMode, aFireEventMode);
    } else {
      ILcdGraph<N, E> partition = getPartitionForEdge(aEdge);
      return ((ILcdEditableGraph<N, E>) partition).removeEdge(aEdge, aFireEventMode);
    }
  }

  public void removeEdges(int aFireEventMode) {
    Enumeration partitions = getPartitions();
    while (partitions.hasMoreElements()) {
      ((ILcdEditableGraph<N, E>) partitions.nextElement()).
          removeEdges(aFireEventMode);
    }
    // Partitions are emptied first. The boundary graph holds the remaining edges, those that run
    // between partitions.
    clearBoundaryGraph(aFireEventMode, aFireEventMode);
  }

  /**
   * Calls clear() in the superclass.
   */
  public void clear(int aFireEventMode) {
    super.clear(aFireEventMode, aFireEventMode);
  }

  /**
   * Delegates the change to the corresponding partition.
   */
  public void nodeChanged(N aNode, int aEventMode) {
    ((ILcdEditableGraph<N, E>) getPartitionForNode(aNode)).
        nodeChanged(aNode, aEventMode);
  }

  /**
   * Delegates the change to the corresponding partition.
   */
  public void nodesChanged(Vector<N> aNodes, int aEventMode) {
    // Nodes may belong to different partitions, so each node is reported to its own partition one
    // at a time.
    for (int i = 0; i < aNodes.size(); i++) {
      N node = aNodes.elementAt(i);
      ((ILcdEditableGraph<N, E>) getPartitionForNode(node)).
          nodeChanged(node, aEventMode);
    }
  }

  /**
   * Delegates the change to the corresponding partition, or reports a boundary edge change.
   */
  public void edgeChanged(E aEdge, int aEventMode) {
    if (getBoundaryGraph().containsEdge(aEdge)) {
      boundaryEdgeChanged(aEdge, aEventMode, aEventMode);
    } else {
      ((ILcdEditableGraph<N, E>) getPartitionForEdge(aEdge)).
          edgeChanged(aEdge, aEventMode);
    }
  }

  /**
   * Delegates the change to the corresponding partition, or reports a boundary edge change.
   */
  public void edgesChanged(Vector<E> aEdges, int aEventMode) {
    for (int i = 0; i < aEdges.size(); i++) {
      edgeChanged(aEdges.elementAt(i), aEventMode);
    }
  }

  /**
   * Partitions flush their collected changes before this graph flushes its own.
   */
  public void fireCollectedGraphChanges() {
    Enumeration partitions = getPartitions();
    while (partitions.hasMoreElements()) {
      ((ILcdEditableGraph<N, E>) partitions.nextElement()).fireCollectedGraphChanges();
    }
    super.fireCollectedGraphChanges();
  }
}
