package com.luciad.network.graph.numeric;

import com.luciad.network.graph.ILcdGraph;

/**
 * Receives the link between user-domain objects and the numeric ids they get on export.
 * exportGraph passes the caller's handler, while saveGraph passes none.
 */
public interface ILcdNumericGraphMappingHandler<N, E> {

  /**
   * Invoked when a single connected graph, in the user-domain, is written to the numeric graph domain.
   *
   * @param aGraph The graph that will be mapped.
   * @param aGraphId The id assigned to the graph.
   */
  void mapGraph(ILcdGraph<N, E> aGraph, long aGraphId);

  /**
   * Invoked when a single node, in the user-domain, is written to the numeric graph domain.
   *
   * @param aNode The node that will be mapped.
   * @param aNodeId The id assigned to the node.
   */
  void mapNode(N aNode, long aNodeId);

  /**
   * Invoked when a single edge, in the user-domain, is written to the numeric graph domain.
   *
   * @param aEdge The edge that will be mapped.
   * @param aEdgeId The id assigned to the edge.
   */
  void mapEdge(E aEdge, long aEdgeId);

  /**
   * Invoked when a single boundary edge, in the user-domain, is written to the numeric graph domain.
   *
   * @param aEdge The boundary edge that will be mapped.
   * @param aNodeId The id assigned to the boundary edge.
   */
  void mapBoundaryEdge(E aEdge, long aNodeId);
}
