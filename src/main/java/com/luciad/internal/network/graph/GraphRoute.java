/*
 * Wraps a node list and an edge list that the constructor stores by reference, so later changes to
 * those lists show in every getter. The start and end nodes are the first and last list entries,
 * so an empty node list makes both fail.
 */
package com.luciad.internal.network.graph;

import com.luciad.network.graph.route.ILcdRoute;

import java.util.List;

/**
 * Default implementation of the ILcdRoute interface. This implementation can be used when
 * functionality to set the nodes and edges is not needed.
 */
public class GraphRoute<N, E> implements ILcdRoute<N, E> {
  private List<N> nodes;
  private List<E> fEdges;

  public GraphRoute(List<N> aNodes, List<E> aEdges) {
    fEdges = aEdges;
    nodes = aNodes;
  }

  public E getEdge(int aIndex) {
    return fEdges.get(aIndex);
  }

  public int getEdgeCount() {
    return fEdges.size();
  }

  public N getEndNode() {
    return nodes.get(nodes.size() - 1);
  }

  public N getNode(int aIndex) {
    return nodes.get(aIndex);
  }

  public int getNodeCount() {
    return nodes.size();
  }

  public N getStartNode() {
    return nodes.get(0);
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ILcdRoute)) {
      return false;
    }
    ILcdRoute route = (ILcdRoute) o;

    // The start node is compared by identity and edges with equals, in order, so two routes from
    // the same start with equal edges are equal even if their other nodes differ.
    if (getStartNode() != route.getStartNode() || getEdgeCount() != route.getEdgeCount()) {
        return false;
    }

    for (int i = 0; i < getEdgeCount(); i++) {
        if (!getEdge(i).equals(route.getEdge(i))) {
            return false;
        }
    }
    return true;

  }

  public int hashCode() {
    int result = 17;
    result = 37 * result + getStartNode().hashCode();

    for (int i = 0; i < getEdgeCount(); i++) {
        result = 37 * result + getEdge(i).hashCode();
    }

    return result;
  }

  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append("[");
    // Each edge is followed by a space, so edges e1 and e2 give "[e1 e2 ]"; nodes are not printed.
    for (int i = 0; i < getEdgeCount(); i++) {
      s.append(getEdge(i));
      s.append(" ");
    }
    s.append("]");
    return s.toString();
  }

}
