package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.EdgeValueGraph;
import com.luciad.internal.network.graph.numeric.LockableGraph;
import com.luciad.internal.network.graph.numeric.NumericGraph;
import com.luciad.network.algorithm.routing.ILcdEditableShortestRouteDistanceTableProvider;
import com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTableProvider;
import com.luciad.network.algorithm.routing.TLcdPartitionedShortestRoutePreprocessor;
import com.luciad.network.function.ILcdComplexEdgeValueFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-alone graph that supports the creation and update of nodes, edges and edge values.
 *
 */
public class TLcdNumericGraph implements ILcdGraph<Long, Long> {

  private NumericGraph numericGraph;
  private DelegatingEdgeValueFunction edgeValueFunction;
  private String topologySourceName;
  private String edgeValuesSourceName;
  private NumericDistanceTableProvider distanceTableProvider;
  /**
   * Partitions, boundary graphs and parent graphs touched since the last save. saveGraph hands
   * this set to the encoder and clears it only afterwards.
   */
  private Set<ILcdGraph> changedGraphs = new HashSet<ILcdGraph>();
  private int edgeValueOrder;

  /**
   * Usable only after initialize; until then the graph, source names and edge value order are
   * unset.
   */
  TLcdNumericGraph() {
  }

  void initialize(NumericGraph aGraph, String aTopologySourceName, String aEdgeValuesSourceName, int aEdgeValueOrder) {
    numericGraph = aGraph;
    topologySourceName = aTopologySourceName;
    edgeValuesSourceName = aEdgeValuesSourceName;

    // Without an edge-value source, both the edge value function and the distance table provider
    // stay null. Nodes and edges can still be created, and updateEdgeValue needs a graph decoded
    // with an edge-value source.
    if (edgeValuesSourceName != null) {
      edgeValueFunction = new DelegatingEdgeValueFunction();
      distanceTableProvider = new NumericDistanceTableProvider(this, true);
    }

    edgeValueOrder = aEdgeValueOrder;
  }

  /**
   * Returns the complex edge value function associated with this graph if present.
   *
   * @return the complex edge value function associated with this graph if present.
   */
  public ILcdEdgeValueFunction<Long, Long> getEdgeValueFunction() {
    return edgeValueFunction;
  }

  /**
   * Returns the shortest distance/route intra-partition precomputations
   *
   * @return the precomputations
   */
  public ILcdShortestRouteDistanceTableProvider<Long, Long> getShortestRouteDistanceTableProvider() {
    return distanceTableProvider;
  }

  /**
   * Creates a node for the same domain as the graph node. This graph might be updated before
   * setting the node on a route.
   *
   * @param aFireEventMode   a parameter specifying whether a change event should be fired.
   * @return a newly created node
   * @see #fireCollectedGraphChanges()
   */
  public synchronized Long createAndAddNode(int aFireEventMode) {
    long node = numericGraph.addNode(aFireEventMode);

    // Registering marks the node's leaf partition and every graph above it as changed, and drops
    // their distance tables.
    registerNode(numericGraph, node);
    if (distanceTableProvider != null) {
      distanceTableProvider.setUpdateNeeded(true);
    }

    return node;
  }

  /**
   * Creates a directed edge for the same domain as the graph edge. This graph might be updated before
   * setting the edge on a route.
   * To set its edge values, {@link #updateEdgeValue(Long, double, double)} needs to be called.
   *
   * @param aStartNode        the nodes this edge connects
   * @param aEndNode          the nodes this edge connects
   * @param aFireEventMode    a parameter specifying whether a change event should be fired.
   * @return a newly created directed edge for the same domain as the graph edge.
   * @see #fireCollectedGraphChanges()
   */
  public synchronized Long createAndAddEdge(Long aStartNode, Long aEndNode, int aFireEventMode) {
    long edge = numericGraph.addEdge(aStartNode, aEndNode, aFireEventMode);

    registerEdge(numericGraph, edge);
    // Any new edge makes the precomputed shortest-route tables outdated.
    if (distanceTableProvider != null) {
      distanceTableProvider.setUpdateNeeded(true);
    }

    return edge;
  }

