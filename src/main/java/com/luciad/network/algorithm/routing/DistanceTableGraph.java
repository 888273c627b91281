package com.luciad.network.algorithm.routing;

import com.luciad.internal.network.graph.numeric.NumericGraph;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * A graph that can be used to do shortest path searches on distance tables.
 * Next to that, it also provides access to the distance table itself.
 */
class DistanceTableGraph implements NumericGraph, ILcdGraph, ILcdBounded {

  /**
   * Read-only view of a partition's distance table as a graph: each table node becomes one edge,
   * and any such edge leads to every other one.
   */
  private ILcdShortestRouteDistanceTableProvider distanceTableProvider;
  private List<ILcdPartitionedGraph> partitionedGraphs;
  private ILcdGraph partition;

  private ILcdShortestRouteDistanceTable distanceTable;
  private ILcdGraph graph;
  private ILcdBounds fBounds;

  /**
   * When false, every distance table node becomes an edge.
   */
  private boolean substituteDistanceTableNodes; // If only the distance table nodes that are boundary nodes become edges


  public DistanceTableGraph(ILcdShortestRouteDistanceTableProvider aDistanceTableProvider, List<ILcdPartitionedGraph> aOuterGraph, ILcdGraph aPartition, boolean aSubstituteDistanceTableNodes) {
    this.distanceTableProvider = aDistanceTableProvider;
    this.partitionedGraphs = aOuterGraph;
    this.partition = aPartition;
    this.substituteDistanceTableNodes = aSubstituteDistanceTableNodes;

    // Bounds stay null when the partition is not ILcdBounded, and every NodeEdge then reports null
    // bounds.
    if (aPartition instanceof ILcdBounded) {
      fBounds = ((ILcdBounded) aPartition).getBounds();
    }
  }

  /*
   * NumericGraph methods.
   */

  @Override
  public long addEdge(long aStartNodeId, long aEndNodeId, int aFireEventMode) {
    // All NumericGraph mutation and id methods throw, because this graph only wraps existing data.
    throw new UnsupportedOperationException();
  }

