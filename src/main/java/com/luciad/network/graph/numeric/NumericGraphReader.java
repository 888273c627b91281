/*
 * Decodes a graph stored as a topology source plus optional edge-value and distance-table sources
 * into NumericGraph objects, all tied to one shared TLcdNumericGraph that loadGraph initializes
 * and returns. createGraph opens the streams for a graph id, reads the header only for the
 * top-level id Long.MIN_VALUE, and hands off to readRecord, which dispatches on a record-type
 * byte. Partition-header records recurse through readRecord for each partition and follow each
 * with its distance table, so records and tables are read in one depth-first pass over shared
 * streams. Reference records only yield graphs that carry this reader and a source name derived
 * for another id. The value encoding comes from the top-level header and stays in a field for
 * later sub-graph files.
 */
package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.ArrayNumericGraph;
import com.luciad.internal.network.graph.numeric.BoundaryDistanceTable;
import com.luciad.internal.network.graph.numeric.CompactIntGraph;
import com.luciad.internal.network.graph.numeric.CompactShortGraph;
import com.luciad.internal.network.graph.numeric.NumericGraph;
import com.luciad.internal.network.graph.numeric.NumericGraphFactory;
import com.luciad.internal.network.graph.numeric.PartitionedGraph;
import com.luciad.internal.network.graph.GraphRoute;
import com.luciad.io.ILcdInputStreamFactory;
import com.luciad.network.algorithm.routing.ILcdEditableShortestRouteDistanceTableProvider;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This reader reads graphs stored in the numeric graph format.
 */