  /**
   * Updates the edge values of a given graph edge.
   * @param aEdge the graph edge for which to set the values
   * @param aForwardValue the value to assign to the edge when the edge is traversed from start node to end node
   * @param aBackwardValue the value to assign to the edge when the edge is traversed from end node to start node
   * @see #fireCollectedGraphChanges()
   */
  public synchronized void updateEdgeValue(Long aEdge, double aForwardValue, double aBackwardValue) {
    // The provider is flagged before the values are written, so the flag is set even if the write
    // throws.
    distanceTableProvider.setUpdateNeeded(true);

    applyEdgeValue(numericGraph, aEdge, aForwardValue, aBackwardValue);
  }

  /**
   * Notifies listeners that the graph has changed.
   */
  public synchronized void fireCollectedGraphChanges() {
      numericGraph.fireCollectedGraphChanges();
  }

  /**
   * The numeric graph serves both as the partitioned graph and as the edge value function. Results
   * go through a new provider on this graph.
   */
  synchronized void preprocessDistanceTables() {
    TLcdPartitionedShortestRoutePreprocessor preprocessor = new TLcdPartitionedShortestRoutePreprocessor();
    preprocessor.preprocess((ILcdPartitionedGraph) numericGraph, (ILcdEdgeValueFunction) numericGraph, null, new NumericDistanceTableProvider(this, false));
  }

  @Override
  public boolean containsEdge(Long aEdge) {
    return numericGraph.containsEdge(aEdge);
  }

  @Override
  public boolean containsNode(Long aNode) {
    return numericGraph.containsNode(aNode);
  }

  @Override
  public Enumeration<Long> getEdges() {
    return numericGraph.getEdges();
  }

  @Override
  public Enumeration<Long> getEdges(Long aNode) {
    return numericGraph.getEdges(aNode);
  }

  @Override
  public Long getEndNode(Long aEdge) {
    return (Long) numericGraph.getEndNode(aEdge);
  }

  @Override
  public Enumeration<Long> getNodes() {
    return numericGraph.getNodes();
  }

  @Override
  public Long getOppositeNode(Long aEdge, Long aNode) {
    return (Long) numericGraph.getOppositeNode(aEdge, aNode);
  }

  @Override
  public Long getStartNode(Long aEdge) {
    return (Long) numericGraph.getStartNode(aEdge);
  }

  @Override
  public boolean isConnected(Long aEdge, Long aNode) {
    return numericGraph.isConnected(aEdge, aNode);
  }

  @Override
  public void addGraphListener(ILcdGraphListener<Long, Long> aGraphListener) {
    numericGraph.addGraphListener(aGraphListener);
  }

  @Override
  public void removeGraphListener(ILcdGraphListener<Long, Long> aGraphListener) {
    numericGraph.removeGraphListener(aGraphListener);
  }

  Set<ILcdGraph> getChangedGraphs() {
    return changedGraphs;
  }

  NumericGraph getNumericGraph() {
    return numericGraph;
  }

  /**
   * Walks down from the top graph. A boundary edge gets its values on the boundary graph, and any
   * other edge recurses into the partition that holds it. Each graph on the path, plus the
   * boundary graph, is recorded as changed and has its distance table cleared.
   */
  private void applyEdgeValue(ILcdGraph aGraph, Object aEdge, double aPositiveValue, double aNegativeValue) {
    if (aGraph instanceof LockableGraph) {
      ((LockableGraph) aGraph).setLocked(true);
    }

    if (aGraph instanceof ILcdPartitionedGraph) {
      if (((ILcdPartitionedGraph) aGraph).getBoundaryGraph().containsEdge(aEdge)) {
        ((EdgeValueGraph) ((ILcdPartitionedGraph) aGraph).getBoundaryGraph()).setEdgeValues(aEdge, aPositiveValue, aNegativeValue);
        changedGraphs.add(((ILcdPartitionedGraph) aGraph).getBoundaryGraph());
      } else {
        applyEdgeValue(((ILcdPartitionedGraph) aGraph).getPartitionForEdge(aEdge), aEdge, aPositiveValue, aNegativeValue);
      }
    } else {
      ((EdgeValueGraph) aGraph).setEdgeValues(aEdge, aPositiveValue, aNegativeValue);
    }

    ((ILcdEditableShortestRouteDistanceTableProvider) getShortestRouteDistanceTableProvider()).setDistanceTable(aGraph, null);
    changedGraphs.add(aGraph);
  }

