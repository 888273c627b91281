package com.luciad.network.graph.route;

import com.luciad.network.graph.ILcdGraph;

import java.util.Vector;

/**
 * Default implementation of a route.
 *
 * @param <E> Edge Type parameter
 * @param <N> Node Type parameter
 */
public class TLcdRoute<N, E>
    implements ILcdRoute<N, E> {

  private ILcdGraph<N, E> graph;
  private Vector<E> edges = new Vector<E>();
  /**
   * Invariant: nodes always holds exactly one more element than edges, and edge i joins node i and
   * node i + 1. The constructor's start node keeps nodes non-empty, so the start and end getters
   * never index an empty vector.
   */
  private Vector<N> nodes = new Vector<N>();

  /**
   * Creates a new empty route in the given graph, starting at the given node.
   *
   * @param aGraph     The graph in which this route exists.
   * @param aStartNode The node where this route starts.
   */
  public TLcdRoute(ILcdGraph<N, E> aGraph, N aStartNode) {
    graph = aGraph;
    nodes.addElement(aStartNode);
  }

  /**
   * Adds an edge to the end of this route.
   *
   * @param aEdge An edge to add at the end of this route. The edge must be adjacent
   *              to the current end node.
   * @throws IllegalArgumentException When the given edge is not adjacent to the current end node.
   */
  public void addEdgeAtEnd(E aEdge) {
    // Either endpoint of the edge may meet the route, so the edge can be walked against its own
    // direction. The start endpoint is tested first, so a self-loop takes this branch and appends
    // the same node again.
    if (nodes.elementAt(nodes.size() - 1).equals(graph.getStartNode(aEdge))) {
      edges.addElement(aEdge);
      nodes.addElement(graph.getEndNode(aEdge));
    } else if (nodes.elementAt(nodes.size() - 1).equals(graph.getEndNode(aEdge))) {
      edges.addElement(aEdge);
      nodes.addElement(graph.getStartNode(aEdge));
    } else {
      // Nothing has been added at this point, so a rejected edge leaves the route unchanged.
      throw new IllegalArgumentException("The given edge should be adjacent to the current endpoint of the route.");
    }
  }

  /**
   * Adds the given edge to the beginning of this route.
   *
   * @param aEdge An edge to add at the beginning of this route. The edge should be adjacent
   *              to the current start node.
   * @throws IllegalArgumentException When the given edge is not adjacent to the current start node.
   */
  public void addEdgeAtStart(E aEdge) {
    if (nodes.elementAt(0).equals(graph.getStartNode(aEdge))) {
      // Edge and node are both inserted at index 0 so the pairing of edge i with nodes i and i + 1
      // still holds after the shift.
      edges.insertElementAt(aEdge, 0);
      nodes.insertElementAt(graph.getEndNode(aEdge), 0);
    } else if (nodes.elementAt(0).equals(graph.getEndNode(aEdge))) {
      edges.insertElementAt(aEdge, 0);
      nodes.insertElementAt(graph.getStartNode(aEdge), 0);
    } else {
      throw new IllegalArgumentException("The given edge should be adjacent to the current startpoint of the route.");
    }
  }

  @Override
  public int getEdgeCount() {
    return edges.size();
  }

  @Override
  public E getEdge(int aIndex) {
    return edges.elementAt(aIndex);
  }

  @Override
  public int getNodeCount() {
    return nodes.size();
  }

  @Override
  public N getNode(int aIndex) {
    return nodes.elementAt(aIndex);
  }

  @Override
  public N getStartNode() {
    return nodes.elementAt(0);
  }

  @Override
  public N getEndNode() {
    return nodes.elementAt(nodes.size() - 1);
  }

  @Override
  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append("[");
    for (int i = 0; i < getEdgeCount(); i++) {
      s.append(getEdge(i));
      s.append(" ");
    }
    s.append("]");
    return s.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ILcdRoute)) {
      return false;
    }
    ILcdRoute route = (ILcdRoute) o;
    // The start node is compared by identity and edges by equals. The remaining nodes are not
    // compared.
    if (getStartNode() != route.getStartNode() ||
        getEdgeCount() != route.getEdgeCount()) {
      return false;
    }
    for (int i = 0; i < getEdgeCount(); i++) {
      if (!getEdge(i).equals(route.getEdge(i))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds in the start node and then each edge in order, the same parts equals looks at.
    int result = 17;
    result = result * 37 + getStartNode().hashCode();
    for (int i = 0; i < getEdgeCount(); i++) {
      result = result * 37 + getEdge(i).hashCode();
    }
    return result;
  }
}
