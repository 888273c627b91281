package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>Implementation of an edge value function that returns the value of the last node of the given route.</p>
 *
 */
public abstract class ALcdNodeValueFunction<N, E> implements ILcdEdgeValueFunction<N, E> {

  /**
   * {@inheritDoc}
   */
  public final double computeEdgeValue(ILcdGraph<N, E> aGraph, ILcdRoute<N, E> aRoute, E aNextEdge, TLcdTraversalDirection aTraversalDirection) {
    // The value depends only on the route's last node; aNextEdge and the direction are ignored.
    // The route must hold at least one node, since an empty route gives index -1.
    return computeNodeValue(aGraph, aRoute.getNode(aRoute.getNodeCount() - 1));
  }

  /**
   * {@inheritDoc}
   */
  public final int getOrder() {
    // Order 0 because no preceding edge is read, only the route's current end node.
    return 0;
  }

  /**
   * Computes the value of the given node.
   *
   * @param aGraph The graph on which the computation takes place.
   * @param aNode  The node, contained in the graph, for which the value should be computed
   * @return The value <code>v(aNode)</code>
   * @throws IllegalArgumentException If the given node is not part of the graph
   * @throws NullPointerException     If the given node is <code>null</code>
   */
  public abstract double computeNodeValue(ILcdGraph<N, E> aGraph, N aNode);
}
