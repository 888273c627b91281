/*
 * Presents a graph loaded on demand from a source as a RouteDistanceGraph: most queries, id
 * conversions and edge-value calls fetch the graph through loadGraph(true) and forward to it.
 * Locking stores the loaded instance in a field. Edits and every graph-changed event lock first,
 * so the edited instance stays referenced by this wrapper. Load failures surface as
 * IllegalStateException from each forwarding call.
 */
package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.EdgeValueGraph;
import com.luciad.internal.network.graph.numeric.LockableGraph;
import com.luciad.internal.network.graph.numeric.NumericGraph;
import com.luciad.internal.network.graph.numeric.NumericGraphFactory;
import com.luciad.internal.network.graph.numeric.RouteDistanceGraph;
import com.luciad.network.function.ILcdComplexEdgeValueFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.TLcdGraphChangedEvent;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

/**
 * Base type for wrappers of loaded numeric graphs.
 */
abstract class NumericLoadedGraph extends RouteDistanceGraph implements LockableGraph, EdgeValueGraph, ILcdComplexEdgeValueFunction {

  private String source;
  private NumericGraphFactory graphDecoder;
  /**
   * Package-private, unlike the other fields; it holds the boundary node ids given at
   * construction.
   */
  long[] boundaryNodesExternal;
  private ILcdGraph lockedGraph;

  protected NumericLoadedGraph(String aSource, NumericGraphFactory aGraphDecoder, long[] aBoundaryNodesExternal, long aGraphId, int aGraphIdBitLength, TLcdNumericGraph aRootGraph) {
    super(aGraphId, aGraphIdBitLength, 0, aRootGraph);
    source = aSource;
    graphDecoder = aGraphDecoder;
    boundaryNodesExternal = aBoundaryNodesExternal;
    // Locks on every change event this wrapper fires, so changes made through the inherited API
    // also keep the loaded instance referenced.
    addGraphListener(new ChangeListener());
  }

  public String getSource() {
    return source;
  }

  public NumericGraphFactory getGraphDecoder() {
    return graphDecoder;
  }

  @Override
  public void setLocked(boolean aLocked) {
    // Locking calls getLoadedGraph, so it loads the graph and can throw. Locking an already locked
    // wrapper replaces the reference with the current loadGraph result, and unlocking just drops
    // it.
    lockedGraph = aLocked ? getLoadedGraph() : null;
  }

  @Override
  public boolean isLocked() {
    return lockedGraph != null;
  }

  @Override
  public double computeEdgeValue(ILcdGraph aGraph, ILcdRoute aPrecedingRoute, Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    // These function methods cast the loaded graph. The NumericGraph from loadGraph must therefore
    // also implement ILcdEdgeValueFunction, ILcdComplexEdgeValueFunction and EdgeValueGraph, or a
    // ClassCastException follows.
    return ((ILcdEdgeValueFunction) getLoadedGraph()).computeEdgeValue(aGraph, aPrecedingRoute, aEdge, aTraversalDirection);
  }

  @Override
  public int getOrder() {
    return ((ILcdEdgeValueFunction) getLoadedGraph()).getOrder();
  }

  // ILcdComplexEdgeValueFunction
  @Override
  public List getComplexEdgeSequences(ILcdGraph aGraph, Object aEdge) {
    return ((ILcdComplexEdgeValueFunction)getLoadedGraph()).getComplexEdgeSequences(aGraph, aEdge);
  }

  @Override
  public double getEdgeValue(Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    return ((EdgeValueGraph) getLoadedGraph()).getEdgeValue(aEdge, aTraversalDirection);
  }

  @Override
  public void setEdgeValues(Object aEdge, double aPositiveValue, double aNegativeValue) {
    // Edited edge values live in the loaded graph, so it is locked first to keep the edited
    // instance referenced.
    setLocked(true);
    ((EdgeValueGraph) getLoadedGraph()).setEdgeValues(aEdge, aPositiveValue, aNegativeValue);
  }

  @Override
  public int getLocalIdBitLength() {
    return getLoadedGraph().getLocalIdBitLength();
  }

  @Override
  public Long toPublicId(int aInternalId) {
    return getLoadedGraph().toPublicId(aInternalId);
  }

  @Override
  public int toInternalId(Object aPublicId) {
    return getLoadedGraph().toInternalId(aPublicId);
  }

  @Override
  public long addEdge(long aStartNodeId, long aEndNodeId, int aFireEventMode) {
    // Locks before adding, so the new edge or node goes into the instance this wrapper keeps
    // referenced.
    setLocked(true);
    return getLoadedGraph().addEdge(aStartNodeId, aEndNodeId, aFireEventMode);
  }

  @Override
  public long addNode(int aFireEventMode) {
    setLocked(true);
    return getLoadedGraph().addNode(aFireEventMode);
  }

  @Override
  public boolean containsNode(Object aNode) {
    // Non-Long objects are rejected up front. Long ids are checked by the inherited
    // belongsToGraph, and getLoadedGraph is not called here.
    if (!(aNode instanceof Long)) {
      return false;
    }
    return belongsToGraph(aNode);
  }

  @Override
  public boolean containsEdge(Object aEdge) {
    if (!(aEdge instanceof Long)) {
      return false;
    }
    return belongsToGraph(aEdge);
  }

  @Override
  public Enumeration getNodes() {
    return getLoadedGraph().getNodes();
  }

  @Override
  public Enumeration getEdges() {
    return getLoadedGraph().getEdges();
  }

  @Override
  public Enumeration getEdges(Object aNode) {
    return getLoadedGraph().getEdges(aNode);
  }

  @Override
  public Object getStartNode(Object aEdge) {
    return getLoadedGraph().getStartNode(aEdge);
  }

  @Override
  public Object getEndNode(Object aEdge) {
    return getLoadedGraph().getEndNode(aEdge);
  }

  @Override
  public Object getOppositeNode(Object aEdge, Object aNode) {
    return getLoadedGraph().getOppositeNode(aEdge, aNode);
  }

  @Override
  public boolean isConnected(Object aEdge, Object aNode) {
    return getLoadedGraph().isConnected(aEdge, aNode);
  }

  /**
   * Every exception from loadGraph, checked or unchecked, is rethrown as an IllegalStateException
   * that names the source and keeps the original as its cause.
   */
  private NumericGraph getLoadedGraph() {
    try {
      return loadGraph(true);
    } catch (Exception e) {
      IllegalStateException ex = new IllegalStateException("Could not load graph from source " + source);
      ex.initCause(e);
      throw ex;
    }
  }

  /**
   * This class only ever passes true for aLoad.
   */
  protected abstract NumericGraph loadGraph(boolean aLoad) throws IOException;

  private class ChangeListener implements ILcdGraphListener {

    @Override
    public void graphChanged(TLcdGraphChangedEvent aEvent) {
      setLocked(true);
    }
  }
}
