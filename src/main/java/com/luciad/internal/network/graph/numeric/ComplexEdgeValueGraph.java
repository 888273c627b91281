package com.luciad.internal.network.graph.numeric;

import com.luciad.internal.network.graph.GraphRoute;
import com.luciad.network.function.ILcdComplexEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.numeric.TLcdNumericGraph;
import com.luciad.network.graph.route.ILcdRoute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Superclass for edge value graphs with complex edges.
 */
public abstract class ComplexEdgeValueGraph extends RouteDistanceGraph implements EdgeValueGraph, ILcdComplexEdgeValueFunction {
  /**
   * Indexed by internal edge id: the positive array holds the forward cost and the negative array
   * the backward cost.
   */
  private float[] positiveEdgeValues;
  private float[] negativeEdgeValues;
  /**
   * The flags are indexed by internal edge id and the routes are keyed by public edge id. Both
   * stay null when no complex routes are given.
   */
  private boolean[] complexEdgeFlags;
  private Map<Object, Map<ILcdRoute, Float>> complexEdgeRoutes;

  /**
   * @param aGraphId           Bit key of the numeric graph.
   *                           All bits that  are set starting from the left side must be placed in the bit key. The value of the remaining bits is not important.
   * @param aGraphIdBitLength  Number of bits in the graph numeric key (bit key).
   * @param aLocalIdBitLength  Number of bits required to represent an ID in this graph, excluding the parent graph ID bits.
   * @param aPositiveEdgeValues The forward cumulative cost to traverse each edge,
   *                            indexed by the edge's index. It should not be {@code null}.
   * @param aNegativeEdgeValues The backward cumulative cost to traverse each edge,
   *                            indexed by the edge's index. It should not be {@code null}.
   * @param aComplexRouteMap    Map with entries where the key specifies the edge ID.
   *                            The value specifies a map that assigns each of the complex edge routes to a value.
   * @param aRootGraph          the parent numeric graph that contains this graph as sub graph.
   */
  protected ComplexEdgeValueGraph(long aGraphId,
                                  int aGraphIdBitLength,
                                  int aLocalIdBitLength,
                                  float[] aPositiveEdgeValues,
                                  float[] aNegativeEdgeValues,
                                  Map<Integer, Map<ILcdRoute<Integer, Integer>, Float>> aComplexRouteMap,
                                  TLcdNumericGraph aRootGraph) {
    super(aGraphId, aGraphIdBitLength, aLocalIdBitLength, aRootGraph);
    positiveEdgeValues = aPositiveEdgeValues;
    negativeEdgeValues = aNegativeEdgeValues;
    // The flag array takes the length of the positive value array, so every key of the route map
    // must be a valid internal edge index.
    if ((aComplexRouteMap != null) && (aComplexRouteMap.size() > 0)) {
      // books the edges that are part of a complex route.
      complexEdgeFlags = new boolean[aPositiveEdgeValues.length];
      for (Object edge : aComplexRouteMap.keySet()) {
        complexEdgeFlags[(Integer) edge] = true;
      }

      // Convert the Integer node ids to Long public ids in the routes.
      complexEdgeRoutes = new HashMap<>();
      for (Map.Entry<Integer, Map<ILcdRoute<Integer, Integer>, Float>> entry : aComplexRouteMap.entrySet()) {
        Long edge = toPublicId(entry.getKey());
        Map<ILcdRoute, Float> edgeRouteMap = new HashMap<>();
        complexEdgeRoutes.put(edge, edgeRouteMap);
        // Only the start node, end node and first edge of each route are kept, so every stored
        // route is one edge long and is matched against the last edge of a preceding route.
        for (Map.Entry<ILcdRoute<Integer, Integer>, Float> routeEntry : entry.getValue().entrySet()) {
          List<Object> nodes = new ArrayList<>();
          List<Object> edges = new ArrayList<>();
          nodes.add(toPublicId(routeEntry.getKey().getStartNode()));
          nodes.add(toPublicId(routeEntry.getKey().getEndNode()));
          edges.add(toPublicId(routeEntry.getKey().getEdge(0)));
          ILcdRoute route = new GraphRoute(nodes, edges);
          edgeRouteMap.put(route, routeEntry.getValue());
        }
      }
    }
  }

  protected abstract int getNodeCount();

  protected abstract int getEdgeCount();

  protected abstract int getStartNodeIndex(int aLocalId);

