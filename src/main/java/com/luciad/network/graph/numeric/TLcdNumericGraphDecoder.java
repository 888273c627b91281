package com.luciad.network.graph.numeric;

import com.luciad.io.ILcdInputStreamFactory;
import com.luciad.io.ILcdInputStreamFactoryCapable;
import com.luciad.io.TLcdInputStreamFactory;

import java.io.IOException;

/**
 * Reconstructs a full graph from the geolog binary representation of a partitioned numeric
 * graph and its edge values.
 *
 */
public class TLcdNumericGraphDecoder implements ILcdInputStreamFactoryCapable {

  /**
   * File-based by default; replace it before decoding to read from another source.
   */
  private ILcdInputStreamFactory inputStreamFactory = new TLcdInputStreamFactory();

  /**
   * Returns the input stream factory used to gain access to the numeric graph files.
   * @return the input stream factory used to gain access to the numeric graph files.
   */
  public ILcdInputStreamFactory getInputStreamFactory() {
    return inputStreamFactory;
  }

  /**
   * Sets the input stream factory used to gain access to the numeric graph files.
   * @param aInputStreamFactory the input stream factory used to gain access to the numeric graph files.
   */
  public void setInputStreamFactory(ILcdInputStreamFactory aInputStreamFactory) {
    this.inputStreamFactory = aInputStreamFactory;
  }

  /**
   * Constructs a graph by reading the graph topology without edge value functions and precomputations.
   *
   * @param aGraphTopologySource the name of the file that stores the topology information of the graph (.ng file)
   * @return the graph
   * @throws IOException if files can not be located or read.
   */
  public TLcdNumericGraph decodeGraph(String aGraphTopologySource) throws IOException {
    // No edge-value source is given, so the result has neither an edge value function nor a
    // distance table provider.
    NumericGraphReader reader = new NumericGraphReader(aGraphTopologySource, null, true, inputStreamFactory);
    return reader.loadGraph(Long.MIN_VALUE);
  }

  /**
   * Constructs a graph by reading the graph topology, edge value functions, and precomputations,
   * which may have been adjusted.
   *
   * @param aGraphTopologySource the name of the file that stores the topology information of the graph (.ng file)
   * @param aGraphEdgeValuesSource the name of the file that stores the edge value information of the graph (.ngv file)
   * @return the graph
   * @throws IOException if files can not be located or read.
   */
  public TLcdNumericGraph decodeGraph(String aGraphTopologySource, String aGraphEdgeValuesSource) throws IOException {
    return decodeGraphInternal(aGraphTopologySource, aGraphEdgeValuesSource, true);
  }

  //package-private for internal usage
  TLcdNumericGraph decodeGraphInternal(String aGraphTopologySource, String aGraphEdgeValuesSource, boolean aDecodeDistanceTables) throws IOException {
    NumericGraphReader reader = new NumericGraphReader(aGraphTopologySource, aGraphEdgeValuesSource, aDecodeDistanceTables, inputStreamFactory);
    return reader.loadGraph(Long.MIN_VALUE);
  }
}
