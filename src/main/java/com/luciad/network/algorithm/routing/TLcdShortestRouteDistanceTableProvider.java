package com.luciad.network.algorithm.routing;

import com.luciad.network.graph.ILcdGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>TLcdShortestRouteDistanceTableProvider</code> class implements a
 * basic, non-threadsafe version of <code>ILcdEditableShortestRouteDistanceTableProvider</code>. You can use the
 * <code>TLcdShortestRouteDistanceTableProvider</code> to put the calculated
 * {@link com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTable} into it and use the
 * same provider to get the {@link com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTable}
 * as soon as it was put into the Provider.
 *
 * @param <N> the data type of Nodes
 * @param <E> the data type of Edges
 */
public class TLcdShortestRouteDistanceTableProvider<N, E> implements ILcdEditableShortestRouteDistanceTableProvider<N, E> {
  /**
   * The two maps are kept in step so lookups work both ways. Keys are matched with equals and
   * hashCode.
   */
  private Map<ILcdGraph<N, E>, ILcdShortestRouteDistanceTable<N>> tablesByGraph;
  private Map<ILcdShortestRouteDistanceTable<N>, ILcdGraph<N, E>> graphsByTable;

  public TLcdShortestRouteDistanceTableProvider() {
    tablesByGraph = new HashMap<ILcdGraph<N, E>, ILcdShortestRouteDistanceTable<N>>();
    graphsByTable = new HashMap<ILcdShortestRouteDistanceTable<N>, ILcdGraph<N, E>>();
  }

  @Override
  public ILcdShortestRouteDistanceTable<N> getDistanceTable(ILcdGraph<N, E> aGraph) {
    return tablesByGraph.get(aGraph);
  }

  @Override
  public ILcdGraph<N, E> getGraph(ILcdShortestRouteDistanceTable<N> aDistanceTable) {
    return graphsByTable.get(aDistanceTable);
  }

  @Override
  public void setDistanceTable(ILcdGraph<N, E> aGraph, ILcdShortestRouteDistanceTable<N> aDistanceTable) {
    ILcdShortestRouteDistanceTable<N> old = tablesByGraph.put(aGraph, aDistanceTable);
    // The replaced table no longer maps back to this graph.
    if (old != null) {
      graphsByTable.remove(old, aGraph);
    }
    graphsByTable.put(aDistanceTable, aGraph);
  }
}
