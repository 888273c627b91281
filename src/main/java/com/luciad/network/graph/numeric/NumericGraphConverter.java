package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.GraphCounter;
import com.luciad.internal.network.graph.numeric.ArrayNumericGraph;
import com.luciad.internal.network.graph.numeric.CompactIntGraph;
import com.luciad.internal.network.graph.numeric.CompactShortGraph;
import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.route.TLcdRoute;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for converting non-numeric {@link ILcdGraph graphs} into numeric ones.
 *
 */
class NumericGraphConverter {
  /**
   * Set only by exportWithMapping and kept afterwards, so any later traversal, including
   * exportGraph, still notifies the last handler that was set.
   */
  private ILcdNumericGraphMappingHandler mappingHandler;

  /**
   * Extra ids reserved above the edge count when internal id bit lengths are sized. For example,
   * 20 edges with the default 100 size for max(nodes, 120), which gives 7 bits.
   */
  private int expansionSize = 100;

  NumericGraphConverter(int aExpansionSize) {
    expansionSize = aExpansionSize;
  }

  public void setExpansionSize(int aExpansionSize) {
    expansionSize = aExpansionSize;
  }

  public int getExpansionSize() {
    return expansionSize;
  }

  /**
   * Exports the given graph as a numeric graph.
   *
   * @param aGraph       The graph to convert to a numeric graph.
   * @param aVisitor     The handler class for working with numeric (partitioned) graphs.
   * @param aRootGraph   The root graph for the newly generated graph.
   * @param aContext     User defined context for the conversion.
   * @param aMappingHandler An {@link ILcdNumericGraphMappingHandler}  that will be notified of the generated mapping
   */
  public void exportWithMapping(ILcdGraph aGraph, GraphVisitor aVisitor,
                                TLcdNumericGraph aRootGraph,
                                Map aContext,
                                ILcdNumericGraphMappingHandler aMappingHandler) throws IOException {
    // Kept in a field so the recursive traversal methods can notify it without passing it along.
    mappingHandler = aMappingHandler;

    aVisitor.enterGraph(aGraph, aContext);

    // The root id is Long.MIN_VALUE with bit length 1: only the top bit is set and it belongs to
    // the root. The boundary set is empty because the root has no parent. Only this top-level call
    // asks for an extension partition.
    traverseGraph(aGraph, Long.MIN_VALUE, 1, 0, new HashSet(),
                  aVisitor, aContext, true, true, aRootGraph);

    aVisitor.leaveGraph(aGraph, aContext);
  }

  public void exportGraph(IdMappedGraph aGraph, GraphVisitor aVisitor,
                          TLcdNumericGraph aRootGraph,
                          Map aContext) throws IOException {
    aVisitor.enterGraph(aGraph, aContext);

    // Nothing is built here: leaf and boundary graphs are cast to IdMappedGraph and boundary nodes
    // are cast to Long, so the input must already be numeric.
    traverseGraph(aGraph, Long.MIN_VALUE, 1, 0, new HashSet(),
                  aVisitor, aContext, false, false, aRootGraph);

    aVisitor.leaveGraph(aGraph, aContext);
  }

