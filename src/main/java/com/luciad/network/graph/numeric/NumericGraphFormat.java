package com.luciad.network.graph.numeric;

/**
 * File format constants and version numbers for the numeric graph storage format.
 */
class NumericGraphFormat {

  public static final String TYPE = "LuciadMap Numeric Graph";
  public static final String VERSION = "1.0.0";

  // Record type flags; each record is prepended with a byte that indicates its type
  public static final byte
          RECORD_HEADER = 0,
          RECORD_PARTITION_HEADER = 1,
          RECORD_GRAPH = 2,
          RECORD_BOUNDARY = 3,
          RECORD_PARTITIONED_GRAPH = 4,
          RECORD_GRAPH_PARTITION = 5;

  /**
   * Marks the absence of a graph id.
   */
  public static final long NO_GRAPH_ID = Long.MIN_VALUE;

  // flags for further encoding information
  public static final byte
          ENCODING_STANDARD = 0,
          ENCODING_COMPACT = 1;
}
