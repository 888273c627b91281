package com.luciad.internal.network.graph.numeric;

import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.numeric.TLcdNumericGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Implementation of a graph where the nodes and edges are stored in compact arrays.
 * Edges can be added; nodes cannot be added directly, but are inserted when an added edge refers to them.
 * Each edge has positive and negative edge values.
 * The index of the edge is referred to as a local ID. Its type is {@code int}.
 * A public ID is the {@link Long} conversion of the local {@code int} ID, combined with the bits of the graph identification.
 * The node IDs are kept sorted, and for each node the adjacent edges are registered in a node edges array.
 */
public class ArrayNumericGraph extends NumericGraphBase implements EdgeValueGraph, ILcdEdgeValueFunction {
  /**
   * Kept sorted ascending because every lookup uses Arrays.binarySearch. Node ids are stored as
   * given and are not composed with toPublicId, unlike edge ids.
   */
  private long[] nodeIds;

  /**
   * nodeEdgeOffsets[i] is where node i's adjacent edge indices start in nodeEdges. The range ends
   * at the next node's offset, or at nodeEdges.length for the last node.
   */
  private int[] nodeEdgeOffsets;

  private int[] nodeEdges;
  /**
   * Hold the node ids, not node indices, of each edge's ends, indexed by local edge id.
   */
  private long[] edgeStartNodes;
  private long[] edgeEndNodes;

  private float[] positiveEdgeValues;
  private float[] negativeEdgeValues;

  /**
   * @param aGraphId           Bit key of the numeric graph.
   *                           All bits that  are set starting from the left side must be placed in the bit key. The value of the remaining bits is not important.
   * @param aGraphIdBitLength  Number of bits in the graph numeric key (bit key).
   * @param aLocalIdBitLength  Number of bits required to represent an ID in this graph, excluding the parent graph ID bits.
   * @param aNodes Sorted array of the node IDs of this graph.
   * @param aEdgeStartNodeIndices Array of all start nodes referred to by their array index in the node ID array.
   *                              Element with index i is the start node of the edge with i as its local graph ID.
   * @param aEdgeEndNodeIndices Array of all end nodes referred to by their array index in the node ID array.
   * @param aPositiveEdgeValues The forward cumulative cost to traverse each edge, indexed by the edge's index.
   * @param aNegativeEdgeValues The backward cumulative cost to traverse each edge, indexed by the edge's index.
   * @param aRootGraph the parent numeric graph that contains this graph as a sub graph.
   */
  public ArrayNumericGraph(long aGraphId, int aGraphIdBitLength, int aLocalIdBitLength, long[] aNodes, int[] aEdgeStartNodeIndices, int[] aEdgeEndNodeIndices, float[] aPositiveEdgeValues, float[] aNegativeEdgeValues, TLcdNumericGraph aRootGraph) {
    super(aGraphId, aGraphIdBitLength, aLocalIdBitLength, aRootGraph);

    // The node and edge value arrays are kept, not copied, so setEdgeValues writes into the
    // caller's arrays until addEdge replaces them.
    this.nodeIds = aNodes;
    int nrNodes = nodeIds.length;
    int nrEdges = aEdgeStartNodeIndices.length;

    // allocate enough space for all edges
    edgeStartNodes = new long[nrEdges];
    edgeEndNodes = new long[nrEdges];
    for (int i = 0; i < nrEdges; i++) {
      edgeStartNodes[i] = aNodes[aEdgeStartNodeIndices[i]];
      edgeEndNodes[i] = aNodes[aEdgeEndNodeIndices[i]];
    }
    positiveEdgeValues = aPositiveEdgeValues;
    negativeEdgeValues = aNegativeEdgeValues;

    int[] edgesPerNode = new int[nrNodes];
    // count the adjacent edges of each node; a self-edge is counted once
    for (int i = 0; i < nrEdges; i++) {
      edgesPerNode[aEdgeStartNodeIndices[i]]++;
      if (aEdgeEndNodeIndices[i] !=aEdgeStartNodeIndices[i]) {
        edgesPerNode[aEdgeEndNodeIndices[i]]++;
      }
    }
    // Example: three nodes and edges (0,1), (1,2), (1,1) give counts [1, 3, 1], offsets [0, 1, 4]
    // and a nodeEdges length of 5.
    int[] nodeEdgeOffsets = new int[nrNodes];
    for (int i = 1; i < nrNodes; i++) {
      nodeEdgeOffsets[i] = nodeEdgeOffsets[i - 1] + edgesPerNode[i - 1];
    }
    this.nodeEdgeOffsets = nodeEdgeOffsets;
    
    // The total is the last offset plus the last count; with no nodes there is no last entry,
    // hence the guard.
    int[] nodeEdges = (nrNodes == 0) ? new int[0] : new int[nodeEdgeOffsets[nrNodes - 1] + edgesPerNode[nrNodes - 1]];
    
    // reset the counters, they are reused as fill positions
    for (int i = 0; i < nrNodes; i++) {
      edgesPerNode[i] = 0;
    }
    // Edges land in each node's range in ascending edge index order.
    for (int i = 0; i < nrEdges; i++) {
      // register the edge at its start node
      int startNode = aEdgeStartNodeIndices[i];
      nodeEdges[nodeEdgeOffsets[startNode] + edgesPerNode[startNode]] = i;
      edgesPerNode[startNode]++;
      // register the edge at its end node, unless it is a self-edge
      int endNode = aEdgeEndNodeIndices[i];
      if (endNode != startNode) {
        nodeEdges[nodeEdgeOffsets[endNode] + edgesPerNode[endNode]] = i;
        edgesPerNode[endNode]++;
      }
    }
    this.nodeEdges = nodeEdges;
  }