  /**
   * Recursively traverses the partitions of a partitioned graph and converts them to a
   * partitioned numeric graph.
   *
   * @param aGraph                  The (partitioned) graph to convert to numeric form.
   * @param aGraphId                The graph id associated with the graph.
   * @param aGraphIdBitLength       The bit length of the graph id. It will be used to interpret the encoded node and edge ids.
   * @param aLevel                  The recursion level. This may be used to compute a subgraph family.
   * @param aExternalBoundaryNodeSet The set of nodes of this graph that are connected to the outside world (i.e. the boundary nodes of the parent of aGraph).
   * @param aGraphHandler           A handler to write converted graphs to.
   * @param aContext                User defined context for the conversion.
   * @param aExport                 Whether the topology of this graph needs to be exported.
   * @param aAppendExtensionPartition Flag to indicate whether an extra (empty) partition should be added.
   * @param aRootGraph              The root graph for the newly generated graph.
   *
   * @return The mapping from boundary node ids of this graph to the new ids in the parent graph.
   * @throws IOException
   */
  private Map<Object, Long> traverseGraph(ILcdGraph aGraph,
                                          long aGraphId, int aGraphIdBitLength, int aLevel,
                                          Set<Object> aExternalBoundaryNodeSet,
                                          GraphVisitor aGraphHandler,
                                          Map aContext,
                                          boolean aExport,
                                          boolean aAppendExtensionPartition,
                                          TLcdNumericGraph aRootGraph) throws IOException {
    // Every graph id, partitioned or leaf, is reported before its content is visited.
    if (mappingHandler != null) {
      mappingHandler.mapGraph(aGraph, aGraphId);
    }

    if (aGraph instanceof ILcdPartitionedGraph) {
      return traversePartitionedGraph(
          (ILcdPartitionedGraph) aGraph, aGraphHandler, aContext, aGraphId, aGraphIdBitLength, aLevel, aExternalBoundaryNodeSet, aExport,
          aAppendExtensionPartition, aRootGraph);
    } else {
      return traverseLeafGraph(aGraph, aGraphHandler, aContext, aGraphId, aGraphIdBitLength, aLevel, aExternalBoundaryNodeSet, aExport, aRootGraph);
    }
  }

