package com.luciad.internal.network.graph.numeric;

import java.io.IOException;

/**
 * Factory to construct a {@link NumericGraph} instance.
 */
public interface NumericGraphFactory {
  /**
   * Builds the graph with bit key aGraphId from the given node ids; I/O failures propagate.
   */
  NumericGraph createGraph(long aGraphId, long[] aNodes)
      throws IOException;
}
