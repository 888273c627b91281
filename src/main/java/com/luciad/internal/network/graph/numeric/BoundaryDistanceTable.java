package com.luciad.internal.network.graph.numeric;

import com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTable;
import com.luciad.network.graph.ILcdGraph;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Square distance matrix between boundary nodes. It is stored row-major in a flat float array of n
 * * n entries for n boundary nodes.
 */
public class BoundaryDistanceTable implements ILcdShortestRouteDistanceTable {

  private ILcdGraph graph;
  private long[] boundaryNodes; // The node for each row and column of the distances table
  private Map<Long, Integer> nodeIndices = new HashMap<Long, Integer>(); // Inverted version of boundaryNodes
  private float[] distances; // Distance from start to end is stored at startIndex * boundaryNodes.length + endIndex

  public BoundaryDistanceTable(ILcdGraph aGraph, long[] aBoundaryNodes, float[] aDistances) {
    graph = aGraph;
    boundaryNodes = aBoundaryNodes;
    distances = aDistances;

    // If a node id is listed twice, its later index replaces the earlier one.
    for (Integer i = 0; i < aBoundaryNodes.length; i++) {
      nodeIndices.put(Long.valueOf(aBoundaryNodes[i]), i);
    }
  }

  /**
   * Returns the graph this shortest route distance table belongs to.
   *
   * @return the graph this shortest route distance table belongs to.
   */
  public ILcdGraph getGraph() {
    return graph;
  }

  /**
   * Returns an <code>Enumeration</code> of all <code>graph</code> nodes for which a shortest route distance
   * is known to the shortest route distance table.
   *
   * @return an <code>Enumeration</code> of all <code>graph</code> nodes for which a shortest route distance
   * is known to the shortest route distance table.
   */
  @Override
  public Enumeration getNodes() {
    return new NodeEnumeration(boundaryNodes);
  }

  /**
   * Returns the shortest route distance between the given start and end node.
   *
   * @param aStartNode the start node
   * @param aEndNode   the end node
   * @return the shortest route distance between the given start and end node.
   * @throws NullPointerException if one of the arguments is <code>null</code> or unknown to this table.
   */
  @Override
  public double getDistance(Object aStartNode, Object aEndNode) {
    // Find the indices of the given nodes in the boundaryNodes array
    Long startId = (Long) aStartNode;
    Long endId = (Long) aEndNode;

    // An unknown node yields a null Integer, and unboxing it throws the NullPointerException the
    // Javadoc describes. An argument that is not a Long throws ClassCastException.
    int startIndex = (nodeIndices.get(startId)).intValue();
    int endIndex = nodeIndices.get(endId).intValue();

    // Row-major lookup: with 3 boundary nodes, the distance from index 1 to index 2 is at 1 * 3 +
    // 2 = 5.
    return distances[startIndex * boundaryNodes.length + endIndex];

  }

  private static class NodeEnumeration implements Enumeration {
    private int nextIndex = 0;
    private long[] nodeArray;

    NodeEnumeration(long[] aArray) {
      this.nodeArray = aArray;
    }

    @Override
    public boolean hasMoreElements() {
      return nextIndex < nodeArray.length;
    }

    @Override
    public Object nextElement() {
      // Elements are autoboxed to Long, the same type getDistance casts its arguments to.
      return nodeArray[nextIndex++];
    }
  }
}