  private Map<Object, Long> traversePartitionedGraph(ILcdPartitionedGraph aGraph,
                                                     GraphVisitor aGraphHandler,
                                                     Map aContext,
                                                     long aGraphId, int aGraphIdBitLength, int aLevel,
                                                     Set<Object> aExternalBoundaryNodeSet,
                                                     boolean aExport,
                                                     boolean aAppendExtensionPartition,
                                                     TLcdNumericGraph aRootGraph) throws IOException {
    // A null child context means the handler does not descend into the partitions. The external
    // boundary nodes are then returned unchanged, so they must already be Long ids.
    Map childContext = aGraphHandler.createChildContext(aGraph, aGraphId, aGraphIdBitLength, aLevel, aContext, aAppendExtensionPartition);

    Map<Object, Long> externalBoundaryNodeMap = new HashMap<Object, Long>();
    Map<Object, Long> internalBoundaryNodeMap = new HashMap<Object, Long>();
    if (childContext == null) {
      for (Object node : aExternalBoundaryNodeSet) {
        externalBoundaryNodeMap.put(node, (Long) node);
      }
      return externalBoundaryNodeMap;
    }

    // Allocate ids for partitions, based on the number of partitions, starting with 2.
    // Local id 1 is used for the boundary graph.
    int nrPartitions = GraphCounter.countPartitions(aGraph);
    if (aAppendExtensionPartition) {
      nrPartitions++;
    }

    // Local ids 0..nrPartitions+1 must fit, because 1 is the boundary graph and partitions start
    // at 2. For example, 5 partitions plus the extension gives ceil(log2(8)) = 3 bits, which holds
    // ids 2..7.
    int localIdBitLength = (int) Math.ceil(Math.log(nrPartitions + 2) / Math.log(2));
    // Local ids sit directly below the parent's bits, counted from the top of the long. The total
    // must stay within 64 bits.
    int significantBitLength = aGraphIdBitLength + localIdBitLength;
    int localId = 2;
    Enumeration<ILcdGraph> partitionsEnum = aGraph.getPartitions();

    while (partitionsEnum.hasMoreElements()) {
      ILcdGraph partition = partitionsEnum.nextElement();

      // For example, root Long.MIN_VALUE with 1 bit and 3 local bits gives 2 << 60 |
      // 0x8000000000000000 = 0xA000000000000000.
      long partitionId = aGraphId | (((long) localId) << (64 - significantBitLength));

      // Collect the boundary nodes of this partition, i.e.
      // the nodes generated by the parent partitioned graph and the
      // nodes that interconnect the partitions.
      Set<Object> partitionBoundaryNodeSet = new HashSet<Object>();
      // Only parent boundary nodes that lie in this partition are passed down.
      for (Object node : aExternalBoundaryNodeSet) {
        if (partition.containsNode(node)) {
          partitionBoundaryNodeSet.add(node);
        }
      }

      // The enumeration is consumed here, so it is requested again below.
      Enumeration boundaryNodes = aGraph.getBoundaryNodes(partition);
      while (boundaryNodes.hasMoreElements()) {
        partitionBoundaryNodeSet.add(boundaryNodes.nextElement());
      }

      // Nested partitioned graphs never get an extension partition. The returned map holds the new
      // id of every boundary node passed down.
      Map<Object, Long> partitionBoundaryNodeMap = traverseGraph(partition, partitionId, significantBitLength, aLevel + 1, partitionBoundaryNodeSet,
                                                                 aGraphHandler, childContext, aExport, false, aRootGraph);
      aGraphHandler.visitBoundaryNodes(partition, partitionBoundaryNodeMap, childContext);
      // Only nodes that came from the parent go back up. Nodes that interconnect partitions stay
      // at this level for the boundary graph.
      for (Object node : partitionBoundaryNodeMap.keySet()) {
        if (aExternalBoundaryNodeSet.contains(node)) {
          externalBoundaryNodeMap.put(node, partitionBoundaryNodeMap.get(node));
        }
      }

      boundaryNodes = aGraph.getBoundaryNodes(partition);
      while (boundaryNodes.hasMoreElements()) {
        Object node = boundaryNodes.nextElement();
        // When a node borders several partitions, the id from the last partition visited is the
        // one kept.
        internalBoundaryNodeMap.put(node, partitionBoundaryNodeMap.get(node));
      }

      localId++;
    }

    // The extension partition is empty, with no nodes, and takes the next free local id after the
    // real partitions. This is why nrPartitions was incremented before the bit length was
    // computed.
    if (aAppendExtensionPartition) {
      long partitionId = aGraphId | (((long) localId) << (64 - significantBitLength));

      CompactShortGraph partition = new CompactShortGraph(
          partitionId, /*graphIdBitlength*/ significantBitLength,/*streamIdBitLength*/10,/*nodeCount*/0,
          new short[0], new short[0], new float[0], new float[0], null,
          aRootGraph
      );

      aGraphHandler.visitGraphTopology(
          aExport ? new TLcdGraph() : null, partition, aLevel + 1, childContext
      );

      // Add an empty boundary map for this extension graph.
      aGraphHandler.visitBoundaryNodes(
          aExport ? new TLcdGraph() : null, new HashMap(), childContext
      );
    }

    // Reserve local id 1 for the boundary graph.
    long boundaryGraphId = aGraphId | (((long) 1) << (64 - significantBitLength));

    // Visit the boundary graphs of this partitioned graph.
    if (mappingHandler != null) {
      mappingHandler.mapGraph(aGraph.getBoundaryGraph(), boundaryGraphId);
    }
    // This must run after all partitions, because it needs the complete internalBoundaryNodeMap.
    traverseBoundaryGraph(aGraph, aGraphHandler, childContext, boundaryGraphId, significantBitLength, internalBoundaryNodeMap, aExport, aRootGraph);
    // Called last, with both the parent and the child context.
    aGraphHandler.finishPartitions(aGraph, aGraphId, aGraphIdBitLength, aLevel, aContext, childContext);

    return externalBoundaryNodeMap;
  }

