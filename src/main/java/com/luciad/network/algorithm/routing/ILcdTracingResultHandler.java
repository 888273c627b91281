package com.luciad.network.algorithm.routing;

import com.luciad.network.graph.route.ILcdRoute;

/**
 * Implementations of this interface are used to handle results reported by 
 * <code>ILcdTracingAlgorithm</code>.
 *
 * @see ILcdTracingAlgorithm
 */

public interface ILcdTracingResultHandler<N, E> {

  /**
   * Called by <code>ILcdTracingAlgorithm</code> when a node is reached. Always reports the current results.
   * @param aNode                Node already reached by <code>ILcdTracingAlgorithm</code>.
   * @param aRelevantPart        Route from relevant nodes from the starting point to the end <code>node anNode</code>.
   * @param aDistance            Distance from the <code>anStartRoute</code> to the end <code>node anNode</code>.
   *
   * @see ILcdTracingAlgorithm#getPredecessors(ILcdGraph, ILcdRoute, ILcdEdgeValueFunction,ILcdTracingResultHandler, double)
   * @see ILcdTracingAlgorithm#getSuccessors(ILcdGraph, ILcdRoute, ILcdEdgeValueFunction,ILcdTracingResultHandler, double)
   */
  void handleNode( N aNode, ILcdRoute<N, E> aRelevantPart, double aDistance );

}
