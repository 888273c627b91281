/*
 * Routes graph operations for a graph split into partition graphs plus one boundary graph, by the
 * local index decoded from each node or edge id. Local id minus two selects a partition, and
 * edge-value lookups whose index falls outside the partition range go to the boundary graph. New
 * edges whose endpoints decode to different partitions go to the boundary graph, and new nodes go
 * to the last partition. Node, edge and incidence enumerations are composites that join partition
 * results with boundary-graph results.
 */
package com.luciad.internal.network.graph.numeric;

import com.luciad.network.function.ILcdComplexEdgeValueFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.numeric.TLcdNumericGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraphListener;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.util.enumeration.TLcdCompositeEnumeration;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class PartitionedGraph extends RouteDistanceGraph implements EdgeValueGraph, ILcdComplexEdgeValueFunction, ILcdPartitionedGraph {

  /**
   * Indexed by local id minus two, as computed in getLocalIndex.
   */
  private NumericGraph[] partitions;

  /**
   * Upper bound of the range check 0..maxPartitionIndex that several methods use to choose between
   * a partition and the boundary graph.
   */
  private int maxPartitionIndex;

  /**
   * Holds the edges added between nodes of different partitions; its nodes are what
   * getBoundaryNodes filters per partition.
   */
  private NumericGraph boundaryGraph;

  public PartitionedGraph(long aGraphId,
                          int aGraphIdBitLength,
                          int aPartitionIdBitLength,
                          NumericGraph[] aPartitions,
                          NumericGraph aBoundaryGraph, TLcdNumericGraph aRootGraph) {
    super(aGraphId, aGraphIdBitLength, aPartitionIdBitLength, aRootGraph);
    partitions = aPartitions;
    // With an empty partition array this is -1, so every range check fails and edge-value lookups
    // fall through to the boundary graph.
    maxPartitionIndex = partitions.length - 1;
    boundaryGraph = aBoundaryGraph;
  }

  @Override
  public long addEdge(long aStartNodeId, long aEndNodeId, int aFireEventMode) {
    // See in which graph we need to add the edge
    NumericGraph startPartition = getNodePartition(aStartNodeId);
    NumericGraph endPartition = getNodePartition(aEndNodeId);
    // Reference comparison on array elements: nodes with local ids 2 and 2 both map to
    // partitions[0], so the edge stays there; local ids 2 and 3 map to different partitions, so it
    // goes to the boundary graph.
    if (startPartition == endPartition) {
      return startPartition.addEdge(aStartNodeId, aEndNodeId, aFireEventMode);
    } else {
      // Plop it into the boundary graph
      return boundaryGraph.addEdge(aStartNodeId, aEndNodeId, aFireEventMode);
    }
  }

  @Override
  public long addNode(int aFireEventMode) {
    // Add it to the last created partition
    return partitions[partitions.length - 1].addNode(aFireEventMode);
  }

  @Override
  public void fireCollectedGraphChanges() {
    // Partitions flush first, then the boundary graph, then this graph's own collected changes.
    Enumeration partitionsEnum = getPartitions();
    while (partitionsEnum.hasMoreElements()) {
      ((NumericGraph) partitionsEnum.nextElement()).fireCollectedGraphChanges();
    }
    boundaryGraph.fireCollectedGraphChanges();
    super.fireCollectedGraphChanges();
  }

  @Override
  public double computeEdgeValue(ILcdGraph aGraph, ILcdRoute aPrecedingRoute, Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    // Find the internal Id of the edge
    int internalId = getLocalIndex(aEdge);
    // Local id 4 gives index 2 and uses partitions[2]; local ids 0 or 1 give a negative index, and
    // so does any id past the last partition, and both use the boundary graph.
    if (internalId >= 0 && internalId <= maxPartitionIndex) {
      return ((ILcdEdgeValueFunction) partitions[internalId]).computeEdgeValue(aGraph, aPrecedingRoute, aEdge, aTraversalDirection);
    } else {
      return ((ILcdEdgeValueFunction) boundaryGraph).computeEdgeValue(aGraph, aPrecedingRoute, aEdge, aTraversalDirection);
    }
  }

  @Override
  public int getOrder() {
    // Order 0 is returned for every edge, whatever its partition.
    return 0;
  }

  @Override
  public List getComplexEdgeSequences(ILcdGraph aGraph, Object aEdge) {
    int internalId = getLocalIndex(aEdge);
    if (internalId >= 0 && internalId <= maxPartitionIndex) {
      return ((ILcdComplexEdgeValueFunction) partitions[internalId]).getComplexEdgeSequences(aGraph, aEdge);
    } else {
      return null;
    }
  }

  @Override
  public double getEdgeValue(Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    // Find the internal Id of the edge
    int internalId = getLocalIndex(aEdge);
    if (internalId >= 0 && internalId <= maxPartitionIndex) {
      return ((EdgeValueGraph) partitions[internalId]).getEdgeValue(aEdge, aTraversalDirection);
    } else {
      return ((EdgeValueGraph) boundaryGraph).getEdgeValue(aEdge, aTraversalDirection);
    }
  }

  @Override
  public void setEdgeValues(Object aEdge, double aPositiveValue, double aNegativeValue) {
    // Find the internal Id of the edge
    int internalId = getLocalIndex(aEdge);
    if (internalId >= 0 && internalId <= maxPartitionIndex) {
      ((EdgeValueGraph) partitions[internalId]).setEdgeValues(aEdge, aPositiveValue, aNegativeValue);
    } else {
      ((EdgeValueGraph) boundaryGraph).setEdgeValues(aEdge, aPositiveValue, aNegativeValue);
    }
  }

  @Override
  public Enumeration<ILcdGraph> getPartitions() {
    // The enumeration walks the live partitions array itself, not a snapshot.
    return new PartitionEnumeration(partitions);
  }

  @Override
  public boolean containsPartition(ILcdGraph aPartition) {
    for (int i = 0; i < partitions.length; i++) {
      // Linear scan using equals, so cost grows with the number of partitions.
      if (partitions[i].equals(aPartition)) {
        return true;
      }
    }
    return false;
  }

  public NumericGraph getNodePartition(Object aNode) {
    // No range check: an id whose index is outside the array throws ArrayIndexOutOfBoundsException
    // instead of returning null.
    return partitions[getLocalIndex(aNode)];
  }

  public IdMappedGraph getEdgePartition(Object aEdge) {
    return partitions[getLocalIndex(aEdge)];
  }

  @Override
  public ILcdGraph getBoundaryGraph() {
    return boundaryGraph;
  }

  @Override
  public Enumeration getBoundaryEdges(ILcdGraph aPartition) {
    // For each boundary node in the partition, all of its boundary-graph edges are queued and then
    // chained into one composite enumeration.
    Vector edges_enum = new Vector();
    Enumeration nodes_enum = getBoundaryNodes(aPartition);
    while (nodes_enum.hasMoreElements()) {
      Object node = nodes_enum.nextElement();
      edges_enum.addElement(boundaryGraph.getEdges(node));
    }
    return new TLcdCompositeEnumeration(edges_enum.elements());
  }

  @Override
  public Enumeration getBoundaryNodes(ILcdGraph aPartition) {
    Vector nodes = new Vector();
    // Scans every boundary node and keeps those the given partition contains, so the cost is
    // proportional to the size of the boundary graph.
    Enumeration nodes_enum = boundaryGraph.getNodes();
    while (nodes_enum.hasMoreElements()) {
      Object node = nodes_enum.nextElement();
      if (aPartition.containsNode(node)) {
        nodes.addElement(node);
      }
    }
    return nodes.elements();
  }

  @Override
  public void addPartitionedGraphListener(ILcdPartitionedGraphListener aPartitionedGraphListener) {
  }

  @Override
  public void removePartitionedGraphListener(ILcdPartitionedGraphListener aPartitionedGraphListener) {
  }

  @Override
  public boolean containsNode(Object aNode) {
    // Non-Long ids and ids outside this graph are rejected before decoding, so getLocalIndex only
    // ever sees ids of this graph here.
    if (aNode instanceof Long && belongsToGraph(aNode)) {
      int internalId = getLocalIndex(aNode);
      // Only the decoded partition is asked, and the boundary graph is not consulted for nodes.
      return internalId >= 0 && internalId <= maxPartitionIndex && partitions[internalId].containsNode(aNode);
    } else {
      return false;
    }
  }

  @Override
  public Enumeration getNodes() {
    Vector child_enumerations = new Vector();
    for (int i = 0; i < partitions.length; i++) {
      child_enumerations.addElement(partitions[i].getNodes());
    }
    return new TLcdCompositeEnumeration(child_enumerations.elements());
  }

  @Override
  public boolean containsEdge(Object aEdge) {
    if (aEdge instanceof Long && belongsToGraph(aEdge)) {
      int internalId = getLocalIndex(aEdge);
      // An edge counts if its decoded partition holds it or, failing that, if the boundary graph
      // holds it.
      return (internalId >= 0 && internalId <= maxPartitionIndex && partitions[internalId].containsEdge(aEdge)) || boundaryGraph.containsEdge(aEdge);
    } else {
      return false;
    }
  }

  @Override
  public Enumeration getEdges() {
    Vector child_enumerations = new Vector();
    for (int i = 0; i < partitions.length; i++) {
      child_enumerations.addElement(partitions[i].getEdges());
    }
    // The boundary edges come last, so enumeration yields every partition edge before any boundary
    // edge.
    child_enumerations.addElement(boundaryGraph.getEdges());
    return new TLcdCompositeEnumeration(child_enumerations.elements());
  }

  @Override
  public Enumeration getEdges(Object aNode) {
    ILcdGraph partition = getNodePartition(aNode);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }
    Enumeration child_enum = partition.getEdges(aNode);
    // A boundary node yields its partition edges first and then its boundary-graph edges; other
    // nodes yield only their partition edges.
    if (boundaryGraph.containsNode(aNode)) {
      Enumeration boundary_enum = boundaryGraph.getEdges(aNode);
      Vector enums = new Vector();
      enums.addElement(child_enum);
      enums.addElement(boundary_enum);
      return new TLcdCompositeEnumeration(enums.elements());
    } else {
      return child_enum;
    }
  }

  @Override
  public Object getStartNode(Object aEdge) {
    // The boundary graph is asked first, so an edge it contains is answered by it whatever
    // partition index its id decodes to; getEndNode, getOppositeNode and isConnected do the same.
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.getStartNode(aEdge);
    }
    ILcdGraph partition = getEdgePartition(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }
    return partition.getStartNode(aEdge);
  }

  @Override
  public Object getEndNode(Object aEdge) {
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.getEndNode(aEdge);
    }
    ILcdGraph partition = getEdgePartition(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }
    return partition.getEndNode(aEdge);
  }

  @Override
  public Object getOppositeNode(Object aEdge, Object aNode) {
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.getOppositeNode(aEdge, aNode);
    }
    ILcdGraph partition = getEdgePartition(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given edge is not part of this graph.");
    }
    return partition.getOppositeNode(aEdge, aNode);
  }

  @Override
  public boolean isConnected(Object aEdge, Object aNode) {
    if (boundaryGraph.containsEdge(aEdge)) {
      return boundaryGraph.isConnected(aEdge, aNode);
    }
    ILcdGraph partition = getEdgePartition(aEdge);
    if (partition == null) {
      throw new IllegalArgumentException("The given node is not part of this graph.");
    }
    return partition.isConnected(aEdge, aNode);
  }

  private int getLocalIndex(Object aObjectId) {
    // Local id 2 maps to partition 0, 3 to partition 1, etc ...
    int localId = super.toInternalId(aObjectId);
    // Local id 3 gives index 1 and partitions[1]; local ids 0 and 1 give -2 and -1, which lie
    // outside the partition range.
    return localId - 2;
  }

  @Override
  public ILcdGraph getPartitionForEdge(Object aEdge) {
    return getEdgePartition(aEdge);
  }

  @Override
  public ILcdGraph getPartitionForNode(Object aNode) {
    return getNodePartition(aNode);
  }

  /**
   * Walks the array in order with no bounds check of its own; calling past the end throws
   * ArrayIndexOutOfBoundsException from the array access.
   */
  static class PartitionEnumeration implements Enumeration {
    private int nextIndex = 0;
    private ILcdGraph[] partitionArray;

    PartitionEnumeration(ILcdGraph[] aArray) {
      this.partitionArray = aArray;
    }

    @Override
    public boolean hasMoreElements() {
      return nextIndex < partitionArray.length;
    }

    /**
     * Typed counterpart of nextElement, which delegates here so that both advance the same index.
     */
    public ILcdGraph nextPartition() {
      return partitionArray[nextIndex++];
    }

    @Override
    public Object nextElement() {
      return nextPartition();
    }

  }
}