  private Map<Object, Long> traverseLeafGraph(ILcdGraph aGraph,
                                              GraphVisitor aGraphHandler,
                                              Map aContext,
                                              long aGraphId, int aGraphIdBitLength, int aLevel,
                                              Set<Object> aBoundaryNodeSet, boolean aExport, TLcdNumericGraph aRootGraph) throws IOException {

    // Keys are the boundary nodes. When exporting, values start as null and are filled in by
    // buildNumericGraph only for nodes that this graph contains.
    Map<Object, Long> info = new HashMap<Object, Long>();

    IdMappedGraph numericGraph;
    if (!aExport) {
      // Without export, the graph must already be an IdMappedGraph with Long nodes.
      numericGraph = (IdMappedGraph) aGraph;

      for (Object node : aBoundaryNodeSet) {
        info.put(node, (Long) node);
      }
    } else {
      for (Object node : aBoundaryNodeSet) {
        info.put(node, null);
      }

      numericGraph = buildNumericGraph(
          aGraph, aGraphId, aGraphIdBitLength, null, info, mappingHandler, aRootGraph
      );
    }

    aGraphHandler.visitGraphTopology(
        aGraph,
        numericGraph,
        aLevel,
        aContext
    );
    return info;
  }

  private void traverseBoundaryGraph(ILcdPartitionedGraph aPartitionedGraph,
                                     GraphVisitor aGraphHandler,
                                     Map aContext,
                                     long aGraphId, int aGraphIdBitLength,
                                     Map<Object, Long> aBoundaryNodeMap, boolean aExport, TLcdNumericGraph aRootGraph) throws IOException {

    IdMappedGraph numericGraph;
    if (aExport) {
      numericGraph = buildBoundaryGraph(
          aPartitionedGraph.getBoundaryGraph(), aGraphId,
          aGraphIdBitLength,
          null,
          aBoundaryNodeMap,
          mappingHandler,
          aRootGraph);
    } else {
      numericGraph = (IdMappedGraph) aPartitionedGraph.getBoundaryGraph();
    }

    aGraphHandler.visitGraphEdgeValues(aPartitionedGraph.getBoundaryGraph(), numericGraph, aBoundaryNodeMap, aContext);
  }

