package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * A convenience implementation of a distance function that only computes distances between nodes.
 *
 * @param <N> the accepted node class.
 * @param <E> the accepted edge class.
 */
public abstract class ALcdNodeDistanceFunction<N, E> implements ILcdDistanceFunction<N, E> {

  /**
   * {@inheritDoc}
   */
  public final double computeDistance(ILcdGraph<N, E> aGraph,
                                      ILcdRoute<N, E> aPrecedingRoute,
                                      ILcdRoute<N, E> aSucceedingRoute,
                                      TLcdTraversalDirection aTraversalDirection) {
    // Only the node where the preceding route ends and the node where the succeeding route starts
    // are used; no edge of either route affects the result.
    return computeDistance(aGraph,
                           aPrecedingRoute.getEndNode(),
                           aSucceedingRoute.getStartNode(),
                           aTraversalDirection);
  }

  /**
   * Computes the distance between the two nodes.
   *
   * @param aGraph the graph to which the nodes belong.
   * @param aStartNode The previous route point.
   * @param aEndNode The next route point.
   * @param aTraversalDirection the traversal direction in which the computation is required.
   *
   * @return the computed distance.
   */
  public abstract double computeDistance(ILcdGraph<N, E> aGraph,
                                         N aStartNode,
                                         N aEndNode,
                                         TLcdTraversalDirection aTraversalDirection);

  /**
   * {@inheritDoc}
   *
   * @return the order of this distance function, <b>zero</b>.
   */
  public final int getOrder() {
    // Zero because the delegation above reads no edge of either route. Both methods are final, so
    // a subclass cannot pair a node distance with a different order.
    return 0;
  }
}
