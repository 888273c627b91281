package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.util.List;

/**
 * Partitioned route tracing algorithm, which traces routes through partitioned graphs.
 */
class PartitionedRouteTracer extends TLcdPartitionedShortestRouteAlgorithm{

  // Initialization

  /**
   * Creates a new partitioned route tracer.
   */
  public PartitionedRouteTracer() {
  }

  /**
   * Creates a new partitioned route tracer.
   * @param aShortestRouteDistanceTableProvider Provider for distance tables involved
   * in the ways through connected components.
   */

  public PartitionedRouteTracer(ILcdShortestRouteDistanceTableProvider aShortestRouteDistanceTableProvider) {
    // The provider is handed to the superclass for the distance tables used by search graphs.
    super(aShortestRouteDistanceTableProvider);
  }

  /**
   * Traces predecessors using a tracing algorithm on a search graph
   * built from the partitioned graphs.
   * @param aPartitionedGraphs a list of ILcdPartitionedGraphs that partition the shortest route network
   * @param aGraph the graph in which to start searching for upstream routes
   * @param aSucceedingRoute the succeeding route for which to trace upstream routes
   * @param aResultHandler the handler that will be notified of each discovered route
   * @param aDistance the maximum distance to trace
   */
  public <N,E> void tracePredecessors(List<ILcdPartitionedGraph<N,E>> aPartitionedGraphs,
                                      ILcdGraph aGraph,
                                      ILcdRoute aSucceedingRoute,
                                      ILcdEdgeValueFunction aEdgeValueFunction,
                                      ILcdTracingResultHandler aResultHandler,
                                      double aDistance) {

    // aGraph must be an ILcdPartitionedGraph or the cast throws ClassCastException. Only the
    // succeeding route is given, since tracing runs upstream from it.
    ILcdPartitionedGraph search_graph = buildSearchGraph(
        aPartitionedGraphs,
        (ILcdPartitionedGraph)aGraph,
        null,
        aSucceedingRoute);

    // The caller's value function is wrapped together with aGraph rather than passed straight to
    // the tracer.
    PartitionEdgeValueFunction edgeValueFunction = new PartitionEdgeValueFunction(aGraph, aEdgeValueFunction, 0);
    TLcdTracingAlgorithm tracingAlgorithm = new TLcdTracingAlgorithm();
    // aDistance caps the traced value. Routes go to aResultHandler, and nothing is returned.
    tracingAlgorithm.getPredecessors(search_graph, aSucceedingRoute, edgeValueFunction, aResultHandler, aDistance);
  }

  /**
   * Traces successors using a tracing algorithm on a search graph
   * built from the partitioned graphs.
   * @param aPartitionedGraphs a list of ILcdPartitionedGraphs that partition the shortest route network
   * @param aGraph the graph in which to start searching for downstream routes
   * @param aPrecedingRoute the preceding route for which to trace downstream routes
   * @param aResultHandler the handler that will be notified of each discovered route
   * @param aDistance the maximum distance to trace
   */
  public <N,E> void traceSuccessors(List<ILcdPartitionedGraph<N,E>> aPartitionedGraphs,
                                    ILcdGraph aGraph,
                                    ILcdRoute aPrecedingRoute,
                                    ILcdEdgeValueFunction aEdgeValueFunction,
                                    ILcdTracingResultHandler aResultHandler,
                                    double aDistance) {

    // Mirror of tracePredecessors: only the preceding route is given, since tracing runs
    // downstream from it.
    ILcdPartitionedGraph search_graph = buildSearchGraph(aPartitionedGraphs, (ILcdPartitionedGraph)aGraph, aPrecedingRoute, null);
    PartitionEdgeValueFunction edgeValueFunction = new PartitionEdgeValueFunction(aGraph, aEdgeValueFunction, 0);
    TLcdTracingAlgorithm tracingAlgorithm = new TLcdTracingAlgorithm();
    tracingAlgorithm.getSuccessors(search_graph, aPrecedingRoute, edgeValueFunction, aResultHandler, aDistance);
  }

}