  /**
   * Converts the given <code>ILcdGraph</code> into a numeric graph.
   *
   * @param aGraph             The graph to encode.
   * @param aGraphId           The graph id associated with the graph.
   * @param aGraphIdBitLength  The bit length of the graph id. It will be used to interpret the encoded node and edge ids.
   * @param aEdgeValueFunction An edge value function for computing the edge values. May be <code>null</code>
   * @param aBoundaryNodeMap   The map from boundary nodes of the input graph to the decoded nodes.
   * @param aMappingHandler    An {@link ILcdNumericGraphMappingHandler}  that will be notified of the generated mapping
   * @param aRootGraph         The root graph for the newly generated graph.
   */
  private IdMappedGraph buildNumericGraph(ILcdGraph aGraph, long aGraphId, int aGraphIdBitLength,
                                          ILcdEdgeValueFunction aEdgeValueFunction, Map<Object, Long> aBoundaryNodeMap,
                                          ILcdNumericGraphMappingHandler aMappingHandler,
                                          TLcdNumericGraph aRootGraph) {

    // For all nodes and edges, compute an internal index number.
    Map<Object, Integer> nodeMap = new HashMap<Object, Integer>();
    Map<Object, Integer> edgeMap = new HashMap<Object, Integer>();

    // Indices follow enumeration order. The mapping pass and the array pass below both assume
    // getEdges enumerates in the same order each time.
    int nodeCounter = 0;
    Enumeration nodesEnum = aGraph.getNodes();
    while (nodesEnum.hasMoreElements()) {
      Object node = nodesEnum.nextElement();
      nodeMap.put(node, nodeCounter);
      nodeCounter++;
    }

    int edgeCounter = 0;
    Enumeration edgesEnum = aGraph.getEdges();
    while (edgesEnum.hasMoreElements()) {
      Object edge = edgesEnum.nextElement();
      edgeMap.put(edge, edgeCounter);
      edgeCounter++;
    }

    // Compute the bit length of the internal node and edge ids.
    // Reserve some bits for expansion.
    int max_count = Math.max(nodeCounter, edgeCounter + expansionSize);
    int idBitLength = (int) Math.ceil(Math.log(max_count + 1) / Math.log(2));

    // Replace the nodes in the boundaryNodeSet by their new ids.
    nodesEnum = aGraph.getNodes();
    while (nodesEnum.hasMoreElements()) {
      Object node = nodesEnum.nextElement();
      // Only nodes already present as keys get an id, so the map never gains nodes that are not
      // boundary nodes.
      if (aBoundaryNodeMap.containsKey(node)) {
        aBoundaryNodeMap.put(node, encodeId(aGraphIdBitLength, idBitLength, aGraphId, nodeMap.get(node)));
      }
      if (aMappingHandler != null) {
        aMappingHandler.mapNode(node, encodeId(aGraphIdBitLength, idBitLength, aGraphId, nodeMap.get(node)));
      }
    }

    edgesEnum = aGraph.getEdges();
    while (edgesEnum.hasMoreElements()) {
      Object edge = edgesEnum.nextElement();
      if (aMappingHandler != null) {
        aMappingHandler.mapEdge(edge, encodeId(aGraphIdBitLength, idBitLength, aGraphId, edgeMap.get(edge)));
      }
    }

    // Compute the arrays.
    int[] edgeStartNodes = new int[edgeCounter];
    int[] edgeEndNodes = new int[edgeCounter];
    float[] positiveEdgeValues = new float[edgeCounter];
    float[] negativeEdgeValues = new float[edgeCounter];
    edgeCounter = 0;
    edgesEnum = aGraph.getEdges();
    while (edgesEnum.hasMoreElements()) {
      Object edge = edgesEnum.nextElement();

      // Both endpoints of every edge must be among getNodes. Otherwise unboxing the null index
      // throws.
      edgeStartNodes[edgeCounter] = nodeMap.get(aGraph.getStartNode(edge));
      edgeEndNodes[edgeCounter] = nodeMap.get(aGraph.getEndNode(edge));
      // Every caller in this class passes null, so the edge values stay 0.
      if (aEdgeValueFunction != null) {
        positiveEdgeValues[edgeCounter] = (float) aEdgeValueFunction.computeEdgeValue(
            aGraph, new TLcdRoute(aGraph, aGraph.getStartNode(edge)), edge, TLcdTraversalDirection.FORWARD
        );
        negativeEdgeValues[edgeCounter] = (float) aEdgeValueFunction.computeEdgeValue(
            aGraph, new TLcdRoute(aGraph, aGraph.getEndNode(edge)), edge, TLcdTraversalDirection.FORWARD
        );
      }

      edgeCounter++;
    }

    return new CompactIntGraph(
        aGraphId, aGraphIdBitLength, idBitLength, nodeCounter,
        edgeStartNodes, edgeEndNodes, positiveEdgeValues, negativeEdgeValues, null, aRootGraph
    );
  }

