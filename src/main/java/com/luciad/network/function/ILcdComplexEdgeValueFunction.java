package com.luciad.network.function;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.util.List;

/**
 * <p>An edge value function that can consider routes consisting of several basic edges as
 * single complex edges.
 * </p>
 *
 */
public interface ILcdComplexEdgeValueFunction<N, E> extends ILcdEdgeValueFunction<N, E> {
  /**
   * Returns all complex edges that start from the given edge within the context of the graph.
   *
   * @param aGraph A graph that contains the given edge.
   * @param aEdge  An edge in the given graph. Can be <code>null</code> in case no edge is traversed
   *               yet.
   * @return The complex edges that start from the given edge. Never <code>null</code>.
   */
  List<ILcdRoute<N, E>> getComplexEdgeSequences(ILcdGraph<N, E> aGraph, E aEdge);
}
