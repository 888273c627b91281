package com.luciad.network.algorithm.routing;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A <code>TLcdShortestRouteDistanceTable</code> is an <code>ILcdShortestRouteDistanceTable</code>
 * implementation using a two dimensional Hashtable consisting of two sets of &lt;N&gt; objects (nodes).
 * <p>
 * Initialization is done in two steps.<br>
 * First, you add all nodes for the table:<br>
 * <code>table.addNode(node1);</code><br>
 * <code>table.addNode(node2); </code>
 * <p>
 * Second, you can set the edgecost between those nodes:<br>
 * <code>table.setDistance(node1, node2, 25); </code><br>
 * <code>table.setDistance(node2, node1, 50); </code>(note the non-symmetric property)
 * <p>
 * You can get the stored edgecost by using {@link #getDistance(Object, Object)}
 *
 * @param <N> The data type of Nodes
 */
public class TLcdShortestRouteDistanceTable<N> implements ILcdShortestRouteDistanceTable<N> {

  // two dimensional table that can store one value for a pair of objects
  private Hashtable<N, Hashtable<N, Double>> nodeTables;

  /**
   * Creates a <code>TLcdShortestRouteDistanceTable</code>
   */
  public TLcdShortestRouteDistanceTable() {
    // Holds one row per start node. A pair with no entry has had no distance set.
    nodeTables = new Hashtable<N, Hashtable<N, Double>>();
  }

  /**
   * Items can be added to the <code>TLcdShortestRouteDistanceTable</code> one at a time using this
   * method.
   *
   * @param aNode Node to add to the RouteGraph
   *
   * @throws IllegalArgumentException if the node was already part of this table
   */
  public void addNode(N aNode) {
    // Re-adding a node would replace its row and lose the distances already set, so duplicates are
    // rejected. Hashtable rejects null nodes.
    if(nodeTables.containsKey(aNode)) {
      throw new IllegalArgumentException("Node already part of this distance table.");
    }
    nodeTables.put(aNode, new Hashtable<N, Double>());

  }

  @Override
  public Enumeration<N> getNodes() {
    return nodeTables.keys();
  }

  /**
   * Stores the value as edgecost from aStartNode to aEndNode. Both nodes must have been added before.
   *
   * @param aStartNode Start node to start looking for edgecost
   * @param aEndNode End node to end looking for edgecost
   * @param aValue Value to store for the given edge
   *
   * @throws IllegalArgumentException if any node is not part of the table
   */
  public void setDistance(N aStartNode, N aEndNode, double aValue) {
    Hashtable<N, Double> node_table = nodeTables.get(aStartNode);
    if(node_table == null) {
      throw new IllegalArgumentException("start node " + aStartNode + " not part of distance table");
    }
    // The end node must also have a row, so only added nodes can be targets.
    if(!nodeTables.containsKey(aEndNode)) {
      throw new IllegalArgumentException("end node " + aEndNode + " not part of distance table");
    }
    // this direction
    node_table.put(aEndNode, new Double(aValue));
  }

  /**
   * Returns the edgecost between node <code>aStartNode</code> and <code>aEndNode</code>.
   *
   * @param aStartNode First &lt;N&gt;-object
   * @param aEndNode Second &lt;N&gt;-object
   *
   * @throws IllegalArgumentException if any node is not part of the table
   * @return Edgecosts between the two nodes
   */
  @Override
  public final double getDistance(N aStartNode, N aEndNode) {
    // Throws NullPointerException for a null start node.
    Hashtable node_table = nodeTables.get(aStartNode);
    if(node_table == null) {
      throw new IllegalArgumentException("start node not part of distance table");
    }
    Double aValue = (Double) node_table.get(aEndNode);
    // This is also thrown when both nodes were added but this pair was never given a distance.
    if(aValue == null) {
      throw new IllegalArgumentException("end node not part of distance table");
    }
    return aValue.doubleValue();
  }
}
