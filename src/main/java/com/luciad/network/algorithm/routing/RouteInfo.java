/*
 * Represents a route as a chain linked backwards: each instance holds only its last edge and end
 * node and points to the instance for the same route one edge shorter, down to a root with zero
 * edges, no edge and the start node. Longer routes share their prefixes this way, and index
 * lookups walk back along the chain. The same objects act as heap entries ordered by estimated
 * total distance. equals and hashCode look only at the end node and the last order edges, so
 * routes with the same recent tail count as the same.
 */
package com.luciad.network.algorithm.routing;

import com.luciad.internal.network.HeapElement;
import com.luciad.network.graph.route.ILcdRoute;

/**
 * Contains the information about a route.
 */
class RouteInfo implements HeapElement, ILcdRoute {
  /**
   * Direction in which createRouteInfo reads the source route; BACKWARD builds the chain from the
   * source's later edges towards its earlier ones.
   */
  static final int FORWARD = 1;
  static final int BACKWARD = -1;

  /**
   * Which end of the source route createRouteInfo takes its edges from.
   */
  static final int START = 0;
  static final int END = 1;

  /**
   * How many trailing edges equals and hashCode compare; createRouteInfo sets it to the same
   * aEdgeCount on every link of a chain.
   */
  private int order;
  private int edgeCount;
  private Object edge;
  private Object endNode;
  /**
   * The route one edge shorter; null only on the zero-edge root, so walks back from any link must
   * stop at index 0.
   */
  private RouteInfo incidentRouteInfo;
  private double minimalTotalDistance;
  private double estimateTotalDistance;
  private int hashCode;
  private int fIndex;

  /**
   * Copies at most aEdgeCount edges of aRoute into a new chain. Example: 5 edges, nodes 0 to 5,
   * aEdgeCount 2. FORWARD with END gives edge_counter 3 and node_counter 3, so the root holds node
   * 3, followed by edges 3 and 4 ending at nodes 4 and 5. BACKWARD with START gives edge_counter 1
   * and node_counter 2, so the root holds node 2, followed by edges 1 and 0 ending at nodes 1 and
   * 0.
   */
  static RouteInfo createRouteInfo(ILcdRoute aRoute, int aEdgeCount, int aStartPosition, int aDirection) {
    int nr_edges = Math.min(aRoute.getEdgeCount(), aEdgeCount);

    int edge_counter = 0;
    int node_counter = 0;

    if (aDirection == FORWARD) {
      if (aStartPosition == START) {
        edge_counter = 0;
      }
      if (aStartPosition == END) {
        edge_counter = aRoute.getEdgeCount() - nr_edges;
      }
      node_counter = edge_counter;
    }

    if (aDirection == BACKWARD) {
      if (aStartPosition == START) {
        edge_counter = nr_edges - 1;
      }
      if (aStartPosition == END) {
        edge_counter = aRoute.getEdgeCount() - 1;
      }
      node_counter = edge_counter + 1;
    }

    RouteInfo incident_route = new RouteInfo(aEdgeCount, 0, null, aRoute.getNode(node_counter),
                                             null, 0, 0);
    RouteInfo route_info = incident_route;

    // The root already used the first node, so the first edge's end node is one step further in
    // the reading direction.
    if (aDirection == FORWARD) node_counter++;
    if (aDirection == BACKWARD) node_counter--;
    for (int i = 0; i < nr_edges; i++) {
      route_info = new RouteInfo(aEdgeCount, i + 1, aRoute.getEdge(edge_counter), aRoute.getNode(node_counter),
                                 incident_route, 0, 0);
      incident_route = route_info;

      if (aDirection == FORWARD) {
        edge_counter++;
        node_counter++;
      } else {
        edge_counter--;
        node_counter--;
      }
    }

    return route_info;
  }

  /**
   * Wraps a chain so that it reads in either direction. aEdgeCount sets where each walk starts, so
   * it is expected to match aRoute's edge count.
   */
  static ILcdRoute toExternalRoute(RouteInfo aRoute, int aEdgeCount, boolean aForward) {
    ILcdRoute external_route = new ILcdRoute() {
      RouteInfo routeInfo = aRoute;
      boolean forward = aForward;
      int edgeCount = aEdgeCount;

      public int getEdgeCount() {
        return edgeCount;
      }

      public Object getEdge(int aIndex) {
        // Reversal maps index 0 to the chain's last edge; with 3 edges, index 0 becomes 2 and
        // index 2 becomes 0.
        if (!forward) {
          aIndex = getEdgeCount() - aIndex - 1;
        }

        RouteInfo route_info = routeInfo;
        for (int i = getEdgeCount() - 1; i != aIndex; i--) {
          route_info = route_info.incidentRouteInfo;
        }
        return route_info.edge;
      }

      public int getNodeCount() {
        return getEdgeCount() + 1;
      }

      public Object getNode(int aIndex) {
        if (!forward) {
          aIndex = getNodeCount() - aIndex - 1;
        }

        RouteInfo route_info = routeInfo;
        for (int i = getNodeCount() - 1; i != aIndex; i--) {
          route_info = route_info.incidentRouteInfo;
        }
        return route_info.getEndNode();
      }

      public Object getStartNode() {
        return getNode(0);
      }

      public Object getEndNode() {
        return getNode(getNodeCount() - 1);
      }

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
    };

    return external_route;
  }

