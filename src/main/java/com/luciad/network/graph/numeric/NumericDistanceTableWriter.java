/*
 * Writes each visited partition's boundary nodes and the distances between them to ".ngd" streams.
 * The top-level stream is opened in enterGraph and closed in leaveGraph. A child context reuses
 * its parent's stream, gets its own stream when BoundarySplitPolicy splits the partition off, or
 * is null when a split partition should not be written.
 */
package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.io.ILcdOutputStreamFactory;
import com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTable;
import com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTableProvider;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the boundary node distance tables of a numeric graph to streams.
 */
class NumericDistanceTableWriter implements GraphVisitor {

  /**
   * Not static, so each writer has its own key and several writers can share one context map
   * without overwriting each other's stream.
   */
  private final Object CONTEXT_KEY = new Object();

  private String destinationName;
  private ILcdShortestRouteDistanceTableProvider distanceTableProvider;
  private ILcdOutputStreamFactory outputStreamFactory;
  private BoundarySplitPolicy fileSplitCoordinator;

  /**
   * Constructs a numeric distance table writer.
   *
   * @param aDestinationName a name
   * @param aDistanceTableProvider a provider for the distance tables defined on all sub-graphs
   * @param aOutputStreamFactory a stream factory
   * @param aFileSplitCoordinator a coordinator for file splitting
   */
  public NumericDistanceTableWriter(String aDestinationName,
                                    ILcdShortestRouteDistanceTableProvider aDistanceTableProvider,
                                    ILcdOutputStreamFactory aOutputStreamFactory,
                                    BoundarySplitPolicy aFileSplitCoordinator) {
    destinationName = aDestinationName;
    distanceTableProvider = aDistanceTableProvider;
    outputStreamFactory = aOutputStreamFactory;
    fileSplitCoordinator = aFileSplitCoordinator;
  }

  @Override
  public void enterGraph(ILcdGraph aGraph, Map aContext) throws IOException {
    // One stream for the top level graph
    BitOutputStream os = createStream(0);
    // Graph id 0 names the top-level stream, which visitBoundaryNodes and non-split children pick
    // up from the context.
    aContext.put(CONTEXT_KEY, os);
  }

  @Override
  public void leaveGraph(ILcdGraph aGraph, Map aContext) throws IOException {
    getContextStream(aContext).close();
  }

  @Override
  public Map createChildContext(ILcdPartitionedGraph aGraph, long aGraphId, int aGraphIdBitLength, int aLevel, Map aContext, boolean aAppendExtensionPartition) throws IOException {
    BitOutputStream os = openChildStream(aGraph, aGraphId, aLevel, aContext);
    if (os == null) return null;
    // The child map copies the parent's entries and replaces only this writer's stream.
    Map childContext = new HashMap(aContext);
    childContext.put(CONTEXT_KEY, os);
    return childContext;
  }

  @Override
  public void finishPartitions(ILcdPartitionedGraph aGraph, long aGraphId, int aGraphIdBitLength, int aLevel, Map aContext, Map aChildContext) throws IOException {
    // Only a stream created separately for a split partition is closed here. A shared parent
    // stream stays open until its owner closes it.
    closeChildStream(aGraph, aGraphId, aLevel, (OutputStream) aChildContext.get(CONTEXT_KEY));
  }

  /**
   * This writer only emits distance tables, so the topology and edge-value callbacks write
   * nothing.
   */
  @Override
  public void visitGraphEdgeValues(ILcdGraph aOriginalGraph, IdMappedGraph aGraph,
                                   Map<Object, Long> aBoundaryNodeMap, Map aContext) throws IOException {
  }

  @Override
  public void visitGraphTopology(ILcdGraph aOriginalGraph, IdMappedGraph aGraph, int aLevel, Map aContext) throws IOException {
  }

