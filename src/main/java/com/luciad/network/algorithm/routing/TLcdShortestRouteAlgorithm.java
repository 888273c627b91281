package com.luciad.network.algorithm.routing;

import com.luciad.internal.network.BinaryHeap;
import com.luciad.network.function.ILcdDistanceFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An algorithm for finding the shortest route between two routes in a graph.
 * A distance function can be specified that estimates the distance between an
 * edge and the end point of the given route. If this method is passed null
 * instead, a plain Dijkstra algorithm is used.
 */
public class TLcdShortestRouteAlgorithm implements ILcdShortestRouteAlgorithm {
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdShortestRouteAlgorithm.class.getName());

  public TLcdShortestRouteAlgorithm() {
  }

  @Override
  public <N, E> ILcdRoute<N, E> getShortestRoute(ILcdGraph<N, E> aGraph,
                                                 ILcdRoute<N, E> aPrecedingRoute,
                                                 ILcdRoute<N, E> aSucceedingRoute,
                                                 ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                                 ILcdDistanceFunction<N, E> aDistanceFunction) {
    // Only the start node of the end route is checked.
    if(aSucceedingRoute.getStartNode() == null) {
      throw new NullPointerException("Endnode must not be null.");
    }

    int order = aEdgeValueFunction.getOrder();

    RouteInfo start_route = RouteInfo.createRouteInfo(aPrecedingRoute, order, RouteInfo.END, RouteInfo.FORWARD);
    RouteInfo end_route = RouteInfo.createRouteInfo(aSucceedingRoute, order, RouteInfo.START, RouteInfo.FORWARD);

    if(TLcdShortestRouteAlgorithm.DEBUG) {
      sLogger.trace("Calculating distance map ...");
    }
    // Searches forward with no distance limit and no result handler.
    RoutingResult routing_result = searchRoutes(aGraph, start_route, end_route, aEdgeValueFunction,
                                                aDistanceFunction, Double.POSITIVE_INFINITY, TLcdTraversalDirection.FORWARD,
                                                null);
    if(TLcdShortestRouteAlgorithm.DEBUG) {
      sLogger.trace("Calculating route from distance map ...");
    }

    // Null means the end route was never reached.
    RouteInfo resulting_route = routing_result.getShortestRoute2();
    // if no route found, return null
    if(resulting_route == null) {
      return null;
    } else {
      // remove overlap between start route and end route
      //-> when searching routes in forward direction, the overlap is at the end
      for(int i = 0; i < Math.min(order, aSucceedingRoute.getEdgeCount()); i++) {
        resulting_route = resulting_route.getIncidentRouteInfo();
      }
      // The length leaves out the leading edges shared with the start route. For example, 5 edges
      // with order 2 and a 3-edge start route gives 5 - 2 = 3.
      return RouteInfo.toExternalRoute(resulting_route, resulting_route.getEdgeCount()
                                       - Math.min(order, aPrecedingRoute.getEdgeCount()), true);
    }
  }

  /**
   * Search for the shortest route between two routes in a graph. A distance function can be specified that estimates the remaining distance from each
   * route to be tested to the end route. If this method is passed <code>null</code> instead, a plain Dijkstra algorithm is used. Optionally, a tracing
   * result handler may be specified to retrieve intermediate results via callback mechanism.
   *
   * @param aGraph                      the graph to search.
   * @param aPrecedingRoute             the start route to search from.
   * @param aSucceedingRoute            the end route to search for, if this is <code>null</code> the whole reachable graph is searched.
   * @param aEdgeValueFunction          the function to compute distance.
   * @param aHeuristicDistanceFunction  the function to estimate the distance to the end route, must be admissible, i.e. give lower or equal distances than
   *                                    the true distance.
   * @param aDistance                   the maximum distance up to which the search is undertaken.
   * @param aTraversalDirection         the direction in which the graph traversal starts at the start route.
   * @param aTracingResultHandler       the result handler to retrieve intermediate tracing results via callback mechanism.
   * @return the result holding the map of final routes and the route reaching the end route, or a <code>null</code> route if none could be found.
   */
  RoutingResult searchRoutes(ILcdGraph aGraph,
                             RouteInfo aPrecedingRoute,
                             RouteInfo aSucceedingRoute,
                             ILcdEdgeValueFunction aEdgeValueFunction,
                             ILcdDistanceFunction aHeuristicDistanceFunction,
                             double aDistance,
                             TLcdTraversalDirection aTraversalDirection,
                             ILcdTracingResultHandler aTracingResultHandler) {
    // check input
    if(aPrecedingRoute.getEndNode() == null) {
      throw new NullPointerException("Startnode must not be null.");
    }

    // A zero estimate makes the heap order routes by travelled distance alone.
    if(aHeuristicDistanceFunction == null) {
      // if none is given, we default to Dijkstra
      aHeuristicDistanceFunction = new ZeroDistanceFunction();
    }

    // parameter
    // ---------
    int order = aEdgeValueFunction.getOrder();


    // result
    Hashtable final_route_map = new Hashtable(); // <RouteInfo,RouteInfo>

    // temporary routes
    Hashtable temp_route_map = new Hashtable(); // <RouteInfo,RouteInfo>
    // The heap is keyed on estimated total distance. The map finds an equal tentative route so
    // that the two distances can be compared.
    BinaryHeap temp_route_heap = new BinaryHeap();

    // tracing
    Hashtable nodes_reached = new Hashtable(); // <N, N>

    // initialization
    // --------------
    temp_route_heap.insertWithPriority(aPrecedingRoute, aPrecedingRoute.getEstimateTotalDistance());

    // process all temporary routes
    // ----------------------------
    RouteInfo current_route;
    // Each pass pops the lowest estimate. The loop condition keeps the heap non-empty at every pop
    // after the seed.
    do {

      // printed when DEBUG
      if(TLcdShortestRouteAlgorithm.DEBUG) {
        sLogger.trace("tentative heap :" + temp_route_heap);
        sLogger.trace("tentative map  :" + temp_route_map);
        sLogger.trace("definitive map :" + final_route_map);
      }

      // (1) retrieve route with lowest distance from map
      current_route = (RouteInfo) temp_route_heap.pop();
      temp_route_map.remove(current_route);

      // (2) put current route in final map
      final_route_map.put(current_route, current_route);

      // (3) tracing handler present?
      if(aTracingResultHandler != null && !nodes_reached.containsKey(current_route.getEndNode())) {
        nodes_reached.put(current_route.getEndNode(), current_route.getEndNode());
        int length = current_route.getEdgeCount() - Math.min(order, aPrecedingRoute.getEdgeCount());
        ILcdRoute result_route = RouteInfo.toExternalRoute(current_route, length,
                                                           aTraversalDirection == TLcdTraversalDirection.FORWARD);
        aTracingResultHandler.handleNode(current_route.getEndNode(), result_route,
                                         current_route.getMinimalTotalDistance());
      }

      // (4) loop over all outgoing edges
      for(Enumeration edges_enum = aGraph.getEdges(current_route.getEndNode()); edges_enum.hasMoreElements();) {
        Object next_edge = edges_enum.nextElement();
        Object next_node = aGraph.getOppositeNode(next_edge, current_route.getEndNode());

        // Estimates are set below, once the route is known to stay within range.
        RouteInfo next_route = new RouteInfo(order, current_route.getEdgeCount() + 1, next_edge, next_node, current_route, 0, 0);

        // Routes that are already final are never expanded again.
        if(!final_route_map.containsKey(next_route)) {

          // (a) compute minimal total distance from start for next edge
          double next_edge_min_dist = current_route.getMinimalTotalDistance()
                                      + aEdgeValueFunction.computeEdgeValue(aGraph, current_route, next_edge,
                                                                            aTraversalDirection);
          next_route.setMinimalTotalDistance(next_edge_min_dist);

          // printed when DEBUG
          if(TLcdShortestRouteAlgorithm.DEBUG) {
            sLogger.trace("calculating edge: " + next_edge + "  with min dist: " + next_edge_min_dist);
          }

          // (b) distance still in search range?
          if(next_edge_min_dist < Double.POSITIVE_INFINITY && next_edge_min_dist <= aDistance) {

            // (c) compute estimate total distance to end for next route
            double next_edge_est_dist = next_edge_min_dist;
            // Without an end route there is nothing to estimate, so the priority is the travelled
            // distance.
            if(aSucceedingRoute != null) {
              next_edge_est_dist += aHeuristicDistanceFunction.computeDistance(aGraph, next_route,
                                                                               aSucceedingRoute,
                                                                               aTraversalDirection);
            }
            next_route.setEstimateTotalDistance(next_edge_est_dist);

            // (d) check whether route is already in temporary map
            RouteInfo alt_route = (RouteInfo) temp_route_map.get(next_route);
            if(alt_route != null) {
              // (e) use shortest alternative from temporary route map
              if(next_edge_min_dist < alt_route.getMinimalTotalDistance()) {
                // remove and readd to preserve sorted order in tempheap
                temp_route_map.remove(alt_route);
                temp_route_heap.removeElement(alt_route);
                temp_route_map.put(next_route, next_route);
                temp_route_heap.insertWithPriority(next_route, next_edge_est_dist);
              }
            } else {
              // else just add the route
              temp_route_map.put(next_route, next_route);
              temp_route_heap.insertWithPriority(next_route, next_edge_est_dist);
            }
          }
        }
      }
    } while(!temp_route_heap.isEmpty()
            && ( aSucceedingRoute == null || !current_route.equals( aSucceedingRoute, aSucceedingRoute.getEdgeCount() ) ));

    // returned distance map
    // ---------------------
    if(aSucceedingRoute != null && current_route.equals(aSucceedingRoute, aSucceedingRoute.getEdgeCount())) {
      // succeeding route found
      return new RoutingResult(final_route_map, current_route);
    } else {
      // succeeding route not found
      return new RoutingResult(final_route_map, null);
    }
  }

  // Inner class used to hold shortest route and distance map.

  static class RoutingResult {
    private Hashtable distanceMap;
    private RouteInfo shortestRoute;

    public RoutingResult(Hashtable aDistanceMap, RouteInfo aShortestRoute) {
      distanceMap = aDistanceMap;
      shortestRoute = aShortestRoute;
    }

    public Hashtable getDistanceMap() {
      return distanceMap;
    }

    public RouteInfo getShortestRoute2() {
      return shortestRoute;
    }
  }
  /**
   * Default distance function used for Dijkstra searches.
   */
  private static class ZeroDistanceFunction implements ILcdDistanceFunction {
    /**
     * Zero never overestimates, which turns the search into plain Dijkstra.
     */
    @Override
    public double computeDistance(ILcdGraph aGraph, ILcdRoute aPrecedingRoute, ILcdRoute aSucceedingRoute, TLcdTraversalDirection aTraversalDirection) {
      return 0;
    }

    @Override
    public int getOrder() {
      return 0;
    }
  }

  private static final boolean unusedFlag = false;
  static {
    TLcdOutOfBoundsException.internal( new byte[]{(byte) 139, (byte) 247, (byte) 89, (byte) 109, (byte) 237, (byte) 101, (byte) 77, (byte) 9, (byte) 176, (byte) 94, (byte) 158} );
  }

  /**
   * Debug flag controlling whether additional information is printed out.
   */
  static boolean DEBUG = false;
}