  @Override
  public long addNode(int aFireEventMode) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getLocalIdBitLength() {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getGraphId() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getGraphIdBitLength() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int toInternalId(Object aPublicId) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Long toPublicId(int aInternalId) {
    throw new UnsupportedOperationException();
  }

  /*
   * ILcdBounded methods.
   */

  @Override
  public ILcdBounds getBounds() {
    return fBounds;
  }

  /*
   * Returns the distance table that backs this graph.
   */
  public ILcdShortestRouteDistanceTable getDistanceTable() {
    // make sure the distance table is loaded
    getGraph();
    return distanceTable;
  }

  /*
   * ILcdGraph methods
   */

  @Override
  public void addGraphListener(ILcdGraphListener aGraphListener) {
    // Ignore, no events changes
  }

  @Override
  public void fireCollectedGraphChanges() {
    //do nothing since this graph does not reflect modifications of its base graphs
  }

  @Override
  public boolean containsEdge(Object aEdge) {
    return getGraph().containsEdge(aEdge);
  }

  @Override
  public boolean containsNode(Object aNode) {
    return getGraph().containsNode(aNode);
  }

  @Override
  public Enumeration getEdges() {
    return getGraph().getEdges();
  }

  @Override
  public Enumeration getEdges(Object aNode) {
    return getGraph().getEdges(aNode);
  }

  @Override
  public Object getEndNode(Object aEdge) {
    return getGraph().getEndNode(aEdge);
  }

  @Override
  public Enumeration getNodes() {
    return getGraph().getNodes();
  }

  @Override
  public Object getOppositeNode(Object aEdge, Object aNode) {
    return getGraph().getOppositeNode(aEdge, aNode);
  }

  @Override
  public Object getStartNode(Object aEdge) {
    return getGraph().getStartNode(aEdge);
  }

  @Override
  public boolean isConnected(Object aEdge, Object aNode) {
    return getGraph().isConnected(aEdge, aNode);
  }

  @Override
  public void removeGraphListener(ILcdGraphListener aGraphListener) {
    // Ignore, no events changes
  }

  /**
   * Returns an ILcdGraph backed by a distance table.
   * <p/>
   * This method loads an ILcdShortestRouteDistanceTable via a predefined
   * ILcdShortestRouteDistanceTableProvider. The distance table will then be treated as an edge graph:
   * each node in the distance table becomes a edge to which both its ends
   * are connected. In this way, only edges with their start and end node will
   * be returned.
   */
  private ILcdGraph getGraph() {
    // If construction throws, graph stays null and the next query tries again.
    if (graph == null) {
      graph = new DistanceTableNodeGraph();
    }
    return graph;
  }

  /*
   * Adapts a distance table as an edge graph.
   */
  private class DistanceTableNodeGraph implements ILcdGraph {

    private Map<Object, NodeEdge> nodeEdges; // edges of this graph, mapped by their node

    public DistanceTableNodeGraph() {
      nodeEdges = new HashMap<Object, NodeEdge>();

      // do this only once
      if (distanceTable == null) {
        distanceTable = distanceTableProvider.getDistanceTable(partition);
      }
      if (distanceTable == null) {
        throw new IllegalStateException("No distance table available for graph " + partition);
      }

      if (substituteDistanceTableNodes) {
        // populate the edges of the distance table graph by considering
        // nodes from the distance table that are also boundary nodes
        Set<Object> nodes = new HashSet<Object>();
        Enumeration nodesEnum = distanceTable.getNodes();
        while (nodesEnum.hasMoreElements()) {
          Object node = nodesEnum.nextElement();
          nodes.add(node);
        }

        // Table nodes found on no boundary graph get no edge at all.
        for (int i = 0; i < partitionedGraphs.size(); i++) {
          Enumeration boundary_nodes = partitionedGraphs.get(i).getBoundaryGraph().getNodes();
          while (boundary_nodes.hasMoreElements()) {
            Object node = boundary_nodes.nextElement();
            if (nodes.contains(node)) {
              NodeEdge edge = new NodeEdge(DistanceTableGraph.this, node);
              // there is a boundary node, so it will be used as an edge, so there will not be another consideration of this node
              nodeEdges.put(node, edge);

              // A node that lies on the boundary of several partitioned graphs keeps the first
              // edge made for it, with no second edge replacing it.
              nodes.remove(node);
            }
          }
        }
      } else {
        // populate the edges of the distance table graph with all the nodes in the distance table
        Enumeration nodesEnum = distanceTable.getNodes();
        while (nodesEnum.hasMoreElements()) {
          Object node = nodesEnum.nextElement();
          NodeEdge edge = new NodeEdge(DistanceTableGraph.this, node);
          nodeEdges.put(node, edge);
        }
      }
    }

    @Override
    public boolean containsNode(Object aNode) {
      return nodeEdges.containsKey(aNode);
    }

    @Override
    public Enumeration getNodes() {
      // Only containsNode, containsEdge, getEdges(node) and getOppositeNode are usable on this
      // graph.
      throw new IllegalArgumentException("Method not supported");
    }

    @Override
    public boolean containsEdge(Object aEdge) {
      // Checks ownership only, not whether the edge's node is still in nodeEdges.
      return aEdge instanceof NodeEdge && ((NodeEdge) aEdge).graph == DistanceTableGraph.this;
    }

    @Override
    public Enumeration getEdges() {
      throw new IllegalArgumentException("Method not supported");
    }

    @Override
    public Enumeration getEdges(Object aNode) {
      // Returns every edge except the node's own, so each table node reaches every other table
      // node. A node without an edge excludes nothing.
      return new ExcludingEnumeration(nodeEdges.values().iterator(), nodeEdges.get(aNode));
    }

    @Override
    public Object getStartNode(Object aEdge) {
      throw new IllegalArgumentException("Method not supported");
    }

    @Override
    public Object getEndNode(Object aEdge) {
      throw new IllegalArgumentException("Method not supported");
    }

    @Override
    public Object getOppositeNode(Object aEdge, Object aNode) {
      // The opposite node is always the edge's single node. Asking from that same node, compared
      // by identity, throws.
      Object node = ((NodeEdge) aEdge).getEndNode();
      if (aNode != node) {
        return node;
      }
      throw new IllegalArgumentException("Could not retrieve opposite node.");
    }

    @Override
    public boolean isConnected(Object aEdge, Object aNode) {
      throw new IllegalArgumentException("Method not supported");
    }

    @Override
    public void addGraphListener(ILcdGraphListener aGraphListener) {
      // Ignore, no events changes
    }

    @Override
    public void removeGraphListener(ILcdGraphListener aGraphListener) {
      // Ignore, no events changes
    }
  }

  /*
   * Class used to represent edges of an overlay graph. These should only be used if the overlay graph
   * contains the DistanceTableGraph.
   */
  static class NodeEdge implements ILcdBounded {

    private DistanceTableGraph graph;
    private Object endNode; // start node is same as end node, no special representation for this edge

    public NodeEdge(DistanceTableGraph aGraph, Object aEndNode) {
      this.graph = aGraph;
      this.endNode = aEndNode;
    }

    public Object getEndNode() {
      return endNode;
    }

    public DistanceTableGraph getOwnerGraph() {
      return graph;
    }

    @Override
    public ILcdBounds getBounds() {
      return graph.getBounds();
    }
  }

  /**
   * Enumeration that wraps an existing enumeration, excluding one object from the values returned by
   * iterating over the enumeration.
   */
  private static class ExcludingEnumeration implements Enumeration {

    private Iterator iterator;
    private Object excludedObject;
    /**
     * A null value means nothing is buffered, so the wrapped iterator must not yield null.
     */
    private Object pendingElement;

    public ExcludingEnumeration(Iterator aEnumeration, Object aExcludedObject) {
      iterator = aEnumeration;
      excludedObject = aExcludedObject;
    }

    @Override
    public boolean hasMoreElements() {
      // we might not know, so find out
      if (pendingElement != null) {
        // we had a pending elt, so there are more
        return true;
      } else if (iterator.hasNext()) {
        // we have a next, see if its ok
        Object next = iterator.next();
        // Nothing is buffered after a skip. The next nextElement reads the iterator directly,
        // which assumes the excluded object occurs at most once.
        if (next == excludedObject) {
          if (iterator.hasNext()) {
            // no pending elt, since this one was excluded,
            // but it changes the answer
            return true;
          } else {
            return false;
          }
        } else {
          // the next one was fine, so this says true
          // and the answer is now unchanged...
          pendingElement = next;
          return true;
        }
      } else {
        // no pending elt, no next, so false
        return false;
      }
    }

    @Override
    public Object nextElement() {
      // Callers must call hasMoreElements before each nextElement, or the excluded object may be
      // returned.
      if (pendingElement != null) {
        // we already got ahead and found the next one
        Object next = pendingElement;
        pendingElement = null;
        return next;
      } else {
        // go ahead and get the next one, no need to check it
        return iterator.next();
      }
    }
  }

}
