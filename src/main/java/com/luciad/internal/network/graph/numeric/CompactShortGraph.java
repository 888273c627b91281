package com.luciad.internal.network.graph.numeric;

import com.luciad.network.graph.numeric.TLcdNumericGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.util.Enumeration;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The <code>CompactShortGraph</code> class is a limited graph implementation that has excellent memory consumption,
 * but does not provide all features of the <code>ILcdModifiableGraph</code> interface.
 * <p/>
 * In this implementation, nodes and edges are internally referenced using <code>short</code> indices. However, the
 * public API still requires <code>Object</code> references. The <code>getEdges(Object aNode)</code> method returns
 * the public <code>Long</code> ids of the edges. When <code>addEdge</code> methods are called, new
 * internal index references will be created for the given public references.
 * <p/>
 * To retrieve the edges of a certain node, <code>CompactShortGraph</code> utilizes 2 short arrays. One array simulates
 * a list of lists: it lists all the edge indices connected to all the nodes. In order to know which part of this
 * array belongs to a certain node, an offset array is used in combination with the node's index.
 */
public class CompactShortGraph extends ComplexEdgeValueGraph {

  /**
   * Example for 3 nodes with edges (0,1), (1,2) and (1,1): offsets 0, 1, 4 over nodeEdges 0 | 0,
   * 1, 2 | 1. Every entry takes two bytes.
   */
  private short[] nodeOffsets; // contains for each node the offset in the nodeEdges array
  private short[] nodeEdges; // short array containing the edge indices for each node

  private short[] edgeStartNodes; // For each edge, the internal index of the start node
  private short[] edgeEndNodes; // For each edge, the internal index of the end node

  /**
   * Builds the per-node edge lists in two passes over the edges: count, then fill. Every start and
   * end index must lie in 0..aNrNodes-1.
   */
  public CompactShortGraph(long aGraphId,
                           int aGraphIdBitLength,
                           int aIdBitLength,
                           int aNrNodes,
                           short[] aEdgeStartNodes,
                           short[] aEdgeEndNodes,
                           float[] aPositiveEdgeValues,
                           float[] aNegativeEdgeValues,
                           Map<Integer, Map<ILcdRoute<Integer, Integer>, Float>> aComplexRouteMap,
                           TLcdNumericGraph aRootGraph) {
    super(aGraphId, aGraphIdBitLength, aIdBitLength, aPositiveEdgeValues, aNegativeEdgeValues, aComplexRouteMap, aRootGraph);
    edgeStartNodes = aEdgeStartNodes;
    edgeEndNodes = aEdgeEndNodes;

    // Compute node edge sets
    int nrEdges = aEdgeStartNodes.length;

    // First count how many edges each node has
    int[] nodeCount = new int[aNrNodes];
    // A self-loop is counted once and so listed once for its node. With edges (0,1), (1,2), (1,1)
    // the counts are 1, 3, 1.
    for (int i = 0; i < nrEdges; i++) {
      nodeCount[edgeStartNodes[i]]++;
      if (edgeEndNodes[i] != edgeStartNodes[i]) {
        nodeCount[edgeEndNodes[i]]++;
      }
    }

    // Compute the node offsets
    short[] nodeEdgeOffsets = new short[aNrNodes];
    // Prefix sum of the counts, cast back to short for storage. Counts 1, 3, 1 give offsets 0, 1,
    // 4.
    for (short i = 1; i < aNrNodes; i++) {
      nodeEdgeOffsets[i] = (short) (nodeEdgeOffsets[i - 1] + nodeCount[i - 1]);
    }

    // Now we need to construct the short array of edge indices for the nodes
    short[] edgeIndices;
    if (aNrNodes > 0) {
      // The total length is the last offset plus the last count, 4 + 1 = 5 in the example. With no
      // nodes the array is empty.
      edgeIndices = new short[nodeEdgeOffsets[aNrNodes - 1] + nodeCount[aNrNodes - 1]];
    } else {
      edgeIndices = new short[0];
    }
    for (int i = 0; i < aNrNodes; i++) {
      nodeCount[i] = 0; // we reuse this array for counting, now the count means count during edge index assignment
    }
    // The loop counter is a short because it is stored directly as the edge index. Each edge fills
    // the next free slot of its node, keeping every slice in ascending order.
    for (short i = 0; i < nrEdges; i++) {
      int startNode = edgeStartNodes[i];
      edgeIndices[nodeEdgeOffsets[startNode] + nodeCount[startNode]] = i;
      nodeCount[startNode]++;
      int endNode = edgeEndNodes[i];
      if (endNode != startNode) {
        edgeIndices[nodeEdgeOffsets[endNode] + nodeCount[endNode]] = i;
        nodeCount[endNode]++;
      }
    }
    // Store results
    nodeOffsets = nodeEdgeOffsets;
    nodeEdges = edgeIndices;
  }

  @Override
  protected int getNodeCount() {
    return nodeOffsets.length;
  }

  @Override
  protected int getEdgeCount() {
    return edgeStartNodes.length;
  }

  @Override
  protected int getStartNodeIndex(int aLocalId) {
    return edgeStartNodes[aLocalId];
  }

  @Override
  protected int getEndNodeIndex(int aLocalId) {
    return edgeEndNodes[aLocalId];
  }

