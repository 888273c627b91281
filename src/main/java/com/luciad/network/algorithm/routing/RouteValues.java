/*
 * Sums a route's edge values in forward direction, each edge valued against the partial route
 * travelled before it, which may be seeded with a preceding route.
 */
package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

class RouteValues {

  /**
   * Method that computes the value of a route, using a preceding route for the sake of value computation.
   *
   */
  public static double computeValue(ILcdRoute aRoute, ILcdGraph aGraph, ILcdRoute aPrecedingRoute, ILcdEdgeValueFunction aEdgeValueFunction) {
    if (aEdgeValueFunction == null) {
      throw new NullPointerException("Edge value function is null.");
    }
    // An empty route is worth 0 without calling the edge value function.
    if (aRoute.getNodeCount() == 0) {
      return 0;
    }
    else {
      EdgeRoute partial_route;
      // Replaying the preceding route's edges means each edge of aRoute must be adjacent to the
      // current path end, or addEdgeAtEnd throws.
      if (aPrecedingRoute != null) {
        partial_route =  new EdgeRoute(aGraph, aPrecedingRoute.getStartNode());
        for (int i = 0; i < aPrecedingRoute.getEdgeCount(); i++) {
          partial_route.addEdgeAtEnd(aPrecedingRoute.getEdge(i));
        }
      }
      else {
        partial_route =  new EdgeRoute(aGraph, aRoute.getStartNode());
      }
      double value = 0;
      for (int i = 0; i < aRoute.getEdgeCount(); i++) {
        value += aEdgeValueFunction.computeEdgeValue(aGraph,
            partial_route,
            aRoute.getEdge(i),
            TLcdTraversalDirection.FORWARD);
        // Appended only after valuing, so the function never sees the edge itself in the partial
        // route.
        partial_route.addEdgeAtEnd(aRoute.getEdge(i));
      }
      return value;
    }
  }

}
