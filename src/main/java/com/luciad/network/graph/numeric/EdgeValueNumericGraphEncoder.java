package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.GraphCounter;
import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.io.ILcdOutputStreamFactory;
import com.luciad.network.function.ILcdComplexEdgeValueFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.network.graph.route.TLcdRoute;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Graph visitor that writes edge values.
 */
class EdgeValueNumericGraphEncoder implements GraphVisitor {

  // userobject key for our current output stream
  private final Object streamKey = new Object();
  // userobject key for the parent output stream, used for temporary writing
  private final Object parentStreamKey = new Object();
  private String destinationName;
  private ILcdEdgeValueFunction edgeValueFunction;
  private TLcdNumericGraphEncoder.EdgeValueEncoding encoding;
  private ILcdOutputStreamFactory outputStreamFactory;
  private BoundarySplitPolicy splitCoordinator;

  /**
   * Creates a new EdgeValueNumericGraphEncoder.
   *
   * @param destinationName               The name (without extension) of the destination file.
   * @param edgeValueFunction             The edge value function to encode.
   * @param outputStreamFactory           The output stream factory to create output streams when needed.
   * @param splitCoordinator              The policy that decides where a graph is split into separate outputs.
   * @param encoding                      The encoding type.
   *
   */
  public EdgeValueNumericGraphEncoder(String destinationName,
                                      ILcdEdgeValueFunction edgeValueFunction,
                                      ILcdOutputStreamFactory outputStreamFactory,
                                      BoundarySplitPolicy splitCoordinator,
                                      TLcdNumericGraphEncoder.EdgeValueEncoding encoding) {
    this.destinationName = destinationName;
    this.edgeValueFunction = edgeValueFunction;
    this.outputStreamFactory = outputStreamFactory;
    this.splitCoordinator = splitCoordinator;
    this.encoding = encoding;
  }

  @Override
  public void enterGraph(ILcdGraph graph, Map context) throws IOException {
    // The root output uses graph id 0. It starts with one encoding byte and then the function
    // order as one byte. writeByte keeps only the low 8 bits of the order.
    BitOutputStream os = createStream(0L);

    switch (encoding) {
      case COMPACT:
        os.writeByte(NumericGraphFormat.ENCODING_COMPACT);
        break;
      case STANDARD:
        os.writeByte(NumericGraphFormat.ENCODING_STANDARD);
        break;
      default:
        throw new IOException("Encoding not supported: " + encoding);
    }

    os.writeByte(edgeValueFunction.getOrder());

    // Stored so later getContextStream calls return this stream instead of opening a new id-0
    // output.
    context.put(streamKey, os);
  }

  @Override
  public void leaveGraph(ILcdGraph graph, Map context) throws IOException {
    // If enterGraph stored no stream, this creates an id-0 output and then closes it at once.
    getContextStream(context).close();
  }

  @Override
  public Map createChildContext(ILcdPartitionedGraph graph, long graphId, int graphIdBitLength, int level, Map context, boolean appendExtensionPartition) throws IOException {
    // A null stream means the policy splits here but does not write this partition. The null child
    // context then carries no partition output.
    DataOutputStream os = openPartitionStream(graph, graphId, level, context);
    if (os == null) {
      return null;
    }

    // write to temporary data output stream, write everything once all child partitions are written out.
    ByteArrayOutputStream tmpDataByteStream = new ByteArrayOutputStream();
    BitOutputStream tmpDataStream = new BitOutputStream(tmpDataByteStream);

    Map childContext = new HashMap();
    childContext.put(streamKey, tmpDataStream);
    childContext.put(parentStreamKey, os);
    return childContext;
  }

  @Override
  public void finishPartitions(ILcdPartitionedGraph graph, long graphId, int graphIdBitLength, int level, Map context, Map childContext) throws IOException {
    BitOutputStream outputStream = (BitOutputStream) childContext.get(parentStreamKey);

    // close temporary stream and write to parent output stream
    BitOutputStream tmpOutputStream = getContextStream(childContext);
    // The temporary stream is closed before its bytes are copied and is not used afterwards.
    tmpOutputStream.close();
    outputStream.write(((ByteArrayOutputStream)tmpOutputStream.getWrappedStream()).toByteArray());

    // This closes the parent only when shouldSplit opened a separate output for this graph.
    closePartitionStream(graph, graphId, level, outputStream);
  }

  @Override
  public void visitBoundaryNodes(ILcdGraph originalPartition, Map<Object, Long> boundaryNodeMap, Map context) throws IOException {
  }

