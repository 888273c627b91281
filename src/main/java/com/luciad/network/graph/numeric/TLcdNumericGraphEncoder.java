package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.io.ILcdOutputStreamFactory;
import com.luciad.io.ILcdOutputStreamFactoryCapable;
import com.luciad.io.TLcdFileOutputStreamFactory;
import com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTableProvider;
import com.luciad.network.algorithm.routing.TLcdPartitionedShortestRoutePreprocessor;
import com.luciad.network.function.ILcdComplexEdgeValueFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Converts an ILcdGraph implementation to the GEOLOG binary representation of a partitioned numeric
 * graph and its edge values.
 *
 */
public class TLcdNumericGraphEncoder implements ILcdOutputStreamFactoryCapable {

  /**
   * Type of encoding for edge values.
   */
  public enum EdgeValueEncoding {

    /**
     * Encodes the edge value with four bytes
     */
    COMPACT,

    /**
     * Encodes the edge value with eight bytes
     */
    STANDARD
  }

  private EdgeValueEncoding edgeValueEncoding = EdgeValueEncoding.STANDARD;
  private ILcdOutputStreamFactory outputStreamFactory = new TLcdFileOutputStreamFactory();
  private int[] nodeSplitThresholds = new int[]{-1, 1000};
  private int expansionSize = 100;

  /**
   * Sets the number of nodes (and connected edges) a new partition must at least contain when splitting a partition.
   *
   * @param aExpansionSize a new expansion size
   * @see #getExpansionSize()
   */
  public void setExpansionSize(int aExpansionSize) {
    expansionSize = aExpansionSize;
  }

  /**
   * Gets the number of nodes (and connected edges) a new partition must at least contain when splitting a partition.
   *
   * @return the number of nodes (and connected edges) a new partition must at least contain when splitting a partition
   * @see #setExpansionSize(int)
   */
  public int getExpansionSize() {
    return expansionSize;
  }

  /**
   * Returns the type of encoding for edge values.
   * @return the type of encoding for edge values.
   */
  public EdgeValueEncoding getEdgeValueEncoding() {
    return edgeValueEncoding;
  }

  /**
   * Sets the type of encoding for edge values.
   * @param aValueEncoding the type of encoding for edge values.
   */
  public void setEdgeValueEncoding(EdgeValueEncoding aValueEncoding) {
    edgeValueEncoding = aValueEncoding;
  }

  /**
   * Sets the node threshold values that need to be reached to split partitions.
   * By default, there are two recursion levels with thresholds {-1, 1000}
   * @param aNodeSplitThresholds the node threshold values that need to be reached to split partitions.
   */
  public void setNodeSplitThresholds(int[] aNodeSplitThresholds) {
    // The array is kept as given, not copied, so later changes by the caller affect later exports.
    nodeSplitThresholds = aNodeSplitThresholds;
  }

  /**
   * Gets the node threshold values that need to be reached to split partitions.
   * By default, there are two recursion levels with thresholds {-1, 1000}
   * @return the node threshold values that need to be reached to split partitions.
   */
  public int[] getNodeSplitThresholds() {
    // Returns the stored array itself; changing its contents changes this encoder's thresholds.
    return nodeSplitThresholds;
  }

  /**
   * Returns the output stream factory used to gain access to the numeric graph files.
   * @return the output stream factory used to gain access to the numeric graph files.
   */
  public ILcdOutputStreamFactory getOutputStreamFactory() {
    return outputStreamFactory;
  }

  /**
   * Sets the output stream factory used to gain access to the numeric graph files.
   * @param aOutputStreamFactory the output stream factory used to gain access to the numeric graph files.
   */
  public void setOutputStreamFactory(ILcdOutputStreamFactory aOutputStreamFactory) {
    outputStreamFactory = aOutputStreamFactory;
  }

