package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ILcdDistanceFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>A routing algorithm decides on which route to travel from point A to point B in
 * a graph. The decision is usually based on some optimality criterion, such as the length
 * of the route or the amount of time spent on the route.</p>
 * <p>Once all routing parameters have been set, an implementation of this interface computes
 * a route from a location <i>X</i> to a location <i>Y</i> that minimizes the
 * value returned by a given cost function. If there are several routes between <i>X</i>
 * and <i>Y</i>, the one that possesses the lowest length is chosen.</p>
 * <p>Sometimes, only a part of the route is relevant. In such cases, routes to
 * the starting and ending points of the route to consider can be specified (see parameters
 * <code>aPrecedingRoute</code> and <code>aSucceedingRoute</code> of the method
 * {@link #getShortestRoute}).</p>
 * <p>Note: With traditional routing algorithms, a route to and from the midpoints (points <i>X</i> and <i>Y</i> in
 * the explanation above) are fixed; these algorithms cannot consider an arbitrary number of midpoints.
 * To calculate shortest paths through multiple midpoints, combine the results of the individual intermediate
 * calculations from one midpoint to the next.</p>
 */

public interface ILcdShortestRouteAlgorithm {

  /**
   * Computes the shortest route between two nodes in a graph.
   * <p>The parameters <code>aPrecedingRoute</code> and
   * <code>aSucceedingRoute</code> can be used to specify that only
   * a part of the route is relevant to the algorithm.
   * For example, if the preceding route ends at node <i>X</i> and
   * and the succeeding route starts at node <i>Y</i>, the returned route
   * will start at node <i>X</i> and end at node <i>Y</i>.
   * Specifying these preceding and succeeding routes
   * enables pre-filtering of edges to those returned by
   * <code>ILcdGraph.getSuccessorEdgesAt(aPrecedingRoute.getEndNode())</code>
   * and <code>ILcdGraph.getPredecessorEdgesAt(aSucceedingRoute.getStartNode()</code>.
   * The returned route will contain the edges of <code>aPrecedingRoute</code>
   * and <code>aSucceedingRoute</code> in the respective order.</p>
   *
   * <p>Both <code>aPrecedingRoute</code> and
   * <code>aSucceedingRoute</code> parameters are optional.
   * In case either of these parameters is passed on as <code>null</code>,
   * no pre-filtering on end nodes will take place.
   * It is possible to specify both preceding and succeeding routes,
   * one of them, or neither of them.</p>
   *
   * <p><b>Important remark:</b> Whenever one of these routes does contain edges,
   * these edges should match the return values of the
   * <code>getSuccessorEdgesAt</code> or
   * <code>getPredecessorEdgesAt</code> methods respectively of the <code>ILcdGraph</code>.
   * If not, the resulting route will not be valid.</p>
   *
   * @param aGraph                   Graph.
   * @param aPrecedingRoute          Route to the first node of the returned route, or <code>null</code>.
   * @param aSucceedingRoute         Route from the last node of the returned route, or <code>null</code>.
   * @param aEdgeValueFunction       Cost function that evaluates the optimality criterion.
   * @param aHeuristicDistanceFunction A cost function that gives an upper bound of the cost function for all edges that have not yet been passed.
   * @return Shortest route between the start node and end node, or <code>null</code> if no such
   * route exists.
   */
  <N, E> ILcdRoute<N, E> getShortestRoute(ILcdGraph<N, E> aGraph,
                                          ILcdRoute<N, E> aPrecedingRoute,
                                          ILcdRoute<N, E> aSucceedingRoute,
                                          ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                          ILcdDistanceFunction<N, E> aHeuristicDistanceFunction);
}
