package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>Implementation of an edge value function that depends
 * on the pair of preceding and subsequent edge.
 * Turn value functions are of order 1.
 * </p>
 *
 */
public abstract class ALcdTurnValueFunction<N, E> implements ILcdEdgeValueFunction<N, E> {

  /**
   * {@inheritDoc}
   */
  public final double computeEdgeValue(ILcdGraph<N, E> aGraph, ILcdRoute<N, E> aRoute, E aNextEdge, TLcdTraversalDirection aTraversalDirection) {
    // A route with no edges has only a start node, so there is no turn. It yields 0 and
    // computeTurnValue is not called.
    if (aRoute.getEdgeCount() == 0) {
      // no preceding edge, so there is no turn
      return 0;
    } else {
      // The turn is made of the route's last edge, the route's end node where both edges meet, and
      // the next edge. The direction is passed on unchanged.
      return computeTurnValue(aGraph, aRoute.getEdge(aRoute.getEdgeCount() - 1), aRoute.getEndNode(), aNextEdge, aTraversalDirection);
    }
  }

  /**
   * {@inheritDoc}
   */
  public final int getOrder() {
    // Order 1 because exactly one preceding edge is read.
    return 1;
  }

  /**
   * Computes the value of an edge, which is depending on the preceding edge,
   * the node connecting both edges, and the edge itself.
   *
   * @param aGraph              The graph on which the computation takes place.
   * @param aPrecedingEdge      The edge coming from the node that connects both edges, contained in the graph.
   * @param aNode               The node connecting preceding and subsequent edge, contained in the graph.
   * @param aEdge               The edge following the node, contained in the graph, for which the value should be computed.
   * @param aTraversalDirection The direction in which the given edge is considered.
   * @return The value <code>v(aPrecedingEdge, aNode, aEdge)</code>.
   * @throws IllegalArgumentException If the given node is not part of the graph.
   * @throws NullPointerException     If the given node is <code>null</code>.
   */
  public abstract double computeTurnValue(ILcdGraph<N, E> aGraph, E aPrecedingEdge, N aNode, E aEdge, TLcdTraversalDirection aTraversalDirection);
}