  /**
   * Writes the graph topology and edge value information to their respective outputs.
   *
   * @param aGraph                   the graph to export.
   * @param aEdgeValueFunction       the edge value function for the graph.
   * @param aMappingHandler          a {@link ILcdNumericGraphMappingHandler} to capture the ID conversion.
   * @param aTopologyDestinationName a file name to write the graph topology.
   * @param aEdgeValuesDestinationName a file name to write the edge value information of this graph. This includes the precomputations.
   * @throws IOException if writing fails.
   */
  public <N, E> void exportGraph(ILcdGraph<N, E> aGraph,
                                 ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                 ILcdNumericGraphMappingHandler<N, E> aMappingHandler,
                                 String aTopologyDestinationName,
                                 String aEdgeValuesDestinationName) throws IOException {

    // All argument checks run before any file is opened, so a rejected call writes nothing.
    if (!aTopologyDestinationName.endsWith(".ng")) {
      throw new IllegalArgumentException("Numeric graph files should have extension .ng");
    }

    if (aEdgeValuesDestinationName != null && !aEdgeValuesDestinationName.endsWith(".ngv")) {
      throw new IllegalArgumentException("Numeric graph edge value files should have extension .ngv");
    }

    // Only orders 0 and 1 are accepted, and an order-1 function must also implement
    // ILcdComplexEdgeValueFunction.
    if (aEdgeValueFunction.getOrder() > 1) {
      throw new IllegalArgumentException("Only edge value functions of order 0 and 1 are supported.");
    }

    if (aEdgeValueFunction.getOrder() > 0 && !(aEdgeValueFunction instanceof ILcdComplexEdgeValueFunction)) {
      throw new IllegalArgumentException("High order (> 0) edge value functions should implement the ILcdComplexEdgeValueFunction interface.");
    }

    writeGraph(aGraph, aEdgeValueFunction, aMappingHandler, aTopologyDestinationName, aEdgeValuesDestinationName, null);
  }

  /**
   * Stores the decoded graph in the previously used files.
   * @param aGraph the graph to save
   * @throws IOException if writing files is unsupported, or an I/O exception occurs.
   */
  public void saveGraph(TLcdNumericGraph aGraph) throws IOException {
    // Clearing must follow writeGraph, because writing the distance tables reads the same changed
    // set again. If an IOException occurs, the set is kept.
    writeGraph(aGraph, aGraph.getEdgeValueFunction(), null, aGraph.getTopologySourceName(), aGraph.getEdgeValuesSourceName(), aGraph.getChangedGraphs());
    aGraph.getChangedGraphs().clear();
  }

  /**
   * Writes the edge value information to a specified output.
   *
   * @param aGraph                  the graph to export.
   * @param aEdgeValueFunction      the edge value function for the graph.
   * @param aTopologySourceName     the name of the file that stores the topology information of the graph.
   * @param aEdgeValuesDestinationName a file name to write the edge value information of this graph. This includes the precomputations.
   * @throws IOException if writing fails.
   */
  public <N, E> void exportEdgeValueFunction(ILcdGraph<N, E> aGraph,
                                 ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                 String aTopologySourceName,
                                 String aEdgeValuesDestinationName) throws IOException {

    if (aEdgeValuesDestinationName != null && !aEdgeValuesDestinationName.endsWith(".ngv")) {
      throw new IllegalArgumentException("Numeric graph edge value files should have extension .ngv");
    }

    // Writes only edge values, against an existing topology file; no mapping handler is used, and
    // the converter gets a throwaway graph.
    BoundarySplitPolicy coordinator = new BoundarySplitPolicy(nodeSplitThresholds);
    EdgeValueNumericGraphEncoder valueVisitor = new EdgeValueNumericGraphEncoder(aEdgeValuesDestinationName, aEdgeValueFunction, outputStreamFactory, coordinator, edgeValueEncoding);
    new NumericGraphConverter(expansionSize).exportWithMapping(aGraph, valueVisitor, new TLcdNumericGraph(), new HashMap(), null);

    // Tables are computed by decoding the files just written, so the values file must be complete
    // first.
    writeDistanceTables(aTopologySourceName, aEdgeValuesDestinationName);
  }

