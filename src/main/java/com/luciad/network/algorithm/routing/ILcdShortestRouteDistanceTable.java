package com.luciad.network.algorithm.routing;

import java.util.Enumeration;

/**
 * Represents a distance table. A distance table is a list of nodes with the distances between every
 * pair of nodes in a graph.
 */

public interface ILcdShortestRouteDistanceTable<N> {

  /**
   * Returns an <code>Enumeration</code> of all nodes in the distance table.
   */
  Enumeration<N> getNodes();

  /**
   * Returns the shortest distance from a starting node to an end node in a graph.
   */
  double getDistance( N aStartNode, N anEndNode );
}