  // ILcdEdgeValueFunction implementation

  public double computeEdgeValue(ILcdGraph aGraph, ILcdRoute aPrecedingRoute, Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    
    // The given traversal direction is ignored: forward when the preceding route ends at the
    // edge's start node, otherwise backward.
    Object startNode = getStartNode(aEdge);
    TLcdTraversalDirection direction = aPrecedingRoute.getEndNode().equals(startNode) ? TLcdTraversalDirection.FORWARD : TLcdTraversalDirection.BACKWARD;
    return getEdgeValue(aEdge, direction);
  }

  public int getOrder() {
    return 0;
  }

  public double getEdgeValue(Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    int localId = toInternalId(aEdge);
    return aTraversalDirection == TLcdTraversalDirection.FORWARD ? positiveEdgeValues[localId] : negativeEdgeValues[localId];
  }

  public void setEdgeValues(Object aEdge, double aPositiveValue, double aNegativeValue) {
    int localId = toInternalId(aEdge);
    positiveEdgeValues[localId] = (float) aPositiveValue;
    negativeEdgeValues[localId] = (float) aNegativeValue;

    eventDispatcher.edgeChanged(aEdge, 0);
  }

  // NumericGraph implementation

  public long addEdge(long aStartNodeId, long aEndNodeId, int aFireEventMode) {
    // Every array grows by one, so each call takes time linear in the graph size. The new edge has
    // value +INF in both directions, and missing end nodes are inserted in sorted position.
    int edgeCount = getEdgeCount();

    long[] copy = new long[edgeCount + 1];
    System.arraycopy(edgeStartNodes, 0, copy, 0, edgeCount);
    copy[edgeCount] = aStartNodeId;
    edgeStartNodes = copy;

    copy = new long[edgeCount + 1];
    System.arraycopy(edgeEndNodes, 0, copy, 0, edgeCount);
    copy[edgeCount] = aEndNodeId;
    edgeEndNodes = copy;

    float[] copyfloat = new float[edgeCount + 1];
    System.arraycopy(positiveEdgeValues, 0, copyfloat, 0, edgeCount);
    copyfloat[edgeCount] = Float.POSITIVE_INFINITY;
    positiveEdgeValues = copyfloat;

    copyfloat = new float[edgeCount + 1];
    System.arraycopy(negativeEdgeValues, 0, copyfloat, 0, edgeCount);
    copyfloat[edgeCount] = Float.POSITIVE_INFINITY;
    negativeEdgeValues = copyfloat;

    connectEdgeToNode(aStartNodeId, edgeCount);
    // A self-loop is listed once, as in the constructor.
    if (aEndNodeId != aStartNodeId) {
      connectEdgeToNode(aEndNodeId, edgeCount);
    }
    Long edgeId = toPublicId(edgeCount);
    eventDispatcher.addEdge(edgeId,aFireEventMode);
    return edgeId;
  }

