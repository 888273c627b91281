package com.luciad.internal.network.graph.numeric;

import com.luciad.network.graph.TLcdTraversalDirection;

/**
 * Interface for all graphs that have edge weights
 */
public interface EdgeValueGraph extends IdMappedGraph {

  /**
   * Forward reads the positive value; any other direction reads the negative value.
   */
  double getEdgeValue(Object aEdge, TLcdTraversalDirection aTraversalDirection);

  /**
   * Both values are stored as float.
   */
  void setEdgeValues(Object aEdge, double aPositiveValue, double aNegativeValue);
}