  /**
   * The hash is computed here, before either distance setter can run; it depends only on edges,
   * nodes and order, so later distance updates leave it valid.
   */
  RouteInfo(int aOrder, int aNrEdges, Object aEdge, Object aEndNode, RouteInfo aIncidentRouteInfo,
            double aMinimalTotalDistance, double aEstimateTotalDistance) {
    order = aOrder;
    edgeCount = aNrEdges;
    edge = aEdge;
    endNode = aEndNode;
    incidentRouteInfo = aIncidentRouteInfo;
    minimalTotalDistance = aMinimalTotalDistance;
    estimateTotalDistance = aEstimateTotalDistance;

    computeHashCode();
  }

  RouteInfo getIncidentRouteInfo() {
    return incidentRouteInfo;
  }

  void setMinimalTotalDistance(double aMinimalTotalDistance) {
    minimalTotalDistance = aMinimalTotalDistance;
  }

  double getMinimalTotalDistance() {
    return minimalTotalDistance;
  }

  void setEstimateTotalDistance(double aEstimateTotalDistance) {
    estimateTotalDistance = aEstimateTotalDistance;
  }

  double getEstimateTotalDistance() {
    return estimateTotalDistance;
  }

  public int getEdgeCount() {
    return edgeCount;
  }

  /**
   * Walks back one link per step from the last edge, so the cost grows with how far aIndex lies
   * from the end; an index outside 0 to edgeCount-1 walks off the root.
   */
  public Object getEdge(int aIndex) {
    RouteInfo route_info = this;
    for (int i = getEdgeCount() - 1; i != aIndex; i--) {
      route_info = route_info.incidentRouteInfo;
    }
    return route_info.edge;
  }

  public int getNodeCount() {
    return getEdgeCount() + 1;
  }

  /**
   * Node i is the end node of the link with i edges, so node 0 is the root's start node.
   */
  public Object getNode(int aIndex) {
    RouteInfo route_info = this;
    for (int i = getNodeCount() - 1; i != aIndex; i--) {
      route_info = route_info.incidentRouteInfo;
    }
    return route_info.endNode;
  }

  public Object getStartNode() {
    return getNode(0);
  }

  public Object getEndNode() {
    return getNode(getNodeCount() - 1);
  }

  public boolean equals(Object aObject) {
    return equals(aObject, order);
  }

  /**
   * Matches when the end nodes are equal and the last aOrder edges are equal. Routes of different
   * length pass only if both have at least aOrder edges; a shorter route must have exactly the
   * same edge count.
   */
  boolean equals(Object aObject, int aOrder) {
    if (!(aObject instanceof RouteInfo)) {
      return false;
    }

    RouteInfo other_route = (RouteInfo) aObject;

    if (!getEndNode().equals(other_route.getEndNode())) {
      return false;
    }

    // Example with aOrder 2: routes with 3 and 4 edges may match on their last two edges, but
    // routes with 1 and 3 edges never do.
    if (getEdgeCount() != other_route.getEdgeCount() &&
        (getEdgeCount() < aOrder || other_route.getEdgeCount() < aOrder)) {
      return false;
    }

    int this_edge_counter = getEdgeCount() - 1;
    int other_edge_counter = other_route.getEdgeCount() - 1;

    for (int i = 0; i < aOrder && i < getEdgeCount(); i++) {
      if (!getEdge(this_edge_counter - i).equals(other_route.getEdge(other_edge_counter - i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Hashes the node where the significant tail begins, then each edge in the tail. With order 2
   * and 5 edges, that is node 3, then edges 3 and 4.
   */
  private void computeHashCode() {
    int significantNrEdges = Math.min(getEdgeCount(), order);
    int hash_code = 17;

    hash_code = 37 * hash_code + getNode(getEdgeCount() - significantNrEdges).hashCode();
    for (int i = 0; i < significantNrEdges; i++) {
      hash_code = 37 * hash_code + getEdge(getEdgeCount() - significantNrEdges + i).hashCode();
    }

    hashCode = hash_code;
  }

  public int hashCode() {
    return hashCode;
  }

  /**
   * Returns whatever setIndex last stored; nothing else in this class reads or changes the value.
   */
  public int getIndex() {
    return fIndex;
  }

  public void setIndex(int aIndex) {
    fIndex = aIndex;
  }

  /**
   * Orders by estimated total distance alone, so routes with equal estimates compare as 0 even
   * when equals is false.
   */
  public int compareTo(Object o) {
    RouteInfo other_object = (RouteInfo) o;

    double this_distance = getEstimateTotalDistance();
    double other_distance = other_object.getEstimateTotalDistance();

    if (this_distance < other_distance) {
      return -1;
    }
    if (this_distance > other_distance) {
      return 1;
    }
    return 0;
  }

  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append("[");
    for (int i = 0; i < getEdgeCount(); i++) {
      s.append(getEdge(i));
      s.append(" ");
    }
    // Shows the estimate so heap order can be checked while debugging.
    s.append("(" + estimateTotalDistance + ")]");

    return s.toString();
  }
}