  /**
   * Nodes come into existence only through addEdge.
   */
  public long addNode(int aFireEventMode) {
    throw new UnsupportedOperationException();
  }


  /**
   * Appends aEdgeId to the end of the node's range in nodeEdges, inserting the node first if it is
   * missing.
   */
  private void connectEdgeToNode(long aNodeId, int aEdgeId) {
    int nodeCount = getNodeCount();
    int nodeIndex = Arrays.binarySearch(nodeIds, aNodeId);
    // binarySearch returns -(insertion point) - 1 for a missing key.
    if (nodeIndex < 0) {
      // node must be added
      nodeIndex = -nodeIndex - 1;

      // adjust the arrays
      long[] copyLong = new long[nodeCount + 1];
      System.arraycopy(nodeIds, 0, copyLong, 0, nodeIndex);
      System.arraycopy(nodeIds, nodeIndex, copyLong, nodeIndex + 1, nodeCount - nodeIndex);
      copyLong[nodeIndex] = aNodeId;
      nodeIds = copyLong;

      int[] copyInt = new int[nodeCount + 1];
      System.arraycopy(nodeEdgeOffsets, 0, copyInt, 0, nodeIndex);
      System.arraycopy(nodeEdgeOffsets, nodeIndex, copyInt, nodeIndex + 1, nodeCount - nodeIndex);
      // The new node gets an empty range starting where the next node's range starts, or at the
      // end of nodeEdges when it is last.
      if (nodeIndex + 1 < copyInt.length) {
        copyInt[nodeIndex] = copyInt[nodeIndex + 1];
      } else {
        copyInt[nodeIndex] = nodeEdges.length;
      }
      nodeEdgeOffsets = copyInt;
    }

    // adjust all offsets of all items behind the node
    for (int i = nodeIndex+1; i < nodeEdgeOffsets.length; i++) {
      // One slot is inserted at the end of this node's range, so every later range shifts by one.
      // This must happen before the insertion point is read below.
      nodeEdgeOffsets[i]++;
    }

    int[] copy = new int[nodeEdges.length + 1];
    // if the node is not the last one, insert the edge at the end of its range
    if (nodeIndex + 1 < nodeEdgeOffsets.length) {
      // After the shift, the next offset minus one is the old end of this range. Example: offsets
      // [0, 1, 4] with node 1 become [0, 1, 5], and the edge goes to slot 4.
      int offset = nodeEdgeOffsets[nodeIndex + 1] - 1;
      System.arraycopy(nodeEdges, 0, copy, 0, offset);
      System.arraycopy(nodeEdges, offset, copy, offset + 1, nodeEdges.length - offset);
      copy[offset] = aEdgeId;
    } else {
      System.arraycopy(nodeEdges, 0, copy, 0, nodeEdges.length);
      copy[copy.length - 1] = aEdgeId;
    }
    nodeEdges = copy;
  }

  /**
   * Returns the internal array; changing it changes the graph and must keep it sorted.
   */
  public long[] getNodeIds() {
    return nodeIds;
  }

  // ILcdGraph implementation