  @Override
  public void visitGraphTopology(ILcdGraph originalGraph, IdMappedGraph graph, int level, Map context) throws IOException {
    // write the edge values & complex edge values for this graph
    BitOutputStream os = openPartitionStream(graph, graph.getGraphId(), level, context);
    // Null means this partition is split off but not written, so nothing is emitted for it.
    if (os == null) {
      return;
    }

    try {
      // write this graph's edge values
      writeEdgeValues(originalGraph, context, os);

      // write this graph's complex edge values
      writeComplexEdgeValues(originalGraph, os);
    } finally {
      closePartitionStream(graph, graph.getGraphId(), level, os);
    }
  }

  @Override
  public void visitGraphEdgeValues(ILcdGraph originalGraph, IdMappedGraph graph, Map<Object, Long> boundaryNodeMap, Map context) throws IOException {
    // write parent graph's boundary edge values
    BitOutputStream outputStream = (BitOutputStream)context.get(parentStreamKey);
    // The context must be a child context from createChildContext. The values go to the parent's
    // stream, ahead of the buffered child data.
    writeEdgeValues(originalGraph, context, outputStream);
  }

  /**
   * Writes the edge values of the edges in the given graph to the output stream.
   * Reference to the original graph is needed to preserve the node order as it might be changed in the internal id-mapped graph.
   */
  private void writeEdgeValues(ILcdGraph graph, Map context, BitOutputStream valueOutputStream) throws IOException {
    // Layout: int edge count, then one flag bit per edge, then the values. All flags come first,
    // so the values are collected in a first pass. Example: edges (3,3) and (2,5) give bits 1,0
    // and then the values 3, 2, 5.
    int edgeCount = GraphCounter.countEdges(graph);
    valueOutputStream.writeInt(edgeCount);

    // Two slots per edge: the value from the start node, then the value from the end node.
    double[] values = new double[edgeCount * 2];

    int counter = 0;
    for (Enumeration edges = graph.getEdges(); edges.hasMoreElements();) {
      Object edge = edges.nextElement();

      double posValue = edgeValueFunction.computeEdgeValue(graph, new TLcdRoute(graph, graph.getStartNode(edge)), edge, TLcdTraversalDirection.FORWARD);
      // The opposite direction is expressed by starting the route at the end node. The direction
      // argument stays FORWARD.
      double negValue = edgeValueFunction.computeEdgeValue(graph, new TLcdRoute(graph, graph.getEndNode(edge)), edge, TLcdTraversalDirection.FORWARD);

      values[counter] = posValue;
      values[counter + 1] = negValue;

      // store boolean = false if every weight is to be written out
      valueOutputStream.writeBit(posValue == negValue);

      counter +=2 ;
    }
    for (int i = 0; i < values.length; i+=2) {
      //write out the forward value, and the backward value only if it differs.
      writeEdgeValue(values[i], valueOutputStream);
      // This uses the same comparison as the flag bit, so the reader knows whether a second value
      // follows.
      if (values[i] != values[i+1]) {
        writeEdgeValue(values[i + 1], valueOutputStream);
      }
    }
  }

  /**
   * Writes an edge value to the specified bit output stream.
   * Uses the encoding specified on construction.
   */
  private void writeEdgeValue(double value, BitOutputStream outputStream) throws IOException {
    // Negative values are rejected in both encodings.
    if (value < 0) {
      throw new IOException("Negative values are not allowed.");
    }
    switch (encoding) {
      case COMPACT:
        if (value > 65534 && value != Double.POSITIVE_INFINITY) {
          throw new IOException("Values larger than 65534 cannot be encoded using encoding mode COMPACT.");
        } else {
          // The cast truncates toward zero, so 12.7 is stored as 12. Values from 32768 to 65534
          // keep their 16 bits and read back correctly only when read as unsigned. For example,
          // 40000 is stored as the bits 0x9C40.
          outputStream.writeShort(value == Double.POSITIVE_INFINITY ? -1 : (short) value);
        }
        break;
      case STANDARD:
        // A float keeps about 24 significant bits, so large or finely fractional values are
        // rounded.
        outputStream.writeFloat((float) value);
        break;
      default:
        throw new IOException("Encoding not supported: " + encoding);
    }
  }

