/*
 * Writes the node and edge structure of a possibly partitioned graph as typed records into one or
 * more bit streams made by the output stream factory. enterGraph opens the root stream and writes
 * its header record, the visitor callbacks add partition, graph and boundary records, and
 * leaveGraph closes the stream held in the context. The records of a partition's children are
 * buffered in memory from createChildContext on and are copied into the partition's stream in
 * finishPartitions, after its header. The split policy decides whether a partition gets its own
 * stream; a split partition that should not be written yields a null stream and is skipped. Each
 * context map holds the current stream under streamKey, and a child context also holds the parent
 * stream under parentStreamKey.
 */
package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.GraphCounter;
import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.io.ILcdOutputStreamFactory;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Graph visitor that writes the graph structure.
 */
class GraphStructureNumericGraphEncoder implements GraphVisitor {

  // userobject key for our current output stream
  final Object streamKey = new Object();
  // userobject key for the parent output stream, used for temporary writing
  private final Object parentStreamKey = new Object();
  private String destinationName;
  private ILcdOutputStreamFactory outputStreamFactory;
  private BoundarySplitPolicy splitCoordinator;

  /**
   * Creates a new GraphStructureNumericGraphEncoder.
   *
   * @param destinationName     The name (without extension) of the destination file.
   * @param outputStreamFactory The output stream factory to create output streams when needed.
   * @param splitCoordinator    The policy that decides where a graph is split into separate outputs.
   */
  public GraphStructureNumericGraphEncoder(String destinationName,
                                           ILcdOutputStreamFactory outputStreamFactory,
                                           BoundarySplitPolicy splitCoordinator) {
    this.destinationName = destinationName;
    this.outputStreamFactory = outputStreamFactory;
    this.splitCoordinator = splitCoordinator;
  }

  @Override
  public void enterGraph(ILcdGraph graph, Map context) throws IOException {
    // The root stream uses graph id 0 for its name, and createStream has already written the type
    // and version strings before this header byte.
    BitOutputStream os = createStream(0L);
    os.writeByte(NumericGraphFormat.RECORD_HEADER);
    context.put(streamKey, os);
  }

  @Override
  public void leaveGraph(ILcdGraph graph, Map context) throws IOException {
    getContextStream(context).close();
  }

  @Override
  public Map createChildContext(ILcdPartitionedGraph graph, long graphId, int graphIdBitLength, int level, Map context, boolean appendExtensionPartition) throws IOException {
    // Null means the policy splits this partition but says it should not be written, so no child
    // context is created for it.
    DataOutputStream os = openPartitionStream(graph, graphId, graphIdBitLength, level, context);
    if (os == null) {
      return null;
    }

    os.writeByte(NumericGraphFormat.RECORD_PARTITION_HEADER);
    os.writeLong(graphId);
    os.writeByte(graphIdBitLength);
    int nrPartitions = GraphCounter.countPartitions(graph);
    if (appendExtensionPartition) {
      nrPartitions++;
    }
    // Bits needed for two more values than there are partitions; for example, 5 partitions give
    // log2(7) ≈ 2.81, which rounds up to 3 bits, and 0 partitions give log2(2) = 1 bit.
    int localIdBitLength = (int) Math.ceil(Math.log(nrPartitions + 2) / Math.log(2));
    os.writeByte(localIdBitLength);
    os.writeInt(nrPartitions);

    // write to temporary data output stream, write everything once all child partitions are written out.
    ByteArrayOutputStream tmpDataByteStream = new ByteArrayOutputStream();
    // Child records are buffered so that this partition's header and counts come before them in
    // os.
    BitOutputStream tmpDataStream = new BitOutputStream(tmpDataByteStream);

    Map childContext = new HashMap();
    childContext.put(streamKey, tmpDataStream);
    childContext.put(parentStreamKey, os);
    return childContext;
  }