  /**
   * A boundary edge belongs to no single partition, so the partitions of both end nodes are
   * registered instead. Any other edge recurses into its partition. A graph that is not
   * partitioned only has its table cleared and is marked changed.
   */
  private void registerEdge(ILcdGraph aGraph, Object aEdge) {
    if (aGraph instanceof ILcdPartitionedGraph) {
      ILcdPartitionedGraph partitionedGraph = (ILcdPartitionedGraph) aGraph;

      if (partitionedGraph.getBoundaryGraph().containsEdge(aEdge)) {
        Object startNode = partitionedGraph.getStartNode(aEdge);
        ILcdGraph startPartition = partitionedGraph.getPartitionForNode(startNode);
        Object endNode = partitionedGraph.getEndNode(aEdge);
        ILcdGraph endPartition = partitionedGraph.getPartitionForNode(endNode);

        registerNode(startPartition, startNode);
        registerNode(endPartition, endNode);
      } else {
        registerEdge(((ILcdPartitionedGraph) aGraph).getPartitionForEdge(aEdge), aEdge);
      }
    }
    if (distanceTableProvider != null) {
      distanceTableProvider.setDistanceTable(aGraph, null);
    }
    changedGraphs.add(aGraph);
  }

  /**
   * Locks lockable graphs and recurses down to the leaf partition holding the node, clearing the
   * table of each level on the way.
   */
  private void registerNode(ILcdGraph aGraph, Object aNode) {
    if (aGraph instanceof LockableGraph) {
      ((LockableGraph) aGraph).setLocked(true);
    }

    if (aGraph instanceof ILcdPartitionedGraph) {
      ILcdPartitionedGraph partitionedGraph = (ILcdPartitionedGraph) aGraph;
      registerNode(partitionedGraph.getPartitionForNode(aNode), aNode);
    }
    if (distanceTableProvider != null) {
      distanceTableProvider.setDistanceTable(aGraph, null);
    }
    changedGraphs.add(aGraph);
  }

  String getTopologySourceName() {
    return topologySourceName;
  }

  String getEdgeValuesSourceName() {
    return edgeValuesSourceName;
  }

  @Override
  public String toString() {
    return "Numeric graph (id=" + getNumericGraph().getGraphId() + ")";
  }

  /**
   * Forwards value computation and complex edge sequences to the numeric graph, which must
   * implement both edge value interfaces. Only the order comes from initialize.
   */
  class DelegatingEdgeValueFunction implements ILcdComplexEdgeValueFunction {

    @Override
    public double computeEdgeValue(ILcdGraph aGraph, ILcdRoute aPrecedingRoute, Object aEdge, TLcdTraversalDirection aTraversalDirection) {

      return ((ILcdEdgeValueFunction) numericGraph)
          .computeEdgeValue(aGraph, aPrecedingRoute, aEdge, aTraversalDirection);
    }

    @Override
    public int getOrder() {
      return edgeValueOrder;
    }

    @Override
    public List getComplexEdgeSequences(ILcdGraph aGraph, Object aEdge) {
      return ((ILcdComplexEdgeValueFunction) numericGraph).getComplexEdgeSequences(aGraph, aEdge);
    }
  }
}