  protected abstract int getEndNodeIndex(int aLocalId);

  /**
   * Grows both value arrays by one slot for a new edge. Until setEdgeValues is called, the slot
   * costs positive infinity in both directions.
   */
  protected void appendEdgeSlot() {
    float[] copy;
    int currentEdgeCount = positiveEdgeValues.length;

    // extend the positive values array
    copy = new float[currentEdgeCount + 1];
    System.arraycopy(positiveEdgeValues, 0, copy, 0, currentEdgeCount);
    copy[currentEdgeCount] = Float.POSITIVE_INFINITY;
    positiveEdgeValues = copy;

    // extend the negative values array
    copy = new float[currentEdgeCount + 1];
    System.arraycopy(negativeEdgeValues, 0, copy, 0, currentEdgeCount);
    copy[currentEdgeCount] = Float.POSITIVE_INFINITY;
    negativeEdgeValues = copy;

    // the new edge is part of no complex route
    if (complexEdgeFlags != null) {
      complexEdgeFlags = Arrays.copyOf(complexEdgeFlags, currentEdgeCount + 1);
    }
  }

  /**
   * The given traversal direction is not used; the direction follows from where the preceding
   * route ends.
   */
  @Override
  public double computeEdgeValue(ILcdGraph aGraph, ILcdRoute aPrecedingRoute, Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    int internalId = toInternalId(aEdge);
    if (complexEdgeFlags != null && // Avoids NPE when there are no complex edges
        complexEdgeFlags[internalId] &&
        // the preceding route must be a valid route
        aPrecedingRoute.getEdgeCount() >= 1) {
      // to determine if a complex link needs to be traversed, the preceding route needs to end on the link.
      // this check is reduced to checking the last edge of the preceding route
      Map<ILcdRoute, Float> routeMap = complexEdgeRoutes.get(aEdge);
      // HashMap.get calls equals on the lookup key, so LastEdgeRoute decides the match on start
      // node and edge 0. A hit also needs the stored route's hash code to agree with
      // LastEdgeRoute.hashCode.
      LastEdgeRoute route = new LastEdgeRoute(aPrecedingRoute);
      // queries for the route cost of traversing the complex edge
      Float value = routeMap.get(route);
      // return immediately when a route is encountered
      if (value != null) {
        // A complex route cost replaces the simple cost of this edge entirely.
        return value;
      }
    }

    // simple link costs
    // are we traversing in the forward direction of the edge.
    Object startNode = getStartNode(aEdge);
    // Forward when the preceding route ends at the edge's start node; otherwise backward, also
    // when it ends at neither node.
    TLcdTraversalDirection direction = aPrecedingRoute.getEndNode().equals(startNode) ? TLcdTraversalDirection.FORWARD : TLcdTraversalDirection.BACKWARD;
    return getEdgeValue(aEdge, direction);
  }

  @Override
  public int getOrder() {
    return 0;
  }

  /**
   * Returns a new list on each call, empty when the edge has no complex routes.
   */
  @Override
  public List<ILcdRoute> getComplexEdgeSequences(ILcdGraph aGraph, Object aEdge) {
    if (complexEdgeRoutes == null) {
      return new ArrayList<>();
    }
    Map<ILcdRoute, Float> routeMap = complexEdgeRoutes.get(aEdge);
    if (routeMap != null) {
      Set<ILcdRoute> routes = routeMap.keySet();
      List<ILcdRoute> routeList = new ArrayList();
      routeList.addAll(routes);
      return routeList;
    }
    return new ArrayList<>();
  }

  @Override
  public double getEdgeValue(Object aEdge, TLcdTraversalDirection aTraversalDirection) {
    int internalId = toInternalId(aEdge);
    return aTraversalDirection == TLcdTraversalDirection.FORWARD ? positiveEdgeValues[internalId] : negativeEdgeValues[internalId];
  }

  /**
   * Values are narrowed to float. The change goes to the event dispatcher, through which listeners
   * such as the distance table reset learn of it.
   */
  @Override
  public void setEdgeValues(Object aEdge, double aPositiveValue, double aNegativeValue) {
    int internalId = toInternalId(aEdge);
    positiveEdgeValues[internalId] = (float) aPositiveValue;
    negativeEdgeValues[internalId] = (float) aNegativeValue;
    eventDispatcher.edgeChanged(aEdge, 0);
  }