  /**
   * Converts the given boundary graph into a numeric graph.
   *
   * @param aBoundaryGraph     The boundary graph of a partitioned graph.
   * @param aGraphId           The graph id associated with the graph
   * @param aGraphIdBitLength  The bit length of the graph id. It will be used to interpret the encoded node and edge ids.
   * @param aEdgeValueFunction An edge value function for computing the edge values. May be <code>null</code>
   * @param aBoundaryNodeMap   The map from the boundary nodes to their ids in the surrounding partitions.
   * @param aRootGraph         The root graph for the newly generated graph.
   */
  private IdMappedGraph buildBoundaryGraph(ILcdGraph aBoundaryGraph,
                                           long aGraphId, int aGraphIdBitLength,
                                           ILcdEdgeValueFunction aEdgeValueFunction,
                                           Map<Object, Long> aBoundaryNodeMap,
                                           ILcdNumericGraphMappingHandler aMappingHandler,
                                           TLcdNumericGraph aRootGraph) {

    // The node count is taken from the boundary node map, so the nodes are not counted.
    int nodeCount = aBoundaryNodeMap.size();

    // For all edges, compute an internal index number.
    Map<Object, Integer> edgeMap = new HashMap<Object, Integer>();
    int edgeCounter = 0;
    Enumeration edgesEnum = aBoundaryGraph.getEdges();
    while (edgesEnum.hasMoreElements()) {
      edgeMap.put(edgesEnum.nextElement(), edgeCounter);
      edgeCounter++;
    }

    // Compute the bit length of the internal edge ids.
    // Reserve some bits for expansion.
    int idBitLength = (int) Math.ceil(Math.log(edgeCounter + expansionSize + 1) / Math.log(2));

    // Replace the edges by their new ids.
    edgesEnum = aBoundaryGraph.getEdges();
    while (edgesEnum.hasMoreElements()) {
      Object edge = edgesEnum.nextElement();
      if (aMappingHandler != null) {
        aMappingHandler.mapBoundaryEdge(edge, encodeId(aGraphIdBitLength, idBitLength, aGraphId, edgeMap.get(edge)));
      }
    }

    long[] nodes = new long[nodeCount];
    int i1 = 0;
    for (Long node : aBoundaryNodeMap.values()) {
      nodes[i1++] = node;
    }
    // After sorting, a node's local index is its position in the sorted id order, which
    // binarySearch recovers below.
    Arrays.sort(nodes);

    // Compute the arrays.
    int[] edgeStartNodes = new int[edgeCounter];
    int[] edgeEndNodes = new int[edgeCounter];
    float[] positiveEdgeValues = new float[edgeCounter];
    float[] negativeEdgeValues = new float[edgeCounter];
    edgeCounter = 0;
    edgesEnum = aBoundaryGraph.getEdges();
    while (edgesEnum.hasMoreElements()) {
      Object edge = edgesEnum.nextElement();

      Long startNode = aBoundaryNodeMap.get(aBoundaryGraph.getStartNode(edge));

      // Every endpoint of a boundary edge must appear in the map built from the partitions.
      if (startNode == null) {
        throw new IllegalArgumentException(
            "Invalid graph structure: could not find the start node for edge " + edge +
            " of boundary graph " + aBoundaryGraph + " in the surrounding partitions."
        );
      }
      edgeStartNodes[edgeCounter] = Arrays.binarySearch(nodes, startNode);

      Long endNode = aBoundaryNodeMap.get(aBoundaryGraph.getEndNode(edge));

      if (endNode == null) {
        throw new IllegalArgumentException(
            "Invalid graph structure: could not find the end node for edge " + edge +
            " of boundary graph " + aBoundaryGraph + " in the surrounding partitions."
        );
      }
      edgeEndNodes[edgeCounter] = Arrays.binarySearch(nodes, endNode);

      if (aEdgeValueFunction != null) {
        positiveEdgeValues[edgeCounter] = (float) aEdgeValueFunction.computeEdgeValue(
            aBoundaryGraph, new TLcdRoute(aBoundaryGraph, aBoundaryGraph.getStartNode(edge)), edge, TLcdTraversalDirection.FORWARD
        );
        negativeEdgeValues[edgeCounter] = (float) aEdgeValueFunction.computeEdgeValue(
            aBoundaryGraph, new TLcdRoute(aBoundaryGraph, aBoundaryGraph.getEndNode(edge)), edge, TLcdTraversalDirection.FORWARD
        );
      }

      edgeCounter++;
    }

    return new ArrayNumericGraph(
        aGraphId, aGraphIdBitLength, idBitLength,
        nodes, edgeStartNodes, edgeEndNodes,
        positiveEdgeValues, negativeEdgeValues, aRootGraph
    );
  }

  /**
   * The internal id goes directly below the graph id bits. For example, graph bits 4, id bits 8,
   * internal id 5 and graph id 0xA000000000000000 give 5 << 52 | graph id = 0xA050000000000000.
   * The internal id must fit in aIdBitLength bits or it overlaps the graph id.
   */
  private static Long encodeId(int aGraphIdBitLength, int aIdBitLength, long aGraphId, int aInternalId) {
    return ((long) aInternalId) << (64 - aGraphIdBitLength - aIdBitLength) | aGraphId;
  }
}
