package com.luciad.network.algorithm.routing;

import com.luciad.network.graph.ILcdGraph;

/**
 * An editable version of <code>ILcdShortestRouteDistanceTableProvider</code> that allows adding
 * distance tables to the provider with the {@link #setDistanceTable(ILcdGraph, ILcdShortestRouteDistanceTable)} method.
 *
 * <p>If an implementation is used in combination with an
 * <code>TLcdPartitionedShortestRouteAlgorithm</code> instance, it is important to make sure that
 * the <code>ILcdGraph</code> instances returned by the <code>getGraph</code> method do not
 * change when more distance tables are added using the
 * <code>setDistanceTable</code> method.</p>
 */

public interface ILcdEditableShortestRouteDistanceTableProvider<N, E> extends ILcdShortestRouteDistanceTableProvider<N, E> {

  /**
   * Associates a graph with a distance table.
   * @param aGraph A graph.
   * @param aDistanceTable The distance table that is associated with the graph.
   */
  void setDistanceTable( ILcdGraph<N, E> aGraph, ILcdShortestRouteDistanceTable<N> aDistanceTable );

}
