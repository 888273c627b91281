package com.luciad.network.graph.route;

/**
 * Defines a route through a graph.
 * A route is defined as a sequence of adjacent edges.
 * For each route, the following rules apply:
 * <ul>
 * <li>The sequence of edges is a walk in the graph.</li>
 * <li>Two successive edges share one endpoint, the second one starts where the first one ends.</li>
 * </ul>
 *
 * @param <E> Edge Type parameter
 * @param <N> Node Type parameter
 */
public interface ILcdRoute<N,E> {

    /**
     * Return the number of edges in this route.
     *
     * @return The number of edges in this route, 0 if no edges have been added.
     */
    public int getEdgeCount();

    /**
     * Returns the edge at the given index.
     *
     * @param aIndex The index (zero based) of the edge to return.
     *
     * @return The edge at the given index.
     */
    public E getEdge(int aIndex);

    /**
     * Returns the number of nodes in this route.
     *
     * @return The number of nodes in this route.
     */
    public int getNodeCount();

    /**
     * Returns the node at the given index in this route.
     * See getNodeCount for the number of nodes.
     *
     * @param aIndex The index (zero based) of the requested node.
     *
     * @return The node at the given index in this route.
     */
    public N getNode(int aIndex);

    /**
     * Returns the start node of this route.
     *
     * @return The start node of this route.
     */
    public N getStartNode();

    /**
     * Returns the end node of this route.
     *
     * @return The end node of this route.
     */
    public N getEndNode();
}
