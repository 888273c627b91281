package com.luciad.network.graph.route;

import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;

/**
 * <p>Utility class for routes. It contains a method to compute the value of
 * a route, given an {@link ILcdEdgeValueFunction edge value function}, and methods to test
 * whether a route is contained in a graph.</p>
 */
public class TLcdRouteUtil {

  /**
   * Holds only static methods and is never instantiated.
   */
  private TLcdRouteUtil() {
  }

  /**
   * Computes the value of the given route in a graph, for the given edge value function.
   * Each edge is evaluated with the part of the route traversed so far, preceded by the
   * given preceding route if one is given. Edge traversal direction
   * is always set to {@link TLcdTraversalDirection#FORWARD FORWARD}.
   *
   * @param aRoute             The route to process.
   * @param aGraph             The graph in which the given route lies.
   * @param aPrecedingRoute    A route preceding the given route, or null.
   * @param aEdgeValueFunction The edge value function to use.
   * @return The computed value.
   */
  public static <N, E> double computeValue(ILcdRoute<N, E> aRoute,
                                           ILcdGraph<N, E> aGraph,
                                           ILcdRoute<N, E> aPrecedingRoute,
                                           ILcdEdgeValueFunction<N, E> aEdgeValueFunction) {
    // Checked before the empty-route shortcut, so a null function throws even for a route with no
    // nodes.
    if (aEdgeValueFunction == null) {
      throw new NullPointerException("Edge value function is null.");
    }
    if (aRoute.getNodeCount() == 0) {
      return 0.0;
    }

    TLcdRoute<N, E> partial_route;
    if (aPrecedingRoute != null) {
      // Copies the preceding route so that appending this route's edges never alters the caller's
      // route. The first edge of aRoute must touch the preceding route's end node, or addEdgeAtEnd
      // throws IllegalArgumentException.
      partial_route = new TLcdRoute<N, E>(aGraph, aPrecedingRoute.getStartNode());
      for (int i = 0; i < aPrecedingRoute.getEdgeCount(); i++) {
        partial_route.addEdgeAtEnd(aPrecedingRoute.getEdge(i));
      }
    } else {
      partial_route = new TLcdRoute<N, E>(aGraph, aRoute.getStartNode());
    }

    double value = 0.0;
    for (int i = 0; i < aRoute.getEdgeCount(); i++) {
      // Each edge is valued before it is appended, so the partial route never contains it. With
      // edges e0, e1 and no preceding route, e0 sees the empty route at the start node and e1 sees
      // [e0].
      value += aEdgeValueFunction.computeEdgeValue(aGraph, partial_route, aRoute.getEdge(i),
                                                   TLcdTraversalDirection.FORWARD);
      partial_route.addEdgeAtEnd(aRoute.getEdge(i));
    }
    return value;
  }

  /**
   * Returns whether all edges in the given route are also contained in the given network.
   *
   * @param aRoute A route to test.
   * @param aGraph The network to test against.
   * @return True if all edges in the route are contained in the network, false otherwise.
   */
  public static <N, E> boolean isFullyContainedInGraph(ILcdRoute<N, E> aRoute,
                                                       ILcdGraph<N, E> aGraph) {
    // A route without edges counts as fully contained.
    for (int i = 0; i < aRoute.getEdgeCount(); i++) {
      if (aGraph.containsEdge(aRoute.getEdge(i)) == false) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns whether at least one node in the given route is contained in the graph.
   *
   * @param aRoute A route to test.
   * @param aGraph The network to test against.
   * @return True if at least one node in the route is contained in the graph, false otherwise.
   */
  public static <N, E> boolean isPartlyContainedInGraph(ILcdRoute<N, E> aRoute,
                                                        ILcdGraph<N, E> aGraph) {
    // A route without nodes is never partly contained.
    for (int i = 0; i < aRoute.getNodeCount(); i++) {
      if (aGraph.containsNode(aRoute.getNode(i))) {
        return true;
      }
    }
    return false;
  }
}
