/*
 * Keeps a dense table of pairwise distances over a fixed set of nodes and also presents those
 * nodes as a complete graph. The constructor numbers the nodes in the set's iteration order.
 * setDistance and getDistance turn a node pair into a slot of one flat float array. getEdges(node)
 * builds an edge object for each other node on demand, so no edge is ever stored.
 */
package com.luciad.network.algorithm.routing;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.ILcdGraphListener;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A distance table that can also be treated as a complete graph over its nodes.
 */
class CompleteGraphDistanceTable implements ILcdShortestRouteDistanceTable, ILcdGraph {
  /**
   * Row and column index of each node, 0 to n-1; the node set cannot change after construction.
   */
  private Map<Object, Integer> nodeIndices;
  /**
   * Row-major n*n matrix: with 3 nodes, the distance from index 2 to index 1 sits at 2*3+1 = 7.
   * Values go in as doubles and lose precision as floats. Unset pairs, including a node to itself,
   * stay positive infinity.
   */
  private float[] distances;

  CompleteGraphDistanceTable(Set<Object> aNodes) {
    nodeIndices = new HashMap<Object, Integer>(aNodes.size());

    {
      int counter = 0;
      for (Object node : aNodes) {
        nodeIndices.put(node, counter++);
      }
    }

    // Initialize the distances
    distances = new float[nodeIndices.size() * nodeIndices.size()];
    for (int i = 0; i < distances.length; i++) {
      distances[i] = Float.POSITIVE_INFINITY;
    }
  }

  public boolean containsNode(Object aNode) {
    return nodeIndices.containsKey(aNode);
  }

  public Enumeration getNodes() {
    return new NodeEnumeration(nodeIndices.keySet().iterator());
  }

  public boolean containsEdge(Object aEdge) {
    // Edges are never stored, so an edge belongs here only if it is an EdgeRecord whose owner is
    // this very instance.
    return aEdge instanceof EdgeRecord && ((EdgeRecord) aEdge).graph == this;
  }

  public Enumeration getEdges() {
    throw new UnsupportedOperationException();
  }

  public Enumeration getEdges(Object aNode) {
    // Yields one edge from aNode to every other node, in key-set order.
    return new EdgeEnumeration(aNode, nodeIndices.keySet().iterator());
  }

  public Object getStartNode(Object aEdge) {
    return ((EdgeRecord) aEdge).startNode;
  }

  public Object getEndNode(Object aEdge) {
    return ((EdgeRecord) aEdge).endNode;
  }

  public Object getOppositeNode(Object aEdge, Object aNode) {
    // Compares by identity, so any node that is not the start object gets the start node back.
    return aNode == ((EdgeRecord) aEdge).startNode ? ((EdgeRecord) aEdge).endNode : ((EdgeRecord) aEdge).startNode;
  }

  public boolean isConnected(Object aEdge, Object aNode) {
    return aNode == ((EdgeRecord) aEdge).startNode ||
           aNode == ((EdgeRecord) aEdge).endNode;
  }

  public void addGraphListener(ILcdGraphListener aGraphListener) {

  }

  public void removeGraphListener(ILcdGraphListener aGraphListener) {
  }

  public void setDistance(Object aStartNode, Object aEndNode, double aValue) {
    // A node not in the table makes get return null, and unboxing that null throws
    // NullPointerException; getDistance behaves the same way.
    int startIndex = nodeIndices.get(aStartNode);
    int endIndex = nodeIndices.get(aEndNode);
    distances[startIndex * nodeIndices.size() + endIndex] = (float) aValue;
  }

  public double getDistance(Object aStartNode, Object aEndNode) {
    int startIndex = nodeIndices.get(aStartNode);
    int endIndex = nodeIndices.get(aEndNode);
    return distances[startIndex * nodeIndices.size() + endIndex];
  }

  private static class NodeEnumeration implements Enumeration {
    private Iterator iterator;

    private NodeEnumeration(Iterator aIterator) {
      iterator = aIterator;
    }

    public boolean hasMoreElements() {
      return iterator.hasNext();
    }

    public Object nextElement() {
      return iterator.next();
    }
  }

  private class EdgeEnumeration implements Enumeration {
    private Object startNode;
    private Iterator iterator;
    private Object nextNode;

    public EdgeEnumeration(Object aStartNode, Iterator aIterator) {
      startNode = aStartNode;
      iterator = aIterator;
      advance();
    }

    public boolean hasMoreElements() {
      return nextNode != null;
    }

    public Object nextElement() {
      if (nextNode == null) {
        throw new NoSuchElementException();
      }
      Object element = nextNode;
      advance();
      return new EdgeRecord(CompleteGraphDistanceTable.this, startNode, element);
    }

    /**
     * Skips the start node by identity, at most once. With keys A, B, C and start B, the
     * enumeration yields A and then C; with start C, it yields A and B and then stops.
     */
    private void advance() {
      if (iterator.hasNext()) {
        nextNode = iterator.next();
        if (nextNode == startNode) {
          if (iterator.hasNext()) {
            nextNode = iterator.next();
          } else {
            nextNode = null;
          }
        }
      } else {
        nextNode = null;
      }
    }
  }

  private static class EdgeRecord {
    private ILcdGraph graph;
    private Object startNode;
    private Object endNode;

    private EdgeRecord(ILcdGraph aGraph, Object aStartNode, Object aEndNode) {
      graph = aGraph;
      startNode = aStartNode;
      endNode = aEndNode;
    }
  }
}