  // ILcdGraph implementation

  @Override
  public boolean containsNode(Object aNode) {
    // Only Long ids whose leading bits match this graph are checked against the node count.
    if ((aNode instanceof Long) && belongsToGraph(aNode)) {
      int internalId = toInternalId(aNode);
      return belongsToGraph(aNode) && internalId >= 0 && internalId < getNodeCount();
    } else {
      return false;
    }
  }

  @Override
  public Enumeration getNodes() {
    // The count is fixed when the enumeration is created, so nodes added later are not enumerated.
    return new IndexEnumeration(getNodeCount());
  }

  @Override
  public boolean containsEdge(Object aEdge) {
    if ((aEdge instanceof Long) && belongsToGraph(aEdge)) {
      int internalId = toInternalId(aEdge);
      return belongsToGraph(aEdge) && internalId >= 0 && internalId < getEdgeCount();
    } else {
      return false;
    }
  }

  @Override
  public Enumeration getEdges() {
    return new IndexEnumeration(getEdgeCount());
  }

  @Override
  public Object getStartNode(Object aEdge) {
    return toPublicId(getStartNodeIndex(toInternalId(aEdge)));
  }

  @Override
  public Object getEndNode(Object aEdge) {
    return toPublicId(getEndNodeIndex(toInternalId(aEdge)));
  }

  /**
   * Any node other than the start node gives the start node, even one not on the edge. Long.equals
   * is used, so aNode must be a Long to match.
   */
  @Override
  public Object getOppositeNode(Object aEdge, Object aNode) {
    int internalId = toInternalId(aEdge);
    Long startNode = toPublicId(getStartNodeIndex(internalId));
    Long endNode = toPublicId(getEndNodeIndex(internalId));
    return startNode.equals(aNode) ? endNode : startNode;
  }

  @Override
  public boolean isConnected(Object aEdge, Object aNode) {
    int internalId = toInternalId(aEdge);
    return toPublicId(getEndNodeIndex(internalId)).equals(aNode) ||
           toPublicId(getStartNodeIndex(internalId)).equals(aNode);
  }

  /**
   * Yields toPublicId(0) through toPublicId(count - 1), in order.
   */
  private class IndexEnumeration implements Enumeration {
    private int index = 0;
    private int count;

    private IndexEnumeration(int aNrElements) {
      count = aNrElements;
    }

    public boolean hasMoreElements() {
      return index < count;
    }

    public Object nextElement() {
      if (!hasMoreElements()) {
        throw new NoSuchElementException();
      }
      return toPublicId(index++);
    }

  }

  /**
   * Route represents the last segment of a complex edge route
   */
  private static class LastEdgeRoute implements ILcdRoute {

    /**
     * A view read on each call: the last edge of the preceding route and the node before its end
     * node. The preceding route needs at least one edge.
     */
    private ILcdRoute precedingRoute;

    private LastEdgeRoute(ILcdRoute aPrecedingRoute) {
      precedingRoute = aPrecedingRoute;
    }

    public int getEdgeCount() {
      return 1;
    }

    public Object getEdge(int aIndex) {
      switch (aIndex) {
        case 0:
          return precedingRoute.getEdge(precedingRoute.getEdgeCount() - 1);
        default:
          throw new IndexOutOfBoundsException(aIndex + "");
      }
    }

    public int getNodeCount() {
      return 2;
    }

    public Object getNode(int aIndex) {
      switch (aIndex) {
        case 0:
          return precedingRoute.getNode(precedingRoute.getNodeCount() - 2);
        case 1:
          return precedingRoute.getEndNode();
        default:
          throw new IndexOutOfBoundsException(aIndex + "");
      }
    }

    public Object getStartNode() {
      return getNode(0);
    }

    public Object getEndNode() {
      return getNode(getNodeCount() - 1);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      } else if (o == null || !(o instanceof ILcdRoute)) {
        return false;
      } else {
        ILcdRoute route = (ILcdRoute) o;
        // Only the start node and first edge are compared, the same fields hashCode uses; end
        // nodes are ignored.
        return getStartNode().equals(route.getStartNode()) && getEdge(0).equals(route.getEdge(0));
      }
    }

    @Override
    public int hashCode() {
      int result = 17;
      result = result * 37 + getStartNode().hashCode();
      result = result * 37 + getEdge(0).hashCode();
      return result;
    }
  }
}
