/*
 * Stores and returns shortest-route distance tables directly on RouteDistanceGraph instances, so
 * every graph passed in must be one. Tables of other types are converted into a
 * BoundaryDistanceTable with a flat float matrix. Each read first calls refreshIfNeeded, which
 * recomputes the tables once on the owning TLcdNumericGraph when the constructor's check flag and
 * the flag set by setUpdateNeeded are both true.
 */
package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.BoundaryDistanceTable;
import com.luciad.internal.network.graph.numeric.RouteDistanceGraph;
import com.luciad.network.algorithm.routing.ILcdEditableShortestRouteDistanceTableProvider;
import com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTable;
import com.luciad.network.graph.ILcdGraph;

import java.util.Enumeration;

/**
 * The distance table provider returns the distance tables stored on the numeric graphs.
 * If a distance table is set, it is copied to a new {@link BoundaryDistanceTable} that is associated with the 
 * provided graph {@link ILcdGraph}.
 */
class NumericDistanceTableProvider implements ILcdEditableShortestRouteDistanceTableProvider {

  /**
   * Set by setUpdateNeeded and cleared by refreshIfNeeded; it has no effect while
   * updateCheckNeeded is false.
   */
  private boolean updateNeeded;
  private boolean updateCheckNeeded;
  private TLcdNumericGraph numericGraph;

  public NumericDistanceTableProvider(TLcdNumericGraph aNumericGraph,
                                      boolean aUpdateCheckNeeded) {
    numericGraph = aNumericGraph;
    updateCheckNeeded = aUpdateCheckNeeded;
  }

  @Override
  public void setDistanceTable(ILcdGraph aGraph, ILcdShortestRouteDistanceTable aDistanceTable) {
    // BoundaryDistanceTable instances and null are stored as given; only other table types are
    // copied.
    if (!(aDistanceTable instanceof BoundaryDistanceTable) && aDistanceTable != null) {
      aDistanceTable = copyToNumericTable(aGraph, aDistanceTable);
    }
    ((RouteDistanceGraph) aGraph).setDistanceTable(aDistanceTable);
  }

  @Override
  public ILcdGraph getGraph(ILcdShortestRouteDistanceTable aDistanceTable) {
    refreshIfNeeded();
    return ((BoundaryDistanceTable) aDistanceTable).getGraph();
  }

  @Override
  public ILcdShortestRouteDistanceTable getDistanceTable(ILcdGraph aGraph) {
    refreshIfNeeded();
    return ((RouteDistanceGraph) aGraph).getDistanceTable();
  }

  public void setUpdateNeeded(boolean aUpdateNeeded) {
    updateNeeded = aUpdateNeeded;
  }

  /**
   * Synchronized so that concurrent readers run preprocessDistanceTables once per
   * setUpdateNeeded(true). The flag is cleared before the call, so if preprocessing throws it is
   * not retried until the flag is set again.
   */
  private synchronized void refreshIfNeeded() {
    if (updateCheckNeeded && updateNeeded) {
      updateNeeded = false;
      numericGraph.preprocessDistanceTables();
    }
  }

  /**
   * Builds an n-by-n row-major matrix: the distance from the i-th to the j-th node of getNodes()
   * goes to index i * n + j, so with 3 nodes the distance from node 1 to node 2 lands at index 5.
   * Every enumeration of getNodes() must yield the same Long ids in the same order, or rows and
   * columns won't match the nodes array.
   */
  private ILcdShortestRouteDistanceTable copyToNumericTable(ILcdGraph aGraph,
                                                            ILcdShortestRouteDistanceTable aDistanceTable) {
    long[] nodes = new long[countNodes(aDistanceTable)];
    // Copy nodes
    {
      int nodeCount = 0;
      Enumeration nodesEnum = aDistanceTable.getNodes();
      while (nodesEnum.hasMoreElements()) {
        nodes[nodeCount++] = (Long) nodesEnum.nextElement();
      }
    }
    float[] distances = new float[nodes.length * nodes.length];
    // Copy distances
    {
      int startIndex = 0;
      Enumeration startNodes = aDistanceTable.getNodes();
      while (startNodes.hasMoreElements()) {
        Object startNode = startNodes.nextElement();
        int endIndex = 0;
        Enumeration endNodes = aDistanceTable.getNodes();
        while (endNodes.hasMoreElements()) {
          Object endNode = endNodes.nextElement();
          distances[startIndex * nodes.length + endIndex] =
            (float) aDistanceTable.getDistance(startNode, endNode);
          ++endIndex;
        }
        ++startIndex;
      }
    }
    return new BoundaryDistanceTable(aGraph, nodes, distances);
  }

  /**
   * Enumeration has no size, so the nodes are walked once just to size the arrays.
   */
  private int countNodes(ILcdShortestRouteDistanceTable aDistanceTable) {
    int nodeCount = 0;
    Enumeration nodesEnum = aDistanceTable.getNodes();
    while (nodesEnum.hasMoreElements()) {
      nodesEnum.nextElement();
      ++nodeCount;
    }
    return nodeCount;
  }
}