  @Override
  public void finishPartitions(ILcdPartitionedGraph graph, long graphId, int graphIdBitLength, int level, Map context, Map childContext) throws IOException {
    BitOutputStream os = (BitOutputStream)childContext.get(parentStreamKey);

    // close temporary stream and write to parent output stream
    BitOutputStream tmpOs = getContextStream(childContext);
    // The buffer is closed before its bytes are read, and the copy lands after the partition
    // header already written to os.
    tmpOs.close();
    os.write(((ByteArrayOutputStream)tmpOs.getWrappedStream()).toByteArray());

    // os is closed only when it is a split-off stream; an unsplit partition shares the enclosing
    // stream, which must stay open.
    closePartitionStream(graph, graphId, level, os);
  }

  @Override
  public void visitBoundaryNodes(ILcdGraph originalPartition, Map<Object, Long> boundaryNodeMap, Map context) throws IOException {
    // boundary information is written in visitGraphEdgeValues
  }

  @Override
  public void visitGraphTopology(ILcdGraph originalGraph, IdMappedGraph numericGraph, int level, Map context) throws IOException {
    // write the numeric graph
    DataOutputStream os = openPartitionStream(numericGraph, numericGraph.getGraphId(), numericGraph.getGraphIdBitLength(), level, context);
    if (os == null) {
      return;
    }

    os.writeByte(NumericGraphFormat.RECORD_GRAPH);
    os.writeLong(numericGraph.getGraphId());
    os.writeByte(numericGraph.getGraphIdBitLength());
    os.writeByte(numericGraph.getLocalIdBitLength());

    int nodeCount = GraphCounter.countNodes(numericGraph);
    os.writeInt(nodeCount);

    int edgeCount = GraphCounter.countEdges(numericGraph);
    os.writeInt(edgeCount);

    // write all edge nodes
    for (Enumeration edges = numericGraph.getEdges(); edges.hasMoreElements();) {
      Object edge = edges.nextElement();
      // Width of each node id depends on the node count: at most 256 nodes use one byte, at most
      // 65536 use two bytes, and larger graphs use four; for example, 300 nodes give shorts. A
      // reader has to apply the same thresholds.
      if (nodeCount <= 256) {
        os.writeByte(numericGraph.toInternalId(numericGraph.getStartNode(edge)));
        os.writeByte(numericGraph.toInternalId(numericGraph.getEndNode(edge)));
      } else if (nodeCount <= 65536) {
        os.writeShort(numericGraph.toInternalId(numericGraph.getStartNode(edge)));
        os.writeShort(numericGraph.toInternalId(numericGraph.getEndNode(edge)));
      } else {
        os.writeInt(numericGraph.toInternalId(numericGraph.getStartNode(edge)));
        os.writeInt(numericGraph.toInternalId(numericGraph.getEndNode(edge)));
      }
    }

    // This is reached only when os is non-null, and the stream is closed only if it was split off.
    closePartitionStream(numericGraph, numericGraph.getGraphId(), level, os);
  }

