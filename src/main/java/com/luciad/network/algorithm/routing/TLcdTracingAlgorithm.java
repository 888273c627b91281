package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * Implementation of {@link ILcdTracingAlgorithm} using Dijkstra's algorithm.
 */
public class TLcdTracingAlgorithm implements ILcdTracingAlgorithm {

  public TLcdTracingAlgorithm() {
  }

  /**
   * Trace the graph from the specified start route. The traversal direction starts, instead of ends, with the incident edge of the given route.
   *
   * @param aGraph              the graph to trace.
   * @param aPrecedingRoute     the start route for traversal.
   * @param aEdgeValueFunction  the function to compute values of the traversed edges.
   * @param aResultHandler      the call-back interface to notify when a route ends.
   * @param aDistance           the maximum accumulated value up to which the trace is undertaken.
   */
  @Override
  public <N, E> void getSuccessors(ILcdGraph<N, E> aGraph,
                                   ILcdRoute<N, E> aPrecedingRoute,
                                   ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                   ILcdTracingResultHandler<N, E> aResultHandler,
                                   double aDistance) {
    // Runs a forward search with no end route and no estimate. The result is plain Dijkstra up to
    // aDistance, and each node is reported once.
    RouteInfo start_route = RouteInfo.createRouteInfo(aPrecedingRoute, aEdgeValueFunction.getOrder(), RouteInfo.END, RouteInfo.FORWARD);
    TLcdShortestRouteAlgorithm shortest_route_algorithm = new TLcdShortestRouteAlgorithm();
    shortest_route_algorithm.searchRoutes(aGraph, start_route, null, aEdgeValueFunction, null,
                                          aDistance, TLcdTraversalDirection.FORWARD, aResultHandler);
  }

  /**
   * Trace the graph from the specified end route. The traversal direction ends, instead of starts, with the incident edge of the given route.
   *
   * @param aGraph              the graph to trace.
   * @param aSucceedingRoute    the end route for traversal.
   * @param aEdgeValueFunction  the function to compute values of the traversed edges.
   * @param aResultHandler      the call-back interface to notify when a route ends.
   * @param aDistance           the maximum accumulated value up to which the trace is undertaken.
   */
  @Override
  public <N, E> void getPredecessors(ILcdGraph<N, E> aGraph,
                                   ILcdRoute<N, E> aSucceedingRoute,
                                   ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                   ILcdTracingResultHandler<N, E> aResultHandler,
                                   double aDistance) {
    // The given route seeds the search, and the traversal runs backward from it, so edge values
    // are computed in the reverse direction.
    RouteInfo end_route = RouteInfo.createRouteInfo(aSucceedingRoute, aEdgeValueFunction.getOrder(), RouteInfo.START, RouteInfo.BACKWARD);
    TLcdShortestRouteAlgorithm shortest_route_algorithm = new TLcdShortestRouteAlgorithm();
    shortest_route_algorithm.searchRoutes(aGraph, end_route, null, aEdgeValueFunction, null,
                                          aDistance, TLcdTraversalDirection.BACKWARD, aResultHandler);
  }

  private static final boolean unusedFlag = false;

  // Debug constant.
  private static final boolean DEBUG = false;
}
