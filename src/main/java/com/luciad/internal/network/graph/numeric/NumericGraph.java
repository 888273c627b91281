package com.luciad.internal.network.graph.numeric;

/**
 * A {@link com.luciad.network.graph.ILcdGraph} which can modify its topology,
 * by adding nodes and edges. An example is the {@link ArrayNumericGraph array}
 * implementation.
 */
public interface NumericGraph extends IdMappedGraph {

  /**
   * Adds an edge with the given start and end node.
   *
   * @param aStartNodeId  the numeric ID of the start node
   * @param aEndNodeId    the numeric ID of the end node
   * @param aFireEventMode value controlling the firing of the graph event.
   *
   * @return the numeric ID of the edge
   */
  long addEdge(long aStartNodeId, long aEndNodeId, int aFireEventMode);

  /**
   * Adds a node.
   *
   * @param aFireEventMode value controlling the firing of the node add graph event.
   * @return the numeric ID of the node
   */
  long addNode(int aFireEventMode);

  /**
   * Dispatches the graph changes collected so far, such as those recorded by addEdge with its fire
   * event mode, to the registered graph listeners.
   */
  void fireCollectedGraphChanges();
}