  public boolean containsNode(Object aNode) {
    if (!(aNode instanceof Long)) {
      return false;
    } else {
      // Node ids are matched by value only, without the graph bit check used for edges.
      return Arrays.binarySearch(nodeIds, (Long) aNode) >= 0;
    }
  }

  public Enumeration getNodes() {
    return new NodeArrayEnumeration(nodeIds);
  }

  public boolean containsEdge(Object aEdge) {
    if ((aEdge instanceof Long) && belongsToGraph(aEdge)) {
      int localId = toInternalId(aEdge);
      return localId >=0 && localId < getEdgeCount();
    } else {
      return false;
    }
  }

  public Enumeration getEdges() {
    return new EdgeEnumeration(getEdgeCount());
  }

  public Enumeration getEdges(Object aNode) {
    // aNode must be a Long node of this graph, since a missing node gives a negative index. max is
    // inclusive, so an empty range yields nothing.
    int index = Arrays.binarySearch(nodeIds, (Long) aNode);
    int max = index + 1 < getNodeCount() ? nodeEdgeOffsets[index + 1] - 1 : nodeEdges.length - 1;
    return new AdjacentEdgeEnumeration(nodeEdges, nodeEdgeOffsets[index], max);
  }

  public Object getStartNode(Object aEdge) {
    return edgeStartNodes[toInternalId(aEdge)];
  }

  public Object getEndNode(Object aEdge) {
    return edgeEndNodes[toInternalId(aEdge)];
  }

  public Object getOppositeNode(Object aEdge, Object aNode) {
    // Any node other than the start node yields the start node; aNode must be a Long to match.
    int localId = toInternalId(aEdge);
    Long startNode = edgeStartNodes[localId];
    Long endNode = edgeEndNodes[localId];
    return startNode.equals(aNode) ? endNode : startNode;
  }

  public boolean isConnected(Object aEdge, Object aNode) {
    int localId = toInternalId(aEdge);
    // Comparing a long with a Long unboxes aNode, so values are compared; a null aNode throws
    // NullPointerException.
    return edgeEndNodes[localId] == (Long) aNode || edgeStartNodes[localId] == (Long) aNode;
  }

  private int getNodeCount() {
    return nodeIds.length;
  }

  private int getEdgeCount() {
    return edgeStartNodes.length;
  }

  /**
   * The count is fixed at creation, so edges added later are not enumerated.
   */
  private class EdgeEnumeration implements Enumeration {
    private int index = 0;
    private int maxId;

    private EdgeEnumeration(int aMaxId) {
      maxId = aMaxId;
    }

    public boolean hasMoreElements() {
      return index < maxId;
    }

    public Object nextElement() {
      if (!hasMoreElements()) {
        throw new NoSuchElementException();
      }
      return toPublicId(index++);
    }

  }

  private class AdjacentEdgeEnumeration implements Enumeration {
    private int index = 0;
    private int maxIndex = 0;
    private int[] edgeIndices;

    private AdjacentEdgeEnumeration(int[] aArray, int aMinOffset, int aMaxOffset) {
      edgeIndices = aArray;
      index = aMinOffset;
      maxIndex = aMaxOffset;
    }

    public boolean hasMoreElements() {
      return index <= maxIndex;
    }

    public Object nextElement() {
      if (!hasMoreElements()) {
        throw new NoSuchElementException();
      }
      return toPublicId(edgeIndices[index++]);
    }

  }

  /**
   * Keeps the node array current at creation. Insertions replace the graph's array, so this
   * enumeration does not see them.
   */
  static class NodeArrayEnumeration implements Enumeration {
    private int index = 0;
    private long[] nodeIds;

    NodeArrayEnumeration(long[] aArray) {
      nodeIds = aArray;
    }

    public boolean hasMoreElements() {
      return index < nodeIds.length;
    }

    public Object nextElement() {
      return nodeIds[index++];
    }
  }

}
