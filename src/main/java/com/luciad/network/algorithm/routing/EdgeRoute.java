package com.luciad.network.algorithm.routing;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.util.Vector;

/** Internal class that collects paths through a DistanceTableGraph
 *  and that converts them to the resulting routes. Internally keeps
 *  track of both the nodes and the edges*/
class EdgeRoute implements ILcdRoute {

  private ILcdGraph graph;
  private Vector edges; // vector of edges between the nodes
  private Vector nodes; // vector of nodes between the start node and end node

  /**
   * nodes always holds one entry more than edges, starting with the start node.
   */
  public EdgeRoute(ILcdGraph aGraph, Object aStartNode) {
    edges = new Vector();
    nodes = new Vector();
    graph = aGraph;
    nodes.addElement(aStartNode);
  }

  /**
   * Adds an edge to the path, ordering it such that its adjacent to the current endpnt of the path.
   */
  public void addEdgeAtEnd(Object aEdge) {
    // A NodeEdge is appended without an adjacency check, and its node becomes the new endpoint.
    if (aEdge instanceof DistanceTableGraph.NodeEdge) {
      edges.addElement(aEdge);
      nodes.addElement(((DistanceTableGraph.NodeEdge) aEdge).getEndNode());
    }
    else if (nodes.elementAt(nodes.size()-1).equals(graph.getStartNode(aEdge))) {
      edges.addElement(aEdge);
      nodes.addElement(graph.getEndNode(aEdge));
    }
    else if (nodes.elementAt(nodes.size()-1).equals(graph.getEndNode(aEdge))) {
      edges.addElement(aEdge);
      nodes.addElement(graph.getStartNode(aEdge));
    }
    else {
      throw new IllegalArgumentException("The given edge should be adjacent to the current endpoint of the route.");
    }}

  @Override
  public int getEdgeCount() {
    return edges.size();
  }

  @Override
  public Object getEdge(int aIndex) {
    return edges.elementAt(aIndex);
  }

  @Override
  public int getNodeCount() {
    return nodes.size();
  }

  @Override
  public Object getNode(int aIndex) {
    return nodes.elementAt(aIndex);
  }

  @Override
  public Object getStartNode() {
    return nodes.elementAt(0);
  }

  @Override
  public Object getEndNode() {
    return nodes.elementAt(nodes.size()-1);
  }

  @Override
  public String toString() {
    // Lists only the edges and leaves out the nodes.
    StringBuffer s = new StringBuffer();
    s.append("[");
    for (int i = 0; i < getEdgeCount(); i++) {
      s.append(getEdge(i));
      s.append(" ");
    }
    s.append("]");
    return s.toString();
  }

}
