package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>Implementation of the interface for edge value functions that is used to compose a function
 * from several edge value functions.</p>
 *
 * @see ILcdEdgeValueFunction
 */
public class TLcdCompositeEdgeValueFunction<N, E> implements ILcdEdgeValueFunction<N, E> {

  // Stores the functions that have been added to this composite edge value function.
  private ILcdEdgeValueFunction[] functions;

  /**
   * Creates a new composite edge value function.
   *
   * @param aEdgeValueFunctions The edge value functions to be composed.
   */
  public TLcdCompositeEdgeValueFunction(ILcdEdgeValueFunction<N, E>[] aEdgeValueFunctions) {
    setFunctions(aEdgeValueFunctions);
  }

  /**
   * The array itself is copied, so later writes to the caller's array do not change this
   * composition. The function objects are shared, not copied. A null element is kept and fails
   * with NullPointerException when used.
   */
  private void setFunctions(ILcdEdgeValueFunction<N, E>[] aEdgeValueFunctions) {
    // A null array is rejected here. An empty array is accepted.
    if (aEdgeValueFunctions == null) {
      throw new IllegalArgumentException("Array of ILcdEdgeValueFunction is null.");
    } else {
      functions = new ILcdEdgeValueFunction[aEdgeValueFunctions.length];
      for (int i = 0; i < aEdgeValueFunctions.length; i++) {
        functions[i] = aEdgeValueFunctions[i];
      }
    }
  }

  /**
   * Computes the number covering the value of the combination of the given route
   * and the next edge, succeeding this route.
   * The function adds the values of all edge value functions to compute this value.
   *
   * @param aGraph              The graph on which the computation takes place.
   * @param aPrecedingRoute     The preceding route.
   * @param aEdge               The succeeding edge, contained in the graph, for which the value should be computed.
   * @param aTraversalDirection The direction in which the given edge is considered.
   * @return The value <code>v(aPrecedingRoute, aEdge)</code>.
   * @throws IllegalArgumentException If the route and the edge are not adjacent.
   * @throws NullPointerException     If the given route or edge are <code>null</code>.
   */
  public double computeEdgeValue(ILcdGraph<N, E> aGraph, ILcdRoute<N, E> aPrecedingRoute, E aEdge, TLcdTraversalDirection aTraversalDirection) {
    // Member values are summed in array order. An empty composite yields 0.0. For example, members
    // returning 2.5 and 1.0 give 3.5.
    double value = 0.0;
    for (int i = 0; i < functions.length; i++) {
      value += functions[i].computeEdgeValue(aGraph, aPrecedingRoute, aEdge, aTraversalDirection);
    }
    return value;
  }

  /**
   * Returns the maximum value of the order of edge value functions that has been added to this composite edge value function.
   */
  public int getOrder() {
    // The result is the highest member order, starting from 0, so an empty composite reports 0.
    // For example, a node function combined with a turn function reports 1.
    int fOrder = 0;
    for (int i = 0; i < functions.length; i++) {
      fOrder = Math.max(fOrder, functions[i].getOrder());
    }
    return fOrder;
  }
}
