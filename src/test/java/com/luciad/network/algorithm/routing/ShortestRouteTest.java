/*
 * Exercises shortest-route search, tracing and route utilities on a five-node directed test graph,
 * A to E, that each test instance builds for itself. Edge costs in COSTS are finite only for
 * forward travel. A turn function adds 5 when a route passes from bd through D onto de, and comp
 * adds the two together. Helpers build routes from a start node plus edges, render them as text,
 * and run the search or tracing algorithm. Each test then compares the rendered routes and summed
 * values with costs worked out by hand.
 */
package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ALcdNodeDistanceFunction;
import com.luciad.network.function.ALcdSimpleEdgeValueFunction;
import com.luciad.network.function.ALcdTurnValueFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.function.TLcdCompositeEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.network.graph.route.TLcdRoute;
import com.luciad.network.graph.route.TLcdRouteUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ShortestRouteTest {

  /**
   * Cost per edge name. The cheapest plain path from A to E is ab bd de at 3, while ac cd de costs
   * 4.
   */
  private static final Map<String, Double> COSTS = Map.of("ab", 1.0, "ac", 2.0, "bd", 1.0, "cd", 1.0, "de", 1.0);

  private final TLcdGraph<String, String> g = new TLcdGraph<>();

  /**
   * Returns the COSTS entry for forward travel and positive infinity otherwise, so every edge is
   * one-way from the node of its first letter to the node of its second.
   */
  private final ALcdSimpleEdgeValueFunction<String, String> simple = new ALcdSimpleEdgeValueFunction<>() {
    public double computeEdgeValue(ILcdGraph<String, String> aGraph, String aEdge, TLcdTraversalDirection aDirection) {
      return aDirection == TLcdTraversalDirection.FORWARD ? COSTS.get(aEdge) : Double.POSITIVE_INFINITY;
    }
  };

  /**
   * Penalises one turn only: arriving at D over bd and leaving over de costs 5, and any other pair
   * costs 0.
   */
  private final ALcdTurnValueFunction<String, String> turn = new ALcdTurnValueFunction<>() {
    public double computeTurnValue(ILcdGraph<String, String> aGraph, String aPrecedingEdge, String aNode, String aEdge,
                                   TLcdTraversalDirection aDirection) {
      // Searching backward, the route's last edge is the one travelled after aEdge.
      boolean forward = aDirection == TLcdTraversalDirection.FORWARD;
      String from = forward ? aPrecedingEdge : aEdge;
      String to = forward ? aEdge : aPrecedingEdge;
      return from.equals("bd") && aNode.equals("D") && to.equals("de") ? 5 : 0;
    }
  };

  /**
   * Sums edge cost and turn penalty, so ab bd de totals 3 + 5 = 8 and loses to ac cd de at 4. The
   * raw array constructor is why the unchecked warning is suppressed.
   */
  @SuppressWarnings("unchecked")
  private final ILcdEdgeValueFunction<String, String> comp =
      new TLcdCompositeEdgeValueFunction(new ILcdEdgeValueFunction[]{simple, turn});

  ShortestRouteTest() {
    for (String node : List.of("A", "B", "C", "D", "E")) {
      // Mode 2 adds without firing a change event, as the graph event tests show.
      g.addNode(node, 2);
    }
    for (String edge : List.of("ab", "ac", "bd", "cd", "de")) {
      // Each edge name spells its nodes: "ab" runs from A to B, which is the forward direction the
      // cost functions price.
      g.addEdge(edge, edge.substring(0, 1).toUpperCase(), edge.substring(1).toUpperCase(), 2);
    }
  }

  /**
   * Appends edges in order; each edge must touch the current end node, otherwise addEdgeAtEnd
   * throws.
   */
  private TLcdRoute<String, String> route(String aStart, String... aEdges) {
    TLcdRoute<String, String> route = new TLcdRoute<>(g, aStart);
    for (String edge : aEdges) {
      route.addEdgeAtEnd(edge);
    }
    return route;
  }

  /**
   * Alternates nodes and edges, e.g. "A ab B bd D"; a route without edges renders as its single
   * node.
   */
  private static String describe(ILcdRoute<String, String> aRoute) {
    StringBuilder sb = new StringBuilder(String.valueOf(aRoute.getNode(0)));
    for (int i = 0; i < aRoute.getEdgeCount(); i++) {
      sb.append(' ').append(aRoute.getEdge(i)).append(' ').append(aRoute.getNode(i + 1));
    }
    return sb.toString();
  }

  /**
   * Edges only, space separated; a bare node gives an empty string.
   */
  private static String edges(ILcdRoute<String, String> aRoute) {
    List<String> edges = new ArrayList<>();
    for (int i = 0; i < aRoute.getEdgeCount(); i++) {
      edges.add(aRoute.getEdge(i));
    }
    return String.join(" ", edges);
  }

  private ILcdRoute<String, String> shortest(ILcdRoute<String, String> aFrom, ILcdRoute<String, String> aTo,
                                             ILcdEdgeValueFunction<String, String> aFunction) {
    // No node distance heuristic is passed. aFrom and aTo may carry edges, acting as a preceding
    // and a succeeding route.
    return new TLcdShortestRouteAlgorithm().getShortestRoute(g, aFrom, aTo, aFunction, null);
  }

  @Test
  void shortestRoute() {
    ILcdRoute<String, String> r = shortest(route("A"), route("E"), simple);
    assertEquals("A ab B bd D de E", describe(r));
    assertEquals(3, TLcdRouteUtil.computeValue(r, g, null, simple));

    // With the turn penalty the upper path costs 8, so the search switches to ac cd de at 2 + 1 +
    // 1 = 4.
    r = shortest(route("A"), route("E"), comp);
    assertEquals("A ac C cd D de E", describe(r));
    assertEquals(4, TLcdRouteUtil.computeValue(r, g, null, comp));

    // Each estimate is at most the true comp cost to E (A needs 4, C needs 2), so the guided
    // search still finds the 4-cost route.
    Map<String, Double> estimate = Map.of("A", 2.0, "B", 1.0, "C", 1.0, "D", 1.0, "E", 0.0);
    ALcdNodeDistanceFunction<String, String> heuristic = new ALcdNodeDistanceFunction<>() {
      public double computeDistance(ILcdGraph<String, String> aGraph, String aStart, String aEnd, TLcdTraversalDirection aDirection) {
        return estimate.get(aStart);
      }
    };
    r = new TLcdShortestRouteAlgorithm().getShortestRoute(g, route("A"), route("E"), comp, heuristic);
    assertEquals("A ac C cd D de E", describe(r));

    // Reaching A from E needs edges backwards, which simple prices as infinite, so null comes
    // back.
    assertNull(shortest(route("E"), route("A"), simple));
  }

  @Test
  void precedingAndSucceedingRoutes() {
    // The preceding route already ends at D, so the result starts there; its cost is de 1 plus the
    // bd-to-de turn 5 = 6.
    ILcdRoute<String, String> r = shortest(route("A", "ab", "bd"), route("E"), comp);
    assertEquals("D de E", describe(r));
    assertEquals(6, TLcdRouteUtil.computeValue(r, g, route("A", "ab", "bd"), comp));

    // The succeeding route leaves D over de, so arriving over bd would cost 1 + 1 + 5 = 7 against
    // 3 for ac cd.
    r = shortest(route("A"), route("D", "de"), comp);
    assertEquals("A ac C cd D", describe(r));
  }

  private List<String> trace(boolean aForward, ILcdRoute<String, String> aRoute,
                             ILcdEdgeValueFunction<String, String> aFunction, double aMax) {
    List<String> reported = new ArrayList<>();
    ILcdTracingResultHandler<String, String> handler =
        (aNode, aPart, aDistance) -> reported.add(aNode + " " + aDistance + " [" + edges(aPart) + "]");
    if (aForward) {
      // getSuccessors reports outward from the route's end; getPredecessors reports toward its
      // start; aMax caps the reported distance.
      new TLcdTracingAlgorithm().getSuccessors(g, aRoute, aFunction, handler, aMax);
    } else {
      new TLcdTracingAlgorithm().getPredecessors(g, aRoute, aFunction, handler, aMax);
    }
    return reported;
  }

  @Test
  void tracing() {
    double inf = Double.POSITIVE_INFINITY;
    List<String> all = trace(true, route("A"), simple, inf);
    // C via ac and D via ab bd both lie at 2, so their relative order is not fixed.
    assertEquals(List.of("A 0.0 []", "B 1.0 [ab]"), all.subList(0, 2));
    assertTrue(all.subList(2, 4).containsAll(List.of("C 2.0 [ac]", "D 2.0 [ab bd]")));
    assertEquals("E 3.0 [ab bd de]", all.get(4));
    assertEquals(5, all.size());
    // E at 3 exceeds the maximum of 2; C and D at exactly 2 are still reported.
    assertEquals(4, trace(true, route("A"), simple, 2).size());

    // After A ab bd, only de leaves D, costing 1 plus the 5 turn penalty.
    assertEquals(List.of("D 0.0 []", "E 6.0 [de]"), trace(true, route("A", "ab", "bd"), comp, inf));
  }

  @Test
  void backwardTracing() {
    double inf = Double.POSITIVE_INFINITY;
    List<String> all = trace(false, route("E"), simple, inf);
    assertEquals(List.of("E 0.0 []", "D 1.0 [de]"), all.subList(0, 2));
    assertTrue(all.subList(2, 4).containsAll(List.of("B 2.0 [bd de]", "C 2.0 [cd de]")));
    assertEquals("A 3.0 [ab bd de]", all.get(4));

    // Anything reaching D continues over de, so bd picks up the penalty (1 + 5 = 6) and B comes
    // after A at 3 via ac cd.
    assertEquals(List.of("D 0.0 []", "C 1.0 [cd]", "A 3.0 [ac cd]", "B 6.0 [bd]"),
                 trace(false, route("D", "de"), comp, inf));
  }

  @Test
  void routes() {
    // Prepending bd and then ab to D gives A ab B bd D; appending de reaches E.
    TLcdRoute<String, String> r = route("D");
    r.addEdgeAtStart("bd");
    r.addEdgeAtStart("ab");
    r.addEdgeAtEnd("de");
    assertEquals("A ab B bd D de E", describe(r));
    assertEquals(route("A", "ab", "bd", "de"), r);
    assertEquals(route("A", "ab", "bd", "de").hashCode(), r.hashCode());
    // cd does not touch A, the route's end, so appending it is rejected.
    assertThrows(IllegalArgumentException.class, () -> route("A").addEdgeAtEnd("cd"));

    // 3 for the edges plus 5 for the bd-to-de turn.
    assertEquals(8, TLcdRouteUtil.computeValue(route("A", "ab", "bd", "de"), g, null, comp));
    assertTrue(TLcdRouteUtil.isFullyContainedInGraph(route("A", "ab"), g));
    TLcdGraph<String, String> other = new TLcdGraph<>();
    other.addNode("B", 2);
    // other holds B but neither A nor ab, so the route is partly but not fully contained.
    assertTrue(TLcdRouteUtil.isPartlyContainedInGraph(route("A", "ab"), other));
    assertFalse(TLcdRouteUtil.isFullyContainedInGraph(route("A", "ab"), other));
  }

  @Test
  void edgeValueFunctions() {
    assertEquals(1, comp.getOrder());
    // Taking ab again right after a route ending with ab yields infinity; from a bare route at A
    // the plain cost 1 comes back.
    assertEquals(Double.POSITIVE_INFINITY, simple.computeEdgeValue(g, route("A", "ab"), "ab", TLcdTraversalDirection.FORWARD));
    assertEquals(1, simple.computeEdgeValue(g, route("A"), "ab", TLcdTraversalDirection.FORWARD));
  }
}