  @Override
  public void visitBoundaryNodes(ILcdGraph aOriginalPartition, Map<Object, Long> aBoundaryNodeMap, Map aContext) throws IOException {
    // Layout: an int n, n longs of ascending node ids, n(n-1)/2 bits telling for each pair i<j
    // whether both directions have equal distances, then per pair the forward float, plus the
    // backward float only when they differ. For n = 3 that is 3 flag bits packed in one byte, then
    // 3 to 6 floats.
    BitOutputStream aDistanceTableOutputStream = getContextStream(aContext);

    ILcdShortestRouteDistanceTable dt = distanceTableProvider.getDistanceTable(aOriginalPartition);
    int nodeCount = aBoundaryNodeMap.size();

    Long[] nodes = new Long[nodeCount];
    aBoundaryNodeMap.values().toArray(nodes);
    Arrays.sort(nodes);

    int i;
    {
      aDistanceTableOutputStream.writeInt(nodes.length);
      // Save the boundary nodes as longs
      for (i = 0; i < nodes.length; i++) {
        aDistanceTableOutputStream.writeLong(nodes[i]);
      }
      // Save the symmetric flags
      for (i = 0; i < nodes.length; i++) {
        Object startNodeId = nodes[i];
        for (int j = i + 1; j < nodes.length; j++) {
          Object endNodeId = nodes[j];
          // Compared after narrowing to float, so the flag matches the values actually written; a
          // NaN distance compares unequal and is written in both directions.
          float forward = (float) dt.getDistance(startNodeId, endNodeId);
          float backward = (float) dt.getDistance(endNodeId, startNodeId);
          aDistanceTableOutputStream.writeBit(forward == backward);
        }
      }
      // Save the distances
      for (i = 0; i < nodes.length; i++) {
        Object startNodeId = nodes[i];
        for (int j = i + 1; j < nodes.length; j++) {
          Object endNodeId = nodes[j];
          float forward = (float) dt.getDistance(startNodeId, endNodeId);
          float backward = (float) dt.getDistance(endNodeId, startNodeId);
          // The first writeFloat pushes out the partly filled last flag byte, because
          // BitOutputStream flushes pending bits before any byte write.
          aDistanceTableOutputStream.writeFloat(forward);
          if (backward != forward) {
            aDistanceTableOutputStream.writeFloat(backward);
          }
        }
      }
    }
  }

  /**
   * Returns the context's stream when the partition stays with its parent, a new stream named
   * after aGraphId when it is split off and should be written, and null otherwise.
   */
  protected BitOutputStream openChildStream(ILcdGraph aGraph, long aGraphId, int aLevel, Map aContext) throws IOException {
    BitOutputStream aOutputStream = getContextStream(aContext);
    // Split data over several streams?
    if (fileSplitCoordinator.shouldSplit(aGraph, aGraphId, aLevel)) {
      // Yes - only open and write if it is qualified for being persisted.
      return fileSplitCoordinator.shouldWrite(aGraph) ? createStream(aGraphId) : null;
    } else {
      // No! send all to the common stream
      return aOutputStream;
    }
  }

  protected void closeChildStream(ILcdGraph aGraph, long aGraphId, int aLevel, OutputStream aOutputStream) throws IOException {
    if (fileSplitCoordinator.shouldSplit(aGraph, aGraphId, aLevel)) {
      aOutputStream.close();
    }
  }

  protected BitOutputStream getContextStream(Map aContext) throws IOException {
    return (BitOutputStream) aContext.get(CONTEXT_KEY);
  }

  protected BitOutputStream createStream(long aGraphId) throws IOException {
    String valuesDestinationName = TLcdNumericGraphEncoder.
      buildGraphFileName(destinationName, aGraphId);
    // Keeps everything before the last '.' of the built file name and appends ".ngd"; the name
    // must contain a '.', or substring(0, -1) throws.
    String dtDestinationName = valuesDestinationName.substring(0, valuesDestinationName.lastIndexOf('.')) + ".ngd";
    return new BitOutputStream(outputStreamFactory.createOutputStream(dtDestinationName));
  }

}