  @Override
  public void visitGraphEdgeValues(ILcdGraph originalGraph, IdMappedGraph numericGraph, Map<Object, Long> boundaryNodeMap, Map context) throws IOException {
    // write the boundary record to the parent stream
    DataOutputStream outputStream = (DataOutputStream)context.get(parentStreamKey);
    outputStream.writeByte(NumericGraphFormat.RECORD_BOUNDARY);
    outputStream.writeLong(numericGraph.getGraphId());
    outputStream.writeByte(numericGraph.getGraphIdBitLength());
    outputStream.writeByte(numericGraph.getLocalIdBitLength());

    int nodeCount = GraphCounter.countNodes(numericGraph);
    outputStream.writeInt(nodeCount);
    // Nodes of the numeric graph are Long ids, and each edge endpoint below is written as its
    // position in this array; for example, with nodes {10, 42, 77}, edge 42→77 becomes 1 and 2.
    Long[] nodes = new Long[nodeCount];
    nodeCount = 0;
    for (Enumeration nodesEnum = numericGraph.getNodes(); nodesEnum.hasMoreElements();) {
      nodes[nodeCount++] = (Long)nodesEnum.nextElement();
    }

    //Write boundary nodes in sorted order
    Long[] sortedNodes = new Long[boundaryNodeMap.size()];
    // Only the boundary node ids, the map's values, are written; the count written above is the
    // total node count.
    boundaryNodeMap.values().toArray(sortedNodes);
    // Sorting makes the written order independent of the map's iteration order.
    Arrays.sort(sortedNodes);
    for (Long node : sortedNodes) {
      outputStream.writeLong(node);
    }

    int edgeCount = GraphCounter.countEdges(numericGraph);
    outputStream.writeInt(edgeCount);

    // write all edge nodes
    for (Enumeration edges = numericGraph.getEdges(); edges.hasMoreElements(); ) {
      Object edge = edges.nextElement();
      // nodeCount was reused as the fill index and again equals the number of enumerated nodes, so
      // the same byte, short and int thresholds apply here.
      if (nodeCount <= 256) {
        outputStream.writeByte(Arrays.binarySearch(nodes, numericGraph.getStartNode(edge)));
        outputStream.writeByte(Arrays.binarySearch(nodes, numericGraph.getEndNode(edge)));
      } else if (nodeCount <= 65536) {
        outputStream.writeShort(Arrays.binarySearch(nodes, numericGraph.getStartNode(edge)));
        outputStream.writeShort(Arrays.binarySearch(nodes, numericGraph.getEndNode(edge)));
      } else {
        outputStream.writeInt(Arrays.binarySearch(nodes, numericGraph.getStartNode(edge)));
        outputStream.writeInt(Arrays.binarySearch(nodes, numericGraph.getEndNode(edge)));
      }
    }
  }

  protected BitOutputStream openPartitionStream(ILcdGraph graph, long graphId, int graphIdBitLength, int level, Map context) throws IOException {
    BitOutputStream outputStream = getContextStream(context);
    if (splitCoordinator.shouldSplit(graph, graphId, level)) {
      // The enclosing stream gets a marker naming the split-off graph: a partitioned graph or a
      // leaf partition type, then its id and bit length. This is written even when shouldWrite is
      // false.
      outputStream.writeByte(graph instanceof ILcdPartitionedGraph ? NumericGraphFormat.RECORD_PARTITIONED_GRAPH : NumericGraphFormat.RECORD_GRAPH_PARTITION);
      outputStream.writeLong(graphId);
      outputStream.writeByte(graphIdBitLength);
      return splitCoordinator.shouldWrite(graph) ? createStream(graphId) : null;
    } else {
      return outputStream;
    }
  }

  protected void closePartitionStream(ILcdGraph graph, long graphId, int level, OutputStream outputStream) throws IOException {
    // This must reach the same shouldSplit decision as openPartitionStream for the same arguments,
    // or a shared stream would be closed or a new one left open.
    if (splitCoordinator.shouldSplit(graph, graphId, level)) {
      outputStream.close();
    }
  }

  protected BitOutputStream getContextStream(Map context) throws IOException {
    // If the context has no stream yet, a root stream with id 0 is created and stored, so later
    // calls on the same context reuse it.
    BitOutputStream os = (BitOutputStream)context.get(streamKey);
    if (os == null) {
      os = createStream(0L);
      context.put(streamKey, os);
    }
    return os;
  }

  protected BitOutputStream createStream(long graphId) throws IOException {
    String name = TLcdNumericGraphEncoder.buildGraphFileName(destinationName, graphId);
    BitOutputStream outputStream = new BitOutputStream(outputStreamFactory.createOutputStream(name));
    // Every stream, the root and each split-off one, starts with these two strings before any
    // record.
    outputStream.writeUTF(NumericGraphFormat.TYPE);
    outputStream.writeUTF(NumericGraphFormat.VERSION);
    return outputStream;
  }
}
