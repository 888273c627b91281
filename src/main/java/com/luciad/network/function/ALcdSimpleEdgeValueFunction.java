package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>Implementation of an edge value function that returns a value based on the given edge in a given traversal direction.
 * The value of the given edge in order to traverse it in backward or in forward direction can be computed in different ways.
 * In the first case, the computed value, <code>v<sub>1</sub></code>, is independent of the node that comes into the edge.
 * In the second case, the computed value, <code>v<sub>2</sub></code>, depends on the combination of node and edge and its
 * traversal direction. The method <code>computeEdgeValue</code> marks this difference with the traversal direction parameter.
 * </p>
 *
 */
public abstract class ALcdSimpleEdgeValueFunction<N, E> implements ILcdEdgeValueFunction<N, E> {

  /**
   * {@inheritDoc}
   */
  public final double computeEdgeValue(ILcdGraph<N, E> aGraph, ILcdRoute<N, E> aRoute, E aNextEdge, TLcdTraversalDirection aTraversalDirection) {
    // The route's end node picks the side from which the edge is entered. Entering at the edge's
    // start node keeps the requested direction. A self-loop always takes this branch.
    if (aRoute.getEndNode().equals(aGraph.getStartNode(aNextEdge))) {
      if (aTraversalDirection == TLcdTraversalDirection.FORWARD) {
        return computeEdgeValue(aGraph, aNextEdge, TLcdTraversalDirection.FORWARD);
      } else {
        return computeEdgeValue(aGraph, aNextEdge, TLcdTraversalDirection.BACKWARD);
      }
    } else if (aRoute.getEndNode().equals(aGraph.getEndNode(aNextEdge))) {
      if (aTraversalDirection == TLcdTraversalDirection.FORWARD) {
        return computeEdgeValue(aGraph, aNextEdge, TLcdTraversalDirection.BACKWARD);
      } else {
        return computeEdgeValue(aGraph, aNextEdge, TLcdTraversalDirection.FORWARD);
      }
    } else {
      // The route's end node touches neither endpoint of the edge.
      throw new IllegalArgumentException("route and edge are not adjacent.");
    }
  }

  /**
   * {@inheritDoc}
   */
  public final int getOrder() {
    // Order 0 because the value depends only on the edge and its direction, never on preceding
    // edges.
    return 0;
  }

  /**
   * Computes the value of the given edge depending on the given direction.
   *
   * @param aGraph              The graph on which the computation takes place.
   * @param aEdge               The edge, contained in the graph, for which the value should be computed.
   * @param aTraversalDirection The direction in which the given edge is considered.
   * @return The value <code>v(aEdge)</code>.
   * @throws IllegalArgumentException If the graph does not contain the given edge.
   * @throws NullPointerException     If the given edge is <code>null</code>.
   */
  public abstract double computeEdgeValue(ILcdGraph<N, E> aGraph, E aEdge, TLcdTraversalDirection aTraversalDirection);
}