class
        NumericGraphReader implements NumericGraphFactory {

  /**
   * Opens every source by name for the topology, values and distance streams.
   */
  private ILcdInputStreamFactory inputStreamFactory;

  private String topologySourceName;
  /**
   * May be null; then no edge values or distance tables are read and the value arrays keep their
   * default of 0.
   */
  private String valuesSourceName;
  /**
   * Distance tables are read only when this is set and the derived table file exists on the local
   * file system.
   */
  private boolean decodeDistanceTables;
  /**
   * One facade is created per reader; every graph built here is given it, and loadGraph
   * initializes and returns it, so repeated loadGraph calls reinitialize the same object.
   */
  private TLcdNumericGraph numericGraph = new DelegatingPartitionedNumericGraph();
  /**
   * Set only by readHeader from the top-level values file; readEncodedValue depends on it, so the
   * top-level graph must be read before any sub-graph values are decoded.
   */
  private TLcdNumericGraphEncoder.EdgeValueEncoding edgeValueEncoding;
  /**
   * Second byte of the top-level values header, passed unchanged to initialize.
   */
  private byte valueFlags;

  /**
   * Stores the settings only; nothing is opened until loadGraph or createGraph is called.
   */
  public NumericGraphReader(String aTopologySourceName, String aValuesSourceName, boolean aDecodeDistanceTables,
                            ILcdInputStreamFactory aInputStreamFactory) {
    topologySourceName = aTopologySourceName;
    valuesSourceName = aValuesSourceName;
    decodeDistanceTables = aDecodeDistanceTables;
    inputStreamFactory = aInputStreamFactory;
  }

  /**
   * Reads the top-level graph with an empty external boundary array, since no node lies outside
   * it, then wires the result into the shared facade.
   */
  public TLcdNumericGraph loadGraph(long aGraphId) throws IOException {
    NumericGraph graph = createGraph(aGraphId, new long[0]);
    numericGraph.initialize(graph, topologySourceName, valuesSourceName, valueFlags);
    return numericGraph;
  }


  /**
   * Derives each source name from the id, opens the streams, reads one record and closes the
   * streams. aExternalBoundaryNodes must be sorted ascending because readPartitionedGraph
   * binary-searches it. Each call makes a fresh NumericDistanceTableProvider, which receives the
   * distance tables of this graph's partitions.
   */
  @Override
  public NumericGraph createGraph(long aGraphId, long[] aExternalBoundaryNodes) throws IOException {
    String topologySource = graphSourceName(topologySourceName, aGraphId);

    // Opened before the try block; openTopologyInput closes the stream itself when its header
    // check fails.
    DataInputStream topologyIS = openTopologyInput(topologySource);
    BitInputStream valuesIS = null;
    BitInputStream distanceIS = null;
    // The streams are closed whether reading succeeds or fails.
    try {
      if (valuesSourceName != null) {
        String valuesSource = graphSourceName(valuesSourceName, aGraphId);
        valuesIS = openValuesInput(valuesSource);

        // String.replace swaps every occurrence, so a values file such as roads.ngv is paired with
        // the table file roads.ngd.
        String dtSourceName = valuesSource.replace("ngv", "ngd");
        // The existence check goes through java.io.File rather than the input stream factory, so a
        // missing table file is simply skipped.
        if (decodeDistanceTables && new File(dtSourceName).exists()) {
          distanceIS = openDistanceInput(dtSourceName);
        }
      }

      // the top-level graph files start with a header
      if (aGraphId == Long.MIN_VALUE) {
        readHeader(topologyIS, valuesIS, distanceIS);
      }

      return readRecord(topologyIS, valuesIS, distanceIS, aExternalBoundaryNodes,
                        new NumericDistanceTableProvider(numericGraph, true));
    } finally {
      topologyIS.close();
      if (valuesIS != null) {
        valuesIS.close();
      }
      if (distanceIS != null) {
        distanceIS.close();
      }
    }
  }

  /**
   * Consumes one flag byte from the topology stream and, when values are present, an encoding byte
   * and a flags byte; any encoding other than the two known ones aborts with an IOException.
   */
  private void readHeader(DataInputStream aInputStream, BitInputStream aValueInputStream, BitInputStream aDistanceTableInputStream) throws IOException {
    // header flags, not used
    aInputStream.readByte();
    if (aValueInputStream != null) {
      byte encoding = aValueInputStream.readByte();
      if (encoding == NumericGraphFormat.ENCODING_STANDARD) {
        edgeValueEncoding = TLcdNumericGraphEncoder.EdgeValueEncoding.STANDARD;
      } else if (encoding == NumericGraphFormat.ENCODING_COMPACT) {
        edgeValueEncoding = TLcdNumericGraphEncoder.EdgeValueEncoding.COMPACT;
      } else {
        throw new IOException("Unsupported value encoding: " + encoding);
      }
      valueFlags = aValueInputStream.readByte();
    }
  }

  /**
   * Dispatches on a one-byte record type; plain graphs read their own values, partition headers
   * also consume the distance stream, and the two reference kinds read only an id and a bit length
   * from the topology stream.
   */
  private NumericGraph readRecord(DataInputStream aInputStream, BitInputStream aValueInputStream, BitInputStream aDistanceTableInputStream, long[] aBoundaryNodesExt, ILcdEditableShortestRouteDistanceTableProvider aDistanceTableProvider) throws IOException {

    byte type = aInputStream.readByte();
    if (type == NumericGraphFormat.RECORD_PARTITION_HEADER) {
      return readPartitionedGraph(aInputStream, aValueInputStream, aDistanceTableInputStream, aBoundaryNodesExt, aDistanceTableProvider);
    } else if (type == NumericGraphFormat.RECORD_GRAPH) {
      return readPlainGraph(aInputStream, aValueInputStream);
    } else if (type == NumericGraphFormat.RECORD_PARTITIONED_GRAPH) {
      return readReferenceRecord(aInputStream, aBoundaryNodesExt);
    } else if (type == NumericGraphFormat.RECORD_GRAPH_PARTITION) {
      return readExternalRecord(aInputStream, aBoundaryNodesExt);
    } else {
      throw new IOException("Unsupported record type: " + type);
    }
  }

  /**
   * Builds a partitioned graph object for an id whose records live in a separate topology source;
   * this reader is passed along as the factory for that source and the external boundary array is
   * handed over unchanged.
   */
  private NumericGraph readReferenceRecord(DataInputStream aInputStream, long[] aBoundaryNodesExt) throws IOException {
    long graphId = aInputStream.readLong();
    int graphIdBitLength = aInputStream.readByte();

    String topologySource = graphSourceName(topologySourceName, graphId);
    return new SourcePartitionedNumericGraph(topologySource, this, aBoundaryNodesExt, graphId, graphIdBitLength, numericGraph);
  }

  /**
   * Same as readReferenceRecord but yields a SourceNumericGraph for a single external graph.
   */
  private NumericGraph readExternalRecord(DataInputStream aInputStream, long[] aBoundaryNodesExt) throws IOException {
    long aGraphId = aInputStream.readLong();
    int aGraphIdBitLength = aInputStream.readByte();

    String topologySource = graphSourceName(topologySourceName, aGraphId);
    return new SourceNumericGraph(topologySource, this, aBoundaryNodesExt, aGraphId, aGraphIdBitLength, numericGraph);
  }

  /**
   * Reads the partition header, then the boundary graph, then each partition in order followed by
   * its distance table.
   */
  private NumericGraph readPartitionedGraph(
          DataInputStream aInputStream, BitInputStream aValueInputStream, BitInputStream aDistanceTableInputStream,
          long[] aBoundaryNodesExt, ILcdEditableShortestRouteDistanceTableProvider aDistanceTableProvider) throws IOException {

    long graphId = aInputStream.readLong();
    int graphIdBitLength = aInputStream.readByte();
    int localIdBitLength = aInputStream.readByte();
    int partitionCount = checkCount(aInputStream.readInt(), "partition count");
    // One byte after the partition count is skipped.
    aInputStream.readByte();

    // Boundary nodes not already in the external array become internal boundary nodes; a first
    // pass counts them to size the array, a second fills it in enumeration order.
    NumericGraph boundary_graph = readNodeListGraph(aInputStream, aValueInputStream);
    long[] boundaryNodesInt;
    int counter = 0;
    Enumeration nodesEnum = boundary_graph.getNodes();
    while (nodesEnum.hasMoreElements()) {
      Long node = (Long) nodesEnum.nextElement();
      //check for node in external boundary

      if (Arrays.binarySearch(aBoundaryNodesExt, node) < 0) {
        counter++;
      }
    }
    boundaryNodesInt = new long[counter];
    counter = 0;
    Enumeration nodesEnum1 = boundary_graph.getNodes();
    while (nodesEnum1.hasMoreElements()) {
      Long node = (Long) nodesEnum1.nextElement();
      //check for node in external boundary
      if (Arrays.binarySearch(aBoundaryNodesExt, node) < 0) {
        boundaryNodesInt[counter++] = node;
      }
    }

    NumericGraph partitions[] = new NumericGraph[partitionCount];

    //index used in external boundary node array
    int boundaryNodeIndexExt = 0;
    //index used in internal boundary node array
    int boundaryNodeIndexInt = 0;
    //link boundary nodes to partition
    for (int i = 0; i < partitionCount; i++) {

      //how many nodes belong to this partition
      int counterExternal = 0;
      int counterInternal = 0;

      //count boundary nodes belonging to partition
      while (boundaryNodeIndexExt + counterExternal < aBoundaryNodesExt.length && isInPartition(graphId, i, graphIdBitLength, localIdBitLength, aBoundaryNodesExt[boundaryNodeIndexExt + counterExternal]))
        counterExternal++;
      // Both scans only advance over consecutive nodes that belong to partition i, so each array
      // must list the nodes of one partition contiguously and partitions in increasing index; the
      // indices carry over to the next partition, and a partition with no matching node gets an
      // empty array.
      while (boundaryNodeIndexInt + counterInternal < boundaryNodesInt.length && isInPartition(graphId, i, graphIdBitLength, localIdBitLength, boundaryNodesInt[boundaryNodeIndexInt + counterInternal]))
        counterInternal++;

      //boundaryNodes in partition
      long[] nodes = new long[counterExternal + counterInternal];
      counter = 0;
      for (int j = 0; j < counterExternal; j++) {
        nodes[counter++] = aBoundaryNodesExt[boundaryNodeIndexExt++];
      }
      for (int j = 0; j < counterInternal; j++) {
        nodes[counter++] = boundaryNodesInt[boundaryNodeIndexInt++];
      }
      // The child record and readDistanceTable both binary-search this array, so it must be
      // sorted; its order also fixes the rows and columns of the distance table.
      Arrays.sort(nodes);

      // Partition records follow each other in the topology stream and each partition's distance
      // table is read right after it, so the distance stream is consumed in the same depth-first
      // order.
      partitions[i] = readRecord(aInputStream, aValueInputStream, aDistanceTableInputStream, nodes, aDistanceTableProvider);
      readDistanceTable(partitions[i], aDistanceTableInputStream, nodes, aDistanceTableProvider);
    }
    return new PartitionedGraph(graphId, graphIdBitLength, localIdBitLength, partitions, boundary_graph, numericGraph);
  }

  /**
   * Example with 4 graph-id bits and 4 partition bits: a public id whose top byte is 0x35 against
   * a graph id whose top byte is 0x30 gives 0x05 after the XOR; shifting right by 56 leaves 5, and
   * subtracting 2 yields partition 3.
   */
  private boolean isInPartition(long aGraphId, int aPartitionId, int aGraphIdBitLength, int aPartitionIdBitLength, Object aPublicId) {
    // the partition number is stored in the bits following the graph id bits, offset by 2
    int partition = (int) ((((Long) aPublicId) ^ aGraphId) >>> (64 - aGraphIdBitLength - aPartitionIdBitLength)) - 2;
    return (partition == aPartitionId);
  }

  /**
   * Picks storage by size: up to 32768 nodes and 8192 edges uses short node indices in a
   * CompactShortGraph, otherwise int indices in a CompactIntGraph. Example: 300 nodes and 100
   * edges give short arrays read as two-byte values, while 300 nodes with 9000 edges give int
   * arrays read as unsigned shorts.
   */
  private NumericGraph readPlainGraph(DataInputStream aInputStream, BitInputStream aValueInputStream) throws IOException {
    long graphId = aInputStream.readLong();
    int graphIdBitLength = aInputStream.readByte();
    int localIdBitLength = aInputStream.readByte();
    int nodeCount = checkCount(aInputStream.readInt(), "node count");
    int edgeCount = checkCount(aInputStream.readInt(), "edge count");

    NumericGraph graph;
    if (nodeCount <= Short.MAX_VALUE + 1 && edgeCount <= 8192) {
      short[] edgeStartNodes = new short[edgeCount];
      short[] edgeEndNodes = new short[edgeCount];
      float[] posValues = new float[edgeCount];
      float[] negValues = new float[edgeCount];
      for (int i = 0; i < edgeCount; i++) {
        // Index width on disk depends only on the node count: one unsigned byte up to 256 nodes,
        // else a signed short, which covers indices up to 32767.
        if (nodeCount <= 256) {
          edgeStartNodes[i] = (short) aInputStream.readUnsignedByte();
          edgeEndNodes[i] = (short) aInputStream.readUnsignedByte();
        } else if (nodeCount <= Short.MAX_VALUE + 1) {
          edgeStartNodes[i] = aInputStream.readShort();
          edgeEndNodes[i] = aInputStream.readShort();
        }
      }

      // Filled only from restriction groups in the value stream; stays empty when there are no
      // values.
      Map<Integer, Map<ILcdRoute<Integer, Integer>, Float>> restrictedEdgeValues = new HashMap<Integer, Map<ILcdRoute<Integer, Integer>, Float>>();
      if (aValueInputStream != null) {
        readEdgeValues(aValueInputStream, posValues, negValues, restrictedEdgeValues, edgeStartNodes, edgeEndNodes, null, null);
      }

      graph = new CompactShortGraph(graphId, graphIdBitLength, localIdBitLength, nodeCount, edgeStartNodes, edgeEndNodes, posValues, negValues, restrictedEdgeValues, numericGraph);
    } else {
      int[] edgeStartNodes = new int[edgeCount];
      int[] edgeEndNodes = new int[edgeCount];
      float[] posValues = new float[edgeCount];
      float[] negValues = new float[edgeCount];
      for (int i = 0; i < edgeCount; i++) {
        // Up to 256 nodes use bytes, up to 65536 unsigned shorts, beyond that four-byte ints.
        if (nodeCount <= 256) {
          edgeStartNodes[i] = aInputStream.readUnsignedByte();
          edgeEndNodes[i] = aInputStream.readUnsignedByte();
        } else if (nodeCount <= 65536) {
          edgeStartNodes[i] = aInputStream.readUnsignedShort();
          edgeEndNodes[i] = aInputStream.readUnsignedShort();
        } else {
          edgeStartNodes[i] = aInputStream.readInt();
          edgeEndNodes[i] = aInputStream.readInt();
        }
      }

      Map<Integer, Map<ILcdRoute<Integer, Integer>, Float>> restrictedEdgeValues = new HashMap<Integer, Map<ILcdRoute<Integer, Integer>, Float>>();
      if (aValueInputStream != null) {
        readEdgeValues(aValueInputStream, posValues, negValues, restrictedEdgeValues, null, null, edgeStartNodes, edgeEndNodes);
      }

      graph = new CompactIntGraph(graphId, graphIdBitLength, localIdBitLength, nodeCount, edgeStartNodes, edgeEndNodes, posValues, negValues, restrictedEdgeValues, numericGraph);
    }
    return graph;
  }

  /**
   * Unlike plain graphs, node ids are stored explicitly as longs and edges refer to positions in
   * that node array, with the same 256 and 65536 width thresholds. Values are read with a null
   * restriction map, so no restriction section is consumed.
   */
  private NumericGraph readNodeListGraph(DataInputStream aInputStream, BitInputStream aValueInputStream) throws IOException {
    long graphId = aInputStream.readLong();
    int graphIdBitLength = aInputStream.readByte();
    int localIdBitLength = aInputStream.readByte();

    int nodeCount = checkCount(aInputStream.readInt(), "node count");
    long nodes[] = new long[nodeCount];
    for (int i = 0; i < nodeCount; i++) {
      nodes[i] = aInputStream.readLong();
    }

    int edgeCount = checkCount(aInputStream.readInt(), "edge count");
    int[] edgeStartNodes = new int[edgeCount];
    int[] edgeEndNodes = new int[edgeCount];
    float[] posValues = new float[edgeCount];
    float[] negValues = new float[edgeCount];
    for (int i = 0; i < edgeCount; i++) {
      if (nodes.length <= 256) {
        edgeStartNodes[i] = aInputStream.readUnsignedByte();
        edgeEndNodes[i] = aInputStream.readUnsignedByte();
      } else if (nodes.length <= 65536) {
        edgeStartNodes[i] = aInputStream.readUnsignedShort();
        edgeEndNodes[i] = aInputStream.readUnsignedShort();
      } else {
        edgeStartNodes[i] = aInputStream.readInt();
        edgeEndNodes[i] = aInputStream.readInt();
      }
    }

    if (aValueInputStream != null) {
      readEdgeValues(aValueInputStream, posValues, negValues, null, null, null, null, null);
    }

    return new ArrayNumericGraph(graphId, graphIdBitLength, localIdBitLength, nodes,
                                 edgeStartNodes, edgeEndNodes, posValues, negValues, numericGraph);
  }

  /**
   * Builds a row-major n-by-n matrix over the sorted boundary nodes, where entry i*n+j holds the
   * value from node i to node j and the diagonal stays 0. Only pairs whose two nodes both appear
   * in the encoded node list, which must be sorted for binarySearch, carry data; all other pairs
   * are infinity both ways. Does nothing without a distance stream.
   */
  private void readDistanceTable(ILcdGraph aPartition, BitInputStream aDistanceTableInputStream, long[] aNodes, ILcdEditableShortestRouteDistanceTableProvider aDistanceTableProvider) throws IOException {
    if (aDistanceTableInputStream != null) {
      int nrBoundaryNodes = aNodes.length;
      float[] distances = new float[nrBoundaryNodes * nrBoundaryNodes];

      int aNrNodes = checkCount(aDistanceTableInputStream.readInt(), "node count");
      long[] encodedNodes = new long[aNrNodes];
      for (int i = 0; i < aNrNodes; i++) {
        encodedNodes[i] = aDistanceTableInputStream.readLong();
      }
      // First pass reads one bit per encoded upper-triangle pair telling whether both directions
      // share a value; all bits come before any float.
      boolean[][] identical = new boolean[aNodes.length][];
      for (int i = 0; i < aNodes.length; i++) {
        identical[i] = new boolean[aNodes.length - i - 1];
        boolean encodedFirst = Arrays.binarySearch(encodedNodes, aNodes[i]) >= 0;
        for (int j = i + 1; j < aNodes.length; j++) {
          boolean encodedPair = encodedFirst && Arrays.binarySearch(encodedNodes, aNodes[j]) >= 0;
          if (encodedPair) {
            identical[i][j - i - 1] = aDistanceTableInputStream.readBit(); // mirrored edge identical value
          } else {
            identical[i][j - i - 1] = true; // edge 0 -> 0 is identical (infinity)
          }
        }
      }

      // Second pass reads the forward float for each encoded pair and a reverse float only when
      // that pair's bit was false. Example with three encoded nodes and bits 1, 0, 1: pairs (0,1)
      // and (1,2) take one float each and (0,2) takes two, four floats in all.
      for (int i = 0; i < aNodes.length; i++) {
        boolean encodedFirst = Arrays.binarySearch(encodedNodes, aNodes[i]) >= 0;
        for (int j = i + 1; j < aNodes.length; j++) {
          boolean encodedPair = encodedFirst && Arrays.binarySearch(encodedNodes, aNodes[j]) >= 0;
          float forwardValue = encodedPair ? aDistanceTableInputStream.readFloat() : Float.POSITIVE_INFINITY;
          distances[i * nrBoundaryNodes + j] = forwardValue;
          if (!identical[i][j - i - 1]) {
            distances[j * nrBoundaryNodes + i] = encodedPair ? aDistanceTableInputStream.readFloat() : Float.POSITIVE_INFINITY;
          } else {
            distances[j * nrBoundaryNodes + i] = forwardValue;
          }
        }
      }

      // The table is registered on the provider keyed by the partition graph.
      BoundaryDistanceTable dt = new BoundaryDistanceTable(aPartition, aNodes, distances);
      aDistanceTableProvider.setDistanceTable(aPartition, dt);
    }
  }

  /**
   * Reads the identical-direction bits for the stored edges, then one value for each identical
   * edge or a positive then a negative value otherwise, and fills edges beyond the stored count
   * with infinity. The stored count may be smaller than the arrays but not larger. When a
   * restriction map is given, restriction groups follow, and exactly one of the short or int node
   * array pairs is non-null to supply each route's start node.
   */
  private void readEdgeValues(BitInputStream aValueInputStream, float[] aPositiveValues, float[] aNegativeValues,
                              Map<Integer, Map<ILcdRoute<Integer, Integer>, Float>> aComplexRouteMap,
                              short[] aEdgeStartNodesShort, short[] aEdgeEndNodesShort,
                              int[] aEdgeStartNodesInt, int[] aEdgeEndNodesInt) throws IOException {
    boolean[] identicalValues = new boolean[aPositiveValues.length];
    int nrEdges = checkCount(aValueInputStream.readInt(), "edge count");
    if (nrEdges > aPositiveValues.length) {
      throw new IOException("Invalid edge count: " + nrEdges);
    }
    for (int i = 0; i < nrEdges; i++) {
      identicalValues[i] = aValueInputStream.readBit();
    }
    for (int i = 0; i < nrEdges; i++) {
      if (identicalValues[i]) {
        float value = readEncodedValue(aValueInputStream);
        aPositiveValues[i] = value;
        aNegativeValues[i] = value;
      } else {
        aPositiveValues[i] = readEncodedValue(aValueInputStream);
        aNegativeValues[i] = readEncodedValue(aValueInputStream);
      }
    }
    for (int i = nrEdges; i < aPositiveValues.length; i++) {
      aPositiveValues[i] = Float.POSITIVE_INFINITY;
      aNegativeValues[i] = Float.POSITIVE_INFINITY;
    }

    if (aComplexRouteMap != null) {
      // The group count is a signed byte, so a negative value reads no groups; each group fixes
      // how many edges every restriction in it spans.
      int aNrRestrictionGroups = aValueInputStream.readByte();
      for (int i = 0; i < aNrRestrictionGroups; i++) {
        int restrictionOrder = aValueInputStream.readByte();
        if (restrictionOrder < 1) {
          throw new IOException("Invalid restriction order: " + restrictionOrder);
        }
        int nrRestrictions = aValueInputStream.readInt();
        for (int j = 0; j < nrRestrictions; j++) {
          boolean firstForward = aValueInputStream.readBoolean();
          List<Integer> edges = new ArrayList<Integer>();
          for (int k = 0; k < restrictionOrder; k++) {
            int edgeId;
            // Edge id width follows the total edge count: one byte up to 256 edges, an unsigned
            // short up to 65536, else an int.
            if (aPositiveValues.length <= 256) {
              edgeId = aValueInputStream.readUnsignedByte();
            } else if (aPositiveValues.length <= 65536) {
              edgeId = aValueInputStream.readUnsignedShort();
            } else {
              edgeId = aValueInputStream.readInt();
            }
            if (edgeId < 0 || edgeId >= aPositiveValues.length) {
              throw new IOException("Invalid edge id: " + edgeId);
            }
            edges.add(edgeId);
          }
          // The edge this restricted value applies to; it keys the outer map.
          int edgeId;
          if (aPositiveValues.length <= 256) {
            edgeId = aValueInputStream.readUnsignedByte();
          } else if (aPositiveValues.length <= 65536) {
            edgeId = aValueInputStream.readUnsignedShort();
          } else {
            edgeId = aValueInputStream.readInt();
          }
          List<Integer> nodes = new ArrayList<Integer>();
          // The route starts at the first edge's start node when traversed forward, else at its
          // end node; only that single node is stored alongside the edge list.
          if (firstForward) {
            if (aEdgeStartNodesShort != null) {
              nodes.add((int)aEdgeStartNodesShort[edges.get(0)]);
            } else {
              nodes.add(aEdgeStartNodesInt[edges.get(0)]);
            }
          } else {
            if (aEdgeStartNodesShort != null) {
              nodes.add((int)aEdgeEndNodesShort[edges.get(0)]);
            } else {
              nodes.add(aEdgeEndNodesInt[edges.get(0)]);
            }
          }
          Map<ILcdRoute<Integer, Integer>, Float> edgeRouteMap = aComplexRouteMap.get(edgeId);
          if (edgeRouteMap == null) {
            edgeRouteMap = new HashMap<ILcdRoute<Integer, Integer>, Float>();
            aComplexRouteMap.put(edgeId, edgeRouteMap);
          }
          GraphRoute route = new GraphRoute<Integer, Integer>(nodes, edges);
          // The route's value is read in the same encoding as the plain edge values.
          edgeRouteMap.put(route, readEncodedValue(aValueInputStream));
        }
      }
    }
  }

  /**
   * Zero passes; only negative counts are rejected, before they can size an array.
   */
  private static int checkCount(int aCount, String aDescription) throws IOException {
    if (aCount < 0) {
      throw new IOException("Invalid " + aDescription + ": " + aCount);
    }
    return aCount;
  }

  /**
   * COMPACT values are unsigned 16-bit integers, so they are whole numbers from 0 to 65534 with
   * 0xFFFF meaning infinity; bytes 0x00 0x2A give 42.0. STANDARD reads a 32-bit float.
   */
  private float readEncodedValue(BitInputStream aInputStream) throws IOException {
    switch (edgeValueEncoding) {
      case COMPACT:
        int value = aInputStream.readUnsignedShort();
        return value == 0xFFFF ? Float.POSITIVE_INFINITY : value;
      case STANDARD:
        return aInputStream.readFloat();
    }

    throw new IOException("Unsupported encoding mode: " + edgeValueEncoding);
  }

  /**
   * Checks two UTF strings, type then version, before returning; the stream is closed here on
   * mismatch because createGraph calls this before its try block.
   */
  private BitInputStream openTopologyInput(final String aDestinationName) throws IOException {
    final BitInputStream inputStream = new BitInputStream(inputStreamFactory.createInputStream(aDestinationName));
    String type = inputStream.readUTF();
    String version = inputStream.readUTF();

    if (!"LuciadMap Numeric Graph".equals(type)) {
      inputStream.close();
      throw new IOException("This decoder only support LuciadMap Numeric Graph files.");
    }
    if (!"1.0.0".equals(version)) {
      inputStream.close();
      throw new IOException("This decoder only supports version 1.0.0, but the file's version is " + version);
    }

    return inputStream;
  }

  /**
   * No header check here; the values header is read only by readHeader, for the top-level graph.
   */
  private BitInputStream openValuesInput(String aDestinationName) throws IOException {
    return new BitInputStream(inputStreamFactory.createInputStream(aDestinationName));
  }

  private BitInputStream openDistanceInput(String aDestinationName) throws IOException {
    return new BitInputStream(inputStreamFactory.createInputStream(aDestinationName));
  }

  /**
   * Long.MIN_VALUE marks the top-level graph and keeps the base name; any other id is inserted in
   * decimal before the last dot, so roads.ngt with id 42 becomes roads42.ngt and with id -5
   * becomes roads-5.ngt. The base name must contain a dot, otherwise substring throws
   * StringIndexOutOfBoundsException.
   */
  static String graphSourceName(String aBaseName, long aGraphId) {
    if (aGraphId == Long.MIN_VALUE) {
      return aBaseName;
    } else {
      String firstPart = aBaseName.substring(0, aBaseName.lastIndexOf('.'));
      String secondPart = aBaseName.substring(aBaseName.lastIndexOf('.'), aBaseName.length());
      return firstPart + aGraphId + secondPart;
    }
  }

}
