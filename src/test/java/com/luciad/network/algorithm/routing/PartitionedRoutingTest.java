/*
 * Tests shortest routes over partitioned graphs whose partitions, boundary edges and costs are
 * built from short "x-y cost" strings. The preprocessor's per-partition distance tables are
 * checked first. The partitioned algorithm built on those tables must then find each route's nodes
 * and cost, and match the cost that the plain shortest route algorithm finds on the same graph.
 * All costs live in one map that every graph built here writes to and f reads.
 */
package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ALcdSimpleEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.partition.TLcdPartitionedGraph;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.network.graph.route.TLcdRoute;
import com.luciad.network.graph.route.TLcdRouteUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PartitionedRoutingTest {

  private final Map<String, Double> costs = new HashMap<>();
  /**
   * Unboxes the stored cost, so every edge a test routes over must first be registered by part or
   * partitioned.
   */
  private final ALcdSimpleEdgeValueFunction<String, String> f = new ALcdSimpleEdgeValueFunction<>() {
    public double computeEdgeValue(ILcdGraph<String, String> aGraph, String aEdge, TLcdTraversalDirection aDirection) {
      return costs.get(aEdge);
    }
  };

  /** A graph of the given edges "x-y cost", named after their end nodes. */
  private TLcdGraph<String, String> part(String... aEdges) {
    TLcdGraph<String, String> g = new TLcdGraph<>();
    for (String edge : aEdges) {
      // "a1-a2 1" splits on '-' or space into a1, a2 and 1, while a lone "c1" adds just that node
      // and no edge.
      String[] s = edge.split("[- ]");
      for (int i = 0; i < Math.min(2, s.length); i++) {
        if (!g.containsNode(s[i])) {
          g.addNode(s[i], 2);
        }
      }
      if (s.length > 2) {
        g.addEdge(s[0] + "-" + s[1], s[0], s[1], 2);
        costs.put(s[0] + "-" + s[1], Double.valueOf(s[2]));
      }
    }
    return g;
  }

  private TLcdPartitionedGraph<String, String> partitioned(List<ILcdGraph<String, String>> aParts, String... aBoundaryEdges) {
    TLcdPartitionedGraph<String, String> g = new TLcdPartitionedGraph<>();
    aParts.forEach(p -> g.addPartition(p, 2, 2));
    for (String edge : aBoundaryEdges) {
      String[] s = edge.split("[- ]");
      // Boundary edges join nodes of different partitions and register their cost in the same map.
      g.addBoundaryEdge(s[0] + "-" + s[1], s[0], s[1], 2, 2);
      costs.put(s[0] + "-" + s[1], Double.valueOf(s[2]));
    }
    return g;
  }

  private final TLcdGraph<String, String> a = part("a1-a2 1", "a2-a3 10");
  private final TLcdGraph<String, String> b = part("b1-b2 1", "b2-b3 1", "b1-b3 5");
  private final TLcdGraph<String, String> c = part("c1-c2 1");
  /**
   * Field initializers run top to bottom, so costs, f and the parts a, b and c all exist before g1
   * is built.
   */
  private final TLcdPartitionedGraph<String, String> g1 =
      partitioned(List.of(a, b, c), "a2-b1 1", "b3-a3 1", "a3-c1 2", "a1-c2 30");

  private static List<String> nodes(ILcdRoute<String, String> aRoute) {
    List<String> nodes = new ArrayList<>();
    for (int i = 0; i < aRoute.getNodeCount(); i++) {
      nodes.add(aRoute.getNode(i));
    }
    return nodes;
  }

  private void assertRoute(ILcdShortestRouteAlgorithm aAlgorithm, ILcdGraph<String, String> aGraph,
                           String aFrom, String aTo, double aCost, String aNodes) {
    ILcdRoute<String, String> r = aAlgorithm.getShortestRoute(aGraph, new TLcdRoute<>(aGraph, aFrom), new TLcdRoute<>(aGraph, aTo), f, null);
    ILcdRoute<String, String> plain = new TLcdShortestRouteAlgorithm().getShortestRoute(aGraph, new TLcdRoute<>(aGraph, aFrom), new TLcdRoute<>(aGraph, aTo), f, null);
    assertEquals(aNodes, String.join(" ", nodes(r)));
    assertEquals(aCost, TLcdRouteUtil.computeValue(r, aGraph, null, f), 1e-9);
    // Cross-checks the cost against the plain algorithm on the same graph.
    assertEquals(TLcdRouteUtil.computeValue(plain, aGraph, null, f), TLcdRouteUtil.computeValue(r, aGraph, null, f), 1e-9);
  }

  @Test
  void preprocessTables() {
    ILcdShortestRouteDistanceTableProvider provider = new TLcdPartitionedShortestRoutePreprocessor().preprocess(g1, f, null);
    ILcdShortestRouteDistanceTable<String> ta = provider.getDistanceTable(a);
    assertEquals(1, ta.getDistance("a1", "a2"));
    // 11 = 10 + 1 inside a alone, not the cheaper 5 through b, so tables use only the partition's
    // own edges; going from a3 to a1 also shows that edges are usable backwards.
    assertEquals(11, ta.getDistance("a3", "a1"));
    assertEquals(10, ta.getDistance("a2", "a3"));
    assertEquals(0, ta.getDistance("a2", "a2"));
    // b3 to b1 goes through b2 for 1 + 1 = 2 instead of taking the direct edge at 5.
    assertEquals(2, provider.getDistanceTable(b).getDistance("b3", "b1"));
    assertEquals(1, provider.getDistanceTable(c).getDistance("c1", "c2"));

    TLcdShortestRouteDistanceTableProvider<String, String> filled = new TLcdShortestRouteDistanceTableProvider<>();
    TLcdShortestRouteDistanceTable<String> kept = new TLcdShortestRouteDistanceTable<>();
    filled.setDistanceTable(b, kept);
    new TLcdPartitionedShortestRoutePreprocessor().preprocess(g1, f, null, filled);
    // A table already in the provider is kept as the same object, while missing ones such as a's
    // are filled.
    assertSame(kept, filled.getDistanceTable(b));
    assertEquals(11, filled.getDistanceTable(a).getDistance("a1", "a3"));
  }

  @Test
  void routeOnPartitionedGraph() {
    TLcdPartitionedShortestRouteAlgorithm algorithm =
        new TLcdPartitionedShortestRouteAlgorithm(new TLcdPartitionedShortestRoutePreprocessor().preprocess(g1, f, null));
    // 1 + 1 + 1 + 1 + 1 + 2 + 1 = 8 through b beats both the boundary edge a1-c2 at 30 and the
    // path a1 a2 a3 c1 c2 at 14.
    assertRoute(algorithm, g1, "a1", "c2", 8, "a1 a2 b1 b2 b3 a3 c1 c2");
    assertRoute(algorithm, g1, "c2", "a1", 8, "c2 c1 a3 b3 b2 b1 a2 a1");
    assertRoute(algorithm, g1, "b2", "c2", 5, "b2 b3 a3 c1 c2");
    assertRoute(algorithm, g1, "c1", "b2", 4, "c1 a3 b3 b2");
    // The same start and end give a one-node route of cost 0.
    assertRoute(algorithm, g1, "a2", "a2", 0, "a2");
    // An algorithm built without a provider is expected to refuse to route.
    assertThrows(IllegalStateException.class, () -> new TLcdPartitionedShortestRouteAlgorithm()
        .getShortestRoute(g1, new TLcdRoute<>(g1, "a1"), new TLcdRoute<>(g1, "c2"), f, null));
  }

  @Test
  void nestedPartitions() {
    TLcdGraph<String, String> q1 = part("q1-q2 1");
    TLcdGraph<String, String> q2 = part("q3-q4 1");
    TLcdPartitionedGraph<String, String> p = partitioned(List.of(q1, q2), "q2-q3 1", "q1-q4 10");
    // p nests a partitioned graph inside g2, and part("c1") gives a partition that holds only node
    // c1.
    TLcdPartitionedGraph<String, String> g2 = partitioned(List.of(part("a1-a2 1"), p, part("c1")), "a2-q1 1", "q4-c1 1");

    ILcdShortestRouteDistanceTableProvider provider = new TLcdPartitionedShortestRoutePreprocessor().preprocess(g2, f, null);
    // 3 = 1 + 1 + 1 through q2 and q3, using p's inner boundary edge q2-q3, beats the direct q1-q4
    // at 10.
    assertEquals(3, provider.getDistanceTable(p).getDistance("q1", "q4"));
    assertEquals(1, provider.getDistanceTable(q1).getDistance("q1", "q2"));
    assertEquals(1, provider.getDistanceTable(q2).getDistance("q4", "q3"));

    TLcdPartitionedShortestRouteAlgorithm algorithm = new TLcdPartitionedShortestRouteAlgorithm(provider);
    // Six steps of cost 1 each, crossing into and out of the nested graph.
    assertRoute(algorithm, g2, "a1", "c1", 6, "a1 a2 q1 q2 q3 q4 c1");
    assertRoute(algorithm, g2, "a1", "q3", 4, "a1 a2 q1 q2 q3");
    assertRoute(algorithm, g2, "c1", "a1", 6, "c1 q4 q3 q2 q1 a2 a1");
  }

  @Test
  void distanceTableAndProvider() {
    TLcdShortestRouteDistanceTable<String> t = new TLcdShortestRouteDistanceTable<>();
    t.addNode("x");
    t.addNode("y");
    t.setDistance("x", "y", 25);
    // Distances are directed, so x to y and y to x are stored separately.
    t.setDistance("y", "x", 50);
    assertEquals(25, t.getDistance("x", "y"));
    assertEquals(50, t.getDistance("y", "x"));
    assertThrows(IllegalArgumentException.class, () -> t.addNode("x"));
    // Both ends must have been added first, and z never was.
    assertThrows(IllegalArgumentException.class, () -> t.setDistance("x", "z", 1));

    TLcdShortestRouteDistanceTableProvider<String, String> provider = new TLcdShortestRouteDistanceTableProvider<>();
    provider.setDistanceTable(b, t);
    assertSame(t, provider.getDistanceTable(b));
    assertSame(b, provider.getGraph(t));
    // A graph with no registered table gives null.
    assertNull(provider.getDistanceTable(a));
  }
}