  private void writeComplexEdgeValues(ILcdGraph graph, BitOutputStream valueOutputStream) throws IOException {
    Map<Integer, List<ComplexEdgeSequence>> restrictionMap = new HashMap<Integer, List<ComplexEdgeSequence>>();

    // Only complex functions of order above 0 contribute sequences. All others write a single
    // group count of 0.
    if (edgeValueFunction.getOrder() > 0 && (edgeValueFunction instanceof ILcdComplexEdgeValueFunction)) {

      ILcdComplexEdgeValueFunction complexEdgeValueFunction = (ILcdComplexEdgeValueFunction) edgeValueFunction;
      Map<Object, Integer> edge2idMap = new HashMap<Object, Integer>();
      int counter = 0;
      for (Enumeration edges = graph.getEdges(); edges.hasMoreElements();) {
        Object edge = edges.nextElement();
        // Ids are positions in getEdges() order, the same order writeEdgeValues uses. All
        // sequences are collected before writing, because a route may name an edge that has not
        // been numbered yet.
        edge2idMap.put(edge, counter++);

        List<ILcdRoute> routes = complexEdgeValueFunction.getComplexEdgeSequences(graph, edge);
        for (ILcdRoute route: routes) {
          int order = route.getEdgeCount();
          // Sequences are grouped by route length, which is written as the group key.
          List<ComplexEdgeSequence> restrictions = restrictionMap.get(order);
          if (restrictions == null) {
            restrictions = new ArrayList<ComplexEdgeSequence>();
            restrictionMap.put(order, restrictions);
          }
          restrictions.add(new ComplexEdgeSequence(route, edge));
        }
      }

      // The group count and each key are single bytes. Groups come in HashMap order, but each
      // carries its own key.
      valueOutputStream.writeByte(restrictionMap.size());
      for (Map.Entry<Integer, List<ComplexEdgeSequence>> restrictionEntry : restrictionMap.entrySet()) {
        valueOutputStream.writeByte(restrictionEntry.getKey());
        valueOutputStream.writeInt(restrictionEntry.getValue().size());
        for (ComplexEdgeSequence sequence : restrictionEntry.getValue()) {

          ILcdRoute route = sequence.route;
          Object edge = sequence.edge;

          // This flag is true when the route starts at the start node of its first edge, which
          // tells the reader how that edge is entered.
          valueOutputStream.writeBoolean(route.getStartNode().equals(graph.getStartNode(route.getEdge(0))));
          for (int i = 0; i < route.getEdgeCount(); i++) {
            // Id width depends on the total edge count: up to 256 edges use a byte, up to 65536 a
            // short, and more an int. For example, 300 edges give shorts.
            if (edge2idMap.size() <= 256) {
              valueOutputStream.writeByte(edge2idMap.get(route.getEdge(i)));
            } else if (edge2idMap.size() <= 65536) {
              valueOutputStream.writeShort(edge2idMap.get(route.getEdge(i)));
            } else {
              valueOutputStream.writeInt(edge2idMap.get(route.getEdge(i)));
            }
          }
          if (edge2idMap.size() <= 256) {
            // id of the edge the sequence leads to
            valueOutputStream.writeByte(edge2idMap.get(edge));
          } else if (edge2idMap.size() <= 65536) {
            valueOutputStream.writeShort(edge2idMap.get(edge));
          } else {
            valueOutputStream.writeInt(edge2idMap.get(edge));
          }

          // This is the cost of entering the target edge after traversing the whole route.
          writeEdgeValue(edgeValueFunction.computeEdgeValue(graph, route, edge, TLcdTraversalDirection.FORWARD), valueOutputStream);
        }
      }
    } else {
      // no complex edge restrictions for this graph
      valueOutputStream.writeByte(0);
    }
  }

  /**
   * Pairs a route with the edge it leads into.
   */
  private static class ComplexEdgeSequence {
    private ILcdRoute route;
    private Object edge;

    private ComplexEdgeSequence(ILcdRoute route, Object edge) {
      this.route = route;
      this.edge = edge;
    }
  }

  /**
   * When splitting, this opens a new output named after graphId, or returns null if the policy
   * skips writing it. Otherwise the current context stream is reused.
   */
  protected BitOutputStream openPartitionStream(ILcdGraph graph, long graphId, int level, Map context) throws IOException {
    BitOutputStream outputStream = getContextStream(context);
    if (splitCoordinator.shouldSplit(graph, graphId, level)) {
      return splitCoordinator.shouldWrite(graph) ? createStream(graphId) : null;
    } else {
      return outputStream;
    }
  }

  /**
   * This must repeat the shouldSplit test from openPartitionStream, so that only separately opened
   * outputs are closed.
   */
  protected void closePartitionStream(ILcdGraph graph, long graphId, int level, OutputStream outputStream) throws IOException {
    if (splitCoordinator.shouldSplit(graph, graphId, level)) {
      outputStream.close();
    }
  }

  protected BitOutputStream getContextStream(Map context) throws IOException {
    BitOutputStream os = (BitOutputStream)context.get(streamKey);
    if (os == null) {
      os = createStream(0L);
      context.put(streamKey, os);
    }
    return os;
  }

  /**
   * Unlike the structure encoder, this writes no type or version header.
   */
  protected BitOutputStream createStream(long graphId) throws IOException {
    String name = TLcdNumericGraphEncoder.buildGraphFileName(destinationName, graphId);
    return new BitOutputStream(outputStreamFactory.createOutputStream(name));
  }
}