  private <N, E> void writeGraph(ILcdGraph<N, E> aGraph,
                                 ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                 ILcdNumericGraphMappingHandler<N, E> aMappingHandler,
                                 String aTopologyDestinationName,
                                 String aEdgeValuesDestinationName,
                                 Set<ILcdGraph> aChangedGraphs) throws IOException {

    // A decoded graph is exported through its internal numeric graph, which the path without a
    // handler treats as an IdMappedGraph.
    ILcdGraph graphImpl = aGraph instanceof TLcdNumericGraph ? ((TLcdNumericGraph) aGraph).getNumericGraph() : aGraph;

    List<GraphVisitor> visitors = new ArrayList<GraphVisitor>();


    //Structure encoding
    BoundarySplitPolicy coordinator = new BoundarySplitPolicy(aChangedGraphs, nodeSplitThresholds);
    // Topology and value encoders share one split policy instance, so both files follow the same
    // partitioning.
    GraphStructureNumericGraphEncoder topologyVisitor = new GraphStructureNumericGraphEncoder(aTopologyDestinationName, outputStreamFactory, coordinator);
    visitors.add(topologyVisitor);

    //Edge Value Encoding, only when an edge values file is named
    if (aEdgeValuesDestinationName != null) {
      EdgeValueNumericGraphEncoder valueVisitor = new EdgeValueNumericGraphEncoder(aEdgeValuesDestinationName, aEdgeValueFunction, outputStreamFactory, coordinator, edgeValueEncoding);
      visitors.add(valueVisitor);
    }

    // One traversal feeds both encoders.
    GraphVisitor visitor = new CompositeGraphVisitor(visitors);

    // With a handler, user objects get fresh ids that are reported to it. Without one, the graph
    // already carries its numeric ids.
    if (aMappingHandler != null) {
      new NumericGraphConverter(expansionSize).exportWithMapping(graphImpl, visitor, new TLcdNumericGraph(), new HashMap(), aMappingHandler);
    } else {
      new NumericGraphConverter(expansionSize).exportGraph((IdMappedGraph) graphImpl, visitor, new TLcdNumericGraph(), new HashMap());
    }

    // A decoded graph is preprocessed in place and its tables are written per its changed set. Any
    // other graph is read back from the files just written and preprocessed from scratch. Without
    // edge values there are no distance tables.
    if (aEdgeValuesDestinationName == null) {
      return;
    }
    if (aGraph instanceof TLcdNumericGraph) {
      writeDistanceTablesFor((TLcdNumericGraph) aGraph, aEdgeValuesDestinationName);
    } else {
      writeDistanceTables(aTopologyDestinationName, aEdgeValuesDestinationName);
    }
  }

  private void writeDistanceTables(String aTopologyDestinationName, String aEdgeValuesDestinationName) throws IOException {
    // For example, roads.ngv becomes roads.ngd.
    String destination = aEdgeValuesDestinationName.replace("ngv", "ngd");

    TLcdNumericGraphDecoder decoder = new TLcdNumericGraphDecoder();

    TLcdNumericGraph graph = decoder.decodeGraphInternal(aTopologyDestinationName, aEdgeValuesDestinationName, false);

    TLcdPartitionedShortestRoutePreprocessor preprocessor = new TLcdPartitionedShortestRoutePreprocessor();
    ILcdShortestRouteDistanceTableProvider dtp = preprocessor.preprocess((ILcdPartitionedGraph) graph.getNumericGraph(), graph.getEdgeValueFunction(), null);

    BoundarySplitPolicy coordinator = new BoundarySplitPolicy(nodeSplitThresholds);
    NumericDistanceTableWriter dtVisitor = new NumericDistanceTableWriter(destination, dtp, outputStreamFactory, coordinator);
    new NumericGraphConverter(expansionSize).exportGraph(graph.getNumericGraph(), dtVisitor, graph, new HashMap());
  }

  private void writeDistanceTablesFor(TLcdNumericGraph aGraph, String aEdgeValuesDestinationName) throws IOException {
    String destination = aEdgeValuesDestinationName.replace("ngv", "ngd");

    aGraph.preprocessDistanceTables();

    BoundarySplitPolicy coordinator = new BoundarySplitPolicy(aGraph.getChangedGraphs());
    NumericDistanceTableWriter dtVisitor = new NumericDistanceTableWriter(destination, aGraph.getShortestRouteDistanceTableProvider(), outputStreamFactory, coordinator);
    new NumericGraphConverter(expansionSize).exportGraph(aGraph.getNumericGraph(), dtVisitor, aGraph, new HashMap());
  }

  /**
   * Graph id 0 keeps the base name; any other id goes before the last dot. For example, roads.ng
   * with id 12 gives roads12.ng. The base name needs a dot whenever the id is non-zero.
   */
  static String buildGraphFileName(String aBaseName, long aGraphId) {
    if (aGraphId == 0) {
      return aBaseName;
    }

    String firstPart = aBaseName.substring(0, aBaseName.lastIndexOf('.'));
    String secondPart = aBaseName.substring(aBaseName.lastIndexOf('.'), aBaseName.length());

    return firstPart + aGraphId + secondPart;
  }
}