  @Override
  public long addEdge(long aStartNodeId, long aEndNodeId, int aFireEventMode) {
    // Called before the local arrays grow, so getEdgeCount still returns the old count and the new
    // edge gets local index edgeCount.
    super.appendEdgeSlot();

    // Add the node references
    int edgeCount = getEdgeCount();
    short[] newStartNodes = new short[edgeCount + 1];
    System.arraycopy(edgeStartNodes, 0, newStartNodes, 0, edgeCount);
    // Node indices are narrowed to short to fit the arrays.
    newStartNodes[edgeCount] = (short) toInternalId(aStartNodeId);
    edgeStartNodes = newStartNodes;

    short[] newEndNodes = new short[edgeCount + 1];
    System.arraycopy(edgeEndNodes, 0, newEndNodes, 0, edgeCount);
    newEndNodes[edgeCount] = (short) toInternalId(aEndNodeId);
    edgeEndNodes = newEndNodes;

    // Add the node edge relations
    insertEdge(aStartNodeId, (short) edgeCount);
    // Each insertEdge call shifts later offsets and copies nodeEdges, so adding one edge costs
    // time proportional to nodes plus edges. A self-loop is listed once, as in the constructor.
    if (aEndNodeId != aStartNodeId) {
      insertEdge(aEndNodeId, (short) edgeCount);
    }

    Long edgeId = toPublicId(edgeCount);
    eventDispatcher.addEdge(edgeId, aFireEventMode);

    return edgeId;
  }

  @Override
  public long addNode(int aFireEventMode) {

    // There could be no edges referring to this, so we only have to extend the node offset array.
    int nodeCount = getNodeCount();
    short[] nodeEdgesOffset = new short[nodeCount + 1];
    if (nodeCount > 0) {
      // Copy old values
      System.arraycopy(nodeOffsets, 0, nodeEdgesOffset, 0, nodeCount);
      // The new node's slice starts and ends at the end of nodeEdges, so it starts with no edges.
      nodeEdgesOffset[nodeCount] = (short) nodeEdges.length;
    }
    nodeOffsets = nodeEdgesOffset;

    Long nodeId = toPublicId(nodeCount);

    eventDispatcher.addNode(nodeId, aFireEventMode);

    return nodeId;
  }

  /**
   * Appends aEdgeId at the end of the node's slice and moves the start offset of every later node
   * up by one.
   */
  private void insertEdge(long aNodeId, short aEdgeId) {

    int nodeCount = getNodeCount();
    int internalNodeId = toInternalId(aNodeId);

    // Update all offsets after nodeOffsets[aNodeId]
    for (int i = internalNodeId + 1; i < nodeCount; i++) {
      nodeOffsets[i]++;
    }

    // Now insert a new nodeEdge : That is simplest when using a second array
    short[] newNodeEdges = new short[nodeEdges.length + 1];
    // Check how to insert new node indices
    if (internalNodeId + 1 < nodeCount) {
      // Offsets are already shifted, so the next node's new offset minus one is the old end of
      // this slice. Example: for node 0, offsets 0, 1, 4 become 0, 2, 5, and the pivot is 1.
      int pivot = nodeOffsets[internalNodeId + 1] - 1;
      System.arraycopy(nodeEdges, 0, newNodeEdges, 0, pivot);
      System.arraycopy(nodeEdges, pivot, newNodeEdges, pivot + 1, nodeEdges.length - pivot);
      newNodeEdges[pivot] = aEdgeId;
    } else {
      // Last node
      System.arraycopy(nodeEdges, 0, newNodeEdges, 0, nodeEdges.length);
      // The last node's slice runs to the end of the array, so appending extends it.
      newNodeEdges[newNodeEdges.length - 1] = aEdgeId;
    }

    // We can throw away the old array now
    nodeEdges = newNodeEdges;
  }

  /**
   * This enumeration need not wrap edges that are removed during enumeration - we do not permit removal of edges
   */
  @Override
  public Enumeration getEdges(Object aNode) {
    int internalId = toInternalId(aNode);
    // Find start and end offsets in the nodeEdge array
    // It is easy to find start now that the nodeOffsets array is computed - end is not so easy.
    int max;
    // The last node's slice ends at the end of nodeEdges. A node without edges gets max one below
    // its start, which gives an empty enumeration.
    if (internalId + 1 < getNodeCount()) {
      max = nodeOffsets[internalId + 1] - 1;
    } else {
      max = nodeEdges.length - 1;
    }
    return new EdgeEnumeration(nodeEdges, nodeOffsets[internalId], max);
  }

  private class EdgeEnumeration implements Enumeration {
    private int nextOffset = 0;
    private int lastOffset;
    private short[] edgeArray;

    /**
     * Both offsets are inclusive.
     */
    private EdgeEnumeration(short[] aArray, int aStartOffset, int aEndOffset) {
      this.edgeArray = aArray;
      this.nextOffset = aStartOffset;
      this.lastOffset = aEndOffset;
    }

    @Override
    public boolean hasMoreElements() {
      return nextOffset <= lastOffset;
    }

    @Override
    public Object nextElement() {
      if (!hasMoreElements()) {
        throw new NoSuchElementException();
      }
      // Slices hold local short indices; they become public Long ids only when enumerated.
      return toPublicId(edgeArray[nextOffset++]);
    }
  }
}
