package com.luciad.network.algorithm.routing;

import com.luciad.network.graph.ILcdGraph;

/**
 * Provides the shortest possible distances between all pairs of nodes in an <code>ILcdGraph</code>.
 * The implementation of this interface is used by the <code>TLcdPartitionedShortestRouteAlgorithm</code>
 * to calculate the shortest routes between two points.
 *
 * @see TLcdPartitionedShortestRouteAlgorithm
 */

public interface ILcdShortestRouteDistanceTableProvider<N, E> {

  /**
   * Returns a graph that contains all the nodes and edges in a distance table. If this method
   * is called multiple times with the same table as argument, then it should also return the same graph.
   */
  ILcdGraph<N, E> getGraph( ILcdShortestRouteDistanceTable<N> aDistanceTable );

  /**
   * Returns the distance table that holds the shortest distances between the nodes of the given graph.
   */
  ILcdShortestRouteDistanceTable<N> getDistanceTable( ILcdGraph<N, E> aGraph );

}
