package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * <p>A tracing algorithm finds and calculates all predecessor or successor nodes within a given distance from a node in a graph.</p>
 * <p>The principle is similar to the BFS (Breadth First Search) algorithm.
 * Beginning with a starting node or route, edgeValueFunction is used to calculate the distance from the user defined
 * start node to the graph nodes. The propagation stops as soon as a certain threshold, which can be defined with the parameter
 * <code>aMaxDistance</code> in the method
 * {@link #getPredecessors(ILcdGraph aGraph, ILcdRoute aStartRoute, ILcdEdgeValueFunction edgeValueFunction,ILcdTracingResultHandler aResultHandler, double aMaxDistance)},
 * is reached.</p>
 * <p>The resulting nodes are collected using a <code>ILcdTracingResultHandler</code>.</p>
 */

public interface ILcdTracingAlgorithm {

  /**
   * Calculates all predecessor nodes that could be reached from <code>aStartRoute</code>.
   * <p>The start route <i>P</i> is only preliminarily used to calculate the preceding predecessor nodes from the user defined start node,
   * this start route is <b>not</b> included in the result set.</p>
   * <p>Having computed a predecessor node <i>X</i>, is determined by calculating the distance to <i>X</i>
   * from the user defined start node using the <code>aEdgeValueFunction</code> and checks
   * if the distance is lower than the threshold <code>aMaxDistance</code>.
   * If this is the case, the node <i>X</i> is reported to the <code>aResultHandler</code>.
   * Otherwise <i>X</i> is not reported and its predecessor nodes will not be processed.</p>
   * @param aGraph          Graph that should be traced
   * @param aStartRoute     Route that specifies the starting nodes for the backward tracing.
   * @param aEdgeValueFunction Function that calculates the value/distance to a node from another node.
   * @param aResultHandler  Handler that collects the results.
   * @param aMaxDistance    Maximal distance that will be processed.
   */
  <N, E> void getPredecessors( ILcdGraph<N, E> aGraph,
                               ILcdRoute<N, E> aStartRoute,
                               ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                               ILcdTracingResultHandler<N, E> aResultHandler,
                               double aMaxDistance );

  /**
   * Calculates all successor nodes that could be reached from <code>aStartRoute</code>.
   * <p>The start route <i>P</i> is only preliminarily used to calculate the succeeding successor nodes from the user defined start node,
   * this start route is <b>not</b> included in the result set.</p>
   * <p>Having computed a successor node <i>X</i>, is determined by calculating the distance to <i>X</i>
   * from the user defined start node using the <code>aEdgeValueFunction</code> and checks
   * if the distance is lower than the threshold <code>aMaxDistance</code>.
   * If this is the case, the node <i>X</i> is reported to the <code>aResultHandler</code>.
   * Otherwise <i>X</i> will not be reported and its successor nodes will not be processed.</p>
   * @param aGraph          Graph that should be traced
   * @param aStartRoute     Route that specifies the starting nodes for the forward tracing.
   * @param aEdgeValueFunction Function that calculates the value/distance to a node from another node.
   * @param aResultHandler  Handler that collects the results.
   * @param aMaxDistance    Maximal distance that will be processed.
   */
  <N, E> void getSuccessors( ILcdGraph<N, E> aGraph,
                             ILcdRoute<N, E> aStartRoute,
                             ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                             ILcdTracingResultHandler<N, E> aResultHandler,
                             double aMaxDistance );
}
