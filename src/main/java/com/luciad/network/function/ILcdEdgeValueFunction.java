package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>A pluggable edge value function that can compute a characteristic number for each
 * route and edge combination in a network, e.g. to compute a good path.</p>
 *
 */
public interface ILcdEdgeValueFunction<N, E> {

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
   * Computes the number covering the value of the combination of the given route
   * and the next edge, succeeding this route. The length of the route and the value
   * of the edge value function must be in accordance as shown in the table below.
   * <p>
   * <table border="1" cellpadding="2" cellspacing="3">
   *   <tr>
   *     <td><strong>Order of Edge Value Function</strong></td>
   *     <td><strong>Length of Route</strong></td>
   *   </tr>
   *   <tr><td align="center">0</td><td align="center">0</td></tr>
   *   <tr><td align="center">1</td><td align="center">0 or 1</td></tr>
   *   <tr><td align="center">2</td><td align="center">0, 1 or 2</td></tr>
   *   <tr><td align="center">...</td><td align="center">...</td></tr>
   * </table>
   * </p>
   *
   * @param aGraph              The graph on which the computation takes place.
   * @param aRoute              The preceding route.
   * @param aNextEdge           The succeeding edge.
   * @param aTraversalDirection The direction in which the given edge is considered.
   * @return The value <code>v(aRoute, aNextEdge)</code>.
   * @throws IllegalArgumentException If the route and the edge are not adjacent.
   * @throws NullPointerException     If the given route or next edge is <code>null</code>.
   */
  double computeEdgeValue(ILcdGraph<N, E> aGraph, ILcdRoute<N, E> aRoute, E aNextEdge, TLcdTraversalDirection aTraversalDirection);
}
