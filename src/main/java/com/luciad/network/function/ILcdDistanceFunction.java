package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>The interface to be implemented to get a characteristic distance of a combination of a route and
 * a next edge, e.g. to compute an optimal path.</p>
 *
 */
public interface ILcdDistanceFunction<N, E> {

  /**
   * Returns the order of the edge value function. A function has order <i>n</i>,
   * if it can be evaluated for routes of maximal length <i>n</i>. The functions of order 0
   * depend on an edge only, while functions of order <i>n + 1</i> determine the difference
   * between sums of order <i>n</i> edge value functions of given routes.
   *
   * @return The order of the edge value function.
   */
  int getOrder();

  /**
   * Computes the number covering the distance of the combination of the given route
   * and the next edge, succeeding this route.
   *
   * @param aGraph              The graph on which the computation takes place.
   * @param aFromRoute          The preceding route.
   * @param aToRoute            The succeeding route.
   * @param aTraversalDirection The direction in which the given edge is considered.
   * @return The value <code>v(aFromRoute, aToRoute)</code>.
   * @throws IllegalArgumentException If the routes are not adjacent.
   * @throws NullPointerException     If the given route or next edge is <code>null</code>.
   */
  double computeDistance(ILcdGraph<N, E> aGraph, ILcdRoute<N, E> aFromRoute, ILcdRoute<N, E> aToRoute, TLcdTraversalDirection aTraversalDirection);
}
