/*
 * Exports a small partitioned graph to numeric graph files, decodes it as a TLcdNumericGraph with
 * Long ids, and checks topology, edge values, routing and edits saved back to disk. setUp puts A,
 * B and C in one partition and D and E in another, joined by boundary edges x1 (C to D) and x2 (A
 * to E). values holds each edge's forward and backward cost, and scaled multiplies them. The
 * mapping handler records the id each graph, node and edge received, so tests can turn names into
 * ids before querying and turn edge ids back into names when printing routes.
 */
package com.luciad.network.graph.numeric;

import com.luciad.network.algorithm.routing.TLcdPartitionedShortestRouteAlgorithm;
import com.luciad.network.algorithm.routing.TLcdShortestRouteAlgorithm;
import com.luciad.network.function.ALcdSimpleEdgeValueFunction;
import com.luciad.network.function.ILcdComplexEdgeValueFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.TLcdPartitionedGraph;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.network.graph.route.TLcdRoute;
import com.luciad.network.graph.route.TLcdRouteUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class NumericGraphFilesTest {

  @TempDir
  Path dir;

  /**
   * Forward and backward cost per edge name, read by scaled during export, so changes must come
   * before the export.
   */
  private final Map<String, double[]> values = new HashMap<>();
  private final TLcdPartitionedGraph<String, String> g = new TLcdPartitionedGraph<>();
  private final TLcdGraph<String, String> p1 = new TLcdGraph<>();
  private final TLcdGraph<String, String> p2 = new TLcdGraph<>();
  /**
   * Handler ids keyed by graph object or by node or edge name.
   */
  private final Map<Object, Long> ids = new HashMap<>();
  private final Map<Long, String> names = new HashMap<>();
  /**
   * Kind of each handler call, counted by the export test.
   */
  private final List<String> calls = new ArrayList<>();
  private String ng;
  private String ngv;

  private final ILcdNumericGraphMappingHandler<String, String> handler = new ILcdNumericGraphMappingHandler<>() {
    public void mapGraph(ILcdGraph<String, String> aGraph, long aGraphId) {
      calls.add("graph");
      ids.put(aGraph, aGraphId);
    }

    public void mapNode(String aNode, long aNodeId) {
      map("node", aNode, aNodeId);
    }

    public void mapEdge(String aEdge, long aEdgeId) {
      map("edge", aEdge, aEdgeId);
    }

    public void mapBoundaryEdge(String aEdge, long aEdgeId) {
      map("boundary", aEdge, aEdgeId);
    }

    private void map(String aKind, String aName, long aId) {
      calls.add(aKind);
      ids.put(aName, aId);
      // Node ids stay out of names because node and edge ids are separate spaces and may coincide.
      if (!aKind.equals("node")) {
        names.put(aId, aName);
      }
    }
  };

  private ILcdEdgeValueFunction<String, String> scaled(double aFactor) {
    return new ALcdSimpleEdgeValueFunction<>() {
      public double computeEdgeValue(ILcdGraph<String, String> aGraph, String aEdge, TLcdTraversalDirection aDirection) {
        // Index 0 holds the forward value and index 1 the backward one; the factor lets a second
        // value set double every cost.
        return aFactor * values.get(aEdge)[aDirection == TLcdTraversalDirection.FORWARD ? 0 : 1];
      }
    };
  }

  private void edge(TLcdGraph<String, String> aGraph, String aEdge, String aStart, String aEnd, double aForward, double aBackward) {
    aGraph.addEdge(aEdge, aStart, aEnd, 2);
    values.put(aEdge, new double[]{aForward, aBackward});
  }

  @BeforeEach
  void setUp() {
    for (String node : List.of("A", "B", "C")) {
      p1.addNode(node, 2);
    }
    p2.addNode("D", 2);
    p2.addNode("E", 2);
    // a1 costs 1 both ways, a2 costs 2 forward and 5 back, and b1 costs 4 both ways.
    edge(p1, "a1", "A", "B", 1, 1);
    edge(p1, "a2", "B", "C", 2, 5);
    edge(p2, "b1", "D", "E", 4, 4);
    g.addPartition(p1, 2, 2);
    g.addPartition(p2, 2, 2);
    g.addBoundaryEdge("x1", "C", "D", 2, 2);
    g.addBoundaryEdge("x2", "A", "E", 2, 2);
    // With x1 at 3 and x2 at 20, A to E is cheaper through C and D (1 + 2 + 3 + 4 = 10) than over
    // x2.
    values.put("x1", new double[]{3, 3});
    values.put("x2", new double[]{20, 20});
    ng = dir.resolve("roads.ng").toString();
    ngv = dir.resolve("roads.ngv").toString();
  }

  private TLcdNumericGraph export(ILcdEdgeValueFunction<String, String> aFunction) throws IOException {
    new TLcdNumericGraphEncoder().exportGraph(g, aFunction, handler, ng, ngv);
    return new TLcdNumericGraphDecoder().decodeGraph(ng, ngv);
  }

  private Long id(String aName) {
    return ids.get(aName);
  }

  private static double value(TLcdNumericGraph aGraph, ILcdRoute<Long, Long> aRoute, Long aEdge) {
    // Prices aEdge as the step after aRoute. The literal direction is FORWARD, so the node the
    // route ends at picks the stored value: a2 from B gives 2, from C gives 5.
    return aGraph.getEdgeValueFunction().computeEdgeValue(aGraph, aRoute, aEdge, TLcdTraversalDirection.FORWARD);
  }

  private static double value(TLcdNumericGraph aGraph, Long aFrom, Long aEdge) {
    return value(aGraph, new TLcdRoute<>(aGraph, aFrom), aEdge);
  }

  /**
   * Uses the partitioned algorithm with the decoded graph's distance tables, between bare routes
   * at the two named nodes.
   */
  private ILcdRoute<Long, Long> route(TLcdNumericGraph aGraph, String aFrom, String aTo) {
    return new TLcdPartitionedShortestRouteAlgorithm(aGraph.getShortestRouteDistanceTableProvider())
        .getShortestRoute(aGraph, new TLcdRoute<>(aGraph, id(aFrom)), new TLcdRoute<>(aGraph, id(aTo)), aGraph.getEdgeValueFunction(), null);
  }

  private String edges(ILcdRoute<Long, Long> aRoute) {
    List<String> edges = new ArrayList<>();
    for (int i = 0; i < aRoute.getEdgeCount(); i++) {
      // Ids that neither the handler reported nor a test named show as "?".
      edges.add(names.getOrDefault(aRoute.getEdge(i), "?"));
    }
    return String.join(" ", edges);
  }

  private static double cost(TLcdNumericGraph aGraph, ILcdRoute<Long, Long> aRoute) {
    return TLcdRouteUtil.computeValue(aRoute, aGraph, null, aGraph.getEdgeValueFunction());
  }

  private static int count(java.util.Enumeration<?> aEnumeration) {
    return Collections.list(aEnumeration).size();
  }

  @Test
  void exportWritesFilesAndReportsIds() throws IOException {
    new TLcdNumericGraphEncoder().exportGraph(g, scaled(1), handler, ng, ngv);
    // A third file with the .ngd extension appears beside the two named ones.
    for (String name : List.of("roads.ng", "roads.ngv", "roads.ngd")) {
      assertTrue(new File(dir.toFile(), name).exists(), name);
    }
    // The partitioned graph, both partitions and the boundary graph, as the last check confirms.
    assertEquals(4, Collections.frequency(calls, "graph"));
    assertEquals(5, Collections.frequency(calls, "node"));
    assertEquals(3, Collections.frequency(calls, "edge"));
    assertEquals(2, Collections.frequency(calls, "boundary"));
    // node ids and edge ids are separate name spaces
    assertEquals(5, names.size());
    assertEquals(5, ids.entrySet().stream().filter(entry -> List.of("A", "B", "C", "D", "E").contains(entry.getKey()))
        .map(Map.Entry::getValue).distinct().count());
    assertTrue(ids.containsKey(g) && ids.containsKey(p1) && ids.containsKey(p2) && ids.containsKey(g.getBoundaryGraph()));
  }

  /** A function of the given order that is not complex. */
  private static ILcdEdgeValueFunction<String, String> ofOrder(int aOrder) {
    // Returns 1 for every edge but is not an ILcdComplexEdgeValueFunction.
    return new ILcdEdgeValueFunction<>() {
      public int getOrder() {
        return aOrder;
      }

      public double computeEdgeValue(ILcdGraph<String, String> aGraph, ILcdRoute<String, String> aRoute, String aEdge, TLcdTraversalDirection aDirection) {
        return 1;
      }
    };
  }

  @Test
  void exportRejectsBadArguments() {
    String other = dir.resolve("x.ng").toString();
    TLcdNumericGraphEncoder encoder = new TLcdNumericGraphEncoder();
    // A topology path without the .ng extension is rejected, as are order 2 and a non-complex
    // order-1 function.
    assertThrows(IllegalArgumentException.class, () -> encoder.exportGraph(g, scaled(1), handler, dir.resolve("roads.txt").toString(), ngv));
    assertThrows(IllegalArgumentException.class, () -> encoder.exportGraph(g, ofOrder(2), handler, other, ngv));
    assertThrows(IllegalArgumentException.class, () -> encoder.exportGraph(g, ofOrder(1), handler, other, ngv));
    // Rejected exports leave the directory empty.
    assertEquals(0, dir.toFile().list().length);
  }

  @Test
  void decodeTopologyAndValues() throws IOException {
    new TLcdNumericGraphEncoder().exportGraph(g, scaled(1), handler, ng, ngv);
    // Topology alone has 3 partition edges plus 2 boundary edges and no edge value function.
    TLcdNumericGraph topology = new TLcdNumericGraphDecoder().decodeGraph(ng);
    assertEquals(5, count(topology.getNodes()));
    assertEquals(5, count(topology.getEdges()));
    assertNull(topology.getEdgeValueFunction());

    TLcdNumericGraph d = new TLcdNumericGraphDecoder().decodeGraph(ng, ngv);
    // a2 runs from B to C, so starting at B reads the forward 2 and starting at C reads the
    // backward 5.
    assertEquals(2, value(d, id("B"), id("a2")));
    assertEquals(5, value(d, id("C"), id("a2")));
    assertEquals(20, value(d, id("A"), id("x2")));
    assertEquals(20, value(d, id("E"), id("x2")));
    ILcdGraph<Long, Long> q1 = ((ILcdPartitionedGraph<Long, Long>) d).getPartitionForNode(id("A"));
    // Partition table: A to C over a1 a2 is 1 + 2 = 3; the way back is 5 + 1 = 6.
    assertEquals(3, d.getShortestRouteDistanceTableProvider().getDistanceTable(q1).getDistance(id("A"), id("C")));
    assertEquals(6, d.getShortestRouteDistanceTableProvider().getDistanceTable(q1).getDistance(id("C"), id("A")));
    ILcdGraph<Long, Long> q2 = ((ILcdPartitionedGraph<Long, Long>) d).getPartitionForNode(id("D"));
    // E to D is b1 travelled backward, 4.
    assertEquals(4, d.getShortestRouteDistanceTableProvider().getDistanceTable(q2).getDistance(id("E"), id("D")));
  }

  @Test
  void topologyOnlyExportEditAndSave() throws IOException {
    new TLcdNumericGraphEncoder().exportGraph(g, scaled(1), handler, ng, null);
    // A null value path writes only the topology file; no .ngd file appears either.
    assertEquals(List.of("roads.ng"), List.of(dir.toFile().list()));
    TLcdNumericGraph d = new TLcdNumericGraphDecoder().decodeGraph(ng);
    Long n = d.createAndAddNode(1);
    d.createAndAddEdge(n, id("A"), 1);
    // saveGraph takes no path, yet a fresh decode of ng sees 6 nodes and 6 edges, so it writes
    // back to the decoded file.
    new TLcdNumericGraphEncoder().saveGraph(d);
    TLcdNumericGraph saved = new TLcdNumericGraphDecoder().decodeGraph(ng);
    assertEquals(6, count(saved.getNodes()));
    assertEquals(6, count(saved.getEdges()));
  }

  @Test
  void compactEncoding() throws IOException {
    // A large fractional value and an infinite backward cost probe the COMPACT encoding.
    values.put("a2", new double[]{40000.7, 5});
    values.put("b1", new double[]{5, Double.POSITIVE_INFINITY});
    TLcdNumericGraphEncoder encoder = new TLcdNumericGraphEncoder();
    encoder.setEdgeValueEncoding(TLcdNumericGraphEncoder.EdgeValueEncoding.COMPACT);
    encoder.exportGraph(g, scaled(1), handler, ng, ngv);
    TLcdNumericGraph d = new TLcdNumericGraphDecoder().decodeGraph(ng, ngv);
    // The fraction is dropped in compact form, while 5 and infinity come through unchanged.
    assertEquals(40000, value(d, id("B"), id("a2")));
    assertEquals(5, value(d, id("C"), id("a2")));
    assertEquals(5, value(d, id("D"), id("b1")));
    assertEquals(Double.POSITIVE_INFINITY, value(d, id("E"), id("b1")));
  }

  @Test
  void routeOnDecodedGraph() throws IOException {
    TLcdNumericGraph d = export(scaled(1));
    // 1 + 2 + 3 + 4 = 10 beats x2 at 20.
    ILcdRoute<Long, Long> r = route(d, "A", "E");
    assertEquals("a1 a2 x1 b1", edges(r));
    assertEquals(10, cost(d, r));
    // C to B goes back over a2 at its backward cost 5.
    r = route(d, "C", "B");
    assertEquals("a2", edges(r));
    assertEquals(5, cost(d, r));
    // The plain algorithm without distance tables finds the same route.
    ILcdRoute<Long, Long> plain = new TLcdShortestRouteAlgorithm().getShortestRoute(d, new TLcdRoute<>(d, id("A")), new TLcdRoute<>(d, id("E")), d.getEdgeValueFunction(), null);
    assertEquals("a1 a2 x1 b1", edges(plain));
  }

  @Test
  void editAndSave() throws IOException {
    TLcdNumericGraph d = export(scaled(1));
    Long e = d.createAndAddEdge(id("A"), id("C"), 1);
    names.put(e, "e");
    // A new edge has no value and is impassable until updateEdgeValue sets one.
    assertEquals(Double.POSITIVE_INFINITY, value(d, id("A"), e));
    d.updateEdgeValue(e, 0.5, 0.5);
    // With e at 0.5 the route costs 0.5 + 3 + 4 = 7.5, so routing sees the edited value.
    ILcdRoute<Long, Long> r = route(d, "A", "E");
    assertEquals("e x1 b1", edges(r));
    assertEquals(7.5, cost(d, r));

    Long n = d.createAndAddNode(1);
    Long ne = d.createAndAddEdge(n, id("E"), 1);
    d.updateEdgeValue(ne, 1, 1);
    new TLcdNumericGraphEncoder().saveGraph(d);

    // The reload holds 6 nodes and 7 edges and gives the same 7.5 route.
    TLcdNumericGraph saved = new TLcdNumericGraphDecoder().decodeGraph(ng, ngv);
    assertEquals(6, count(saved.getNodes()));
    assertEquals(7, count(saved.getEdges()));
    assertEquals(0.5, value(saved, id("C"), e));
    assertEquals(7.5, cost(saved, route(saved, "A", "E")));
  }

  @Test
  void newBoundaryEdgeWithoutValueIsNotTaken() throws IOException {
    TLcdNumericGraph d = export(scaled(1));
    Long ad = d.createAndAddEdge(id("A"), id("D"), 1);
    // A to D crosses partitions. Without a value it stays infinite, so the route keeps a1 a2 x1 at
    // 6.
    assertEquals(Double.POSITIVE_INFINITY, value(d, id("A"), ad));
    ILcdRoute<Long, Long> r = route(d, "A", "D");
    assertEquals("a1 a2 x1", edges(r));
  }

  @Test
  void routingAfterANewNode() throws IOException {
    TLcdNumericGraph d = export(scaled(1));
    Long n1 = d.createAndAddNode(1);
    Long cn = d.createAndAddEdge(id("C"), n1, 1);
    Long ne = d.createAndAddEdge(n1, id("E"), 1);
    names.put(cn, "C-n1");
    names.put(ne, "n1-E");
    d.updateEdgeValue(cn, 0.5, 0.5);
    d.updateEdgeValue(ne, 0.5, 0.5);
    ILcdRoute<Long, Long> r = route(d, "A", "E");
    // The detour through n1 costs 1 + 2 + 0.5 + 0.5 = 4, less than the 10 via x1 b1.
    assertEquals("a1 a2 C-n1 n1-E", edges(r));
    assertEquals(4, cost(d, r));
    // Adding an unconnected node leaves the cost unchanged.
    d.createAndAddNode(1);
    assertEquals(4, cost(d, route(d, "A", "E")));
  }

  @Test
  void otherValueSet() throws IOException {
    new TLcdNumericGraphEncoder().exportGraph(g, scaled(1), handler, ng, ngv);
    String time = dir.resolve("time.ngv").toString();
    // A second value file for the same topology with every cost doubled; decoding picks values by
    // the file passed.
    new TLcdNumericGraphEncoder().exportEdgeValueFunction(g, scaled(2), ng, time);
    TLcdNumericGraph d = new TLcdNumericGraphDecoder().decodeGraph(ng, time);
    assertEquals(4, value(d, id("B"), id("a2")));
    assertEquals(10, value(d, id("C"), id("a2")));
    // Doubled route cost: 2 × 10 = 20.
    assertEquals(20, cost(d, route(d, "A", "E")));
  }

  @Test
  void edgeMissingFromAnOlderValueSetIsImpassable() throws IOException {
    TLcdNumericGraph d = export(scaled(1));
    String time = dir.resolve("time.ngv").toString();
    new TLcdNumericGraphEncoder().exportEdgeValueFunction(g, scaled(2), ng, time);
    Long e = d.createAndAddEdge(id("A"), id("C"), 1);
    d.updateEdgeValue(e, 0.5, 0.5);
    new TLcdNumericGraphEncoder().saveGraph(d);

    // time.ngv was written before e existed and is not the file d was decoded from, so it holds no
    // value for e in either direction.
    TLcdNumericGraph older = new TLcdNumericGraphDecoder().decodeGraph(ng, time);
    assertEquals(Double.POSITIVE_INFINITY, value(older, id("A"), e));
    assertEquals(Double.POSITIVE_INFINITY, value(older, id("C"), e));
  }

  @Test
  void manyBoundaryNodes() throws IOException {
    // 512 partitions of 64 nodes, paired by boundary edges: 32768 boundary nodes.
    TLcdPartitionedGraph<String, String> large = new TLcdPartitionedGraph<>();
    for (int p = 0; p < 512; p++) {
      TLcdGraph<String, String> partition = new TLcdGraph<>();
      for (int i = 0; i < 64; i++) {
        partition.addNode(p + "." + i, 2);
      }
      large.addPartition(partition, 2, 2);
    }
    // Only even partitions start boundary edges, each joining node i of p to node i of p + 1: 256
    // × 64 = 16384 edges, none inside a partition.
    for (int p = 0; p < 512; p += 2) {
      for (int i = 0; i < 64; i++) {
        large.addBoundaryEdge(p + "-" + i, p + "." + i, (p + 1) + "." + i, 2, 2);
        values.put(p + "-" + i, new double[]{1, 1});
      }
    }
    new TLcdNumericGraphEncoder().exportGraph(large, scaled(1), handler, ng, ngv);
    // Only the topology is decoded, to count nodes and edges.
    TLcdNumericGraph d = new TLcdNumericGraphDecoder().decodeGraph(ng);
    assertEquals(32768, count(d.getNodes()));
    assertEquals(16384, count(d.getEdges()));
  }

  @Test
  void turnValuesSurvive() throws IOException {
    ILcdEdgeValueFunction<String, String> simple = scaled(1);
    // Charges 100 for a2 right after a1 and the scaled cost otherwise. getComplexEdgeSequences
    // names A a1 as the only sequence leading into a2, which the export stores with its value.
    ILcdComplexEdgeValueFunction<String, String> turns = new ILcdComplexEdgeValueFunction<>() {
      public List<ILcdRoute<String, String>> getComplexEdgeSequences(ILcdGraph<String, String> aGraph, String aEdge) {
        if (!aEdge.equals("a2")) {
          return List.of();
        }
        TLcdRoute<String, String> fromA = new TLcdRoute<>(aGraph, "A");
        fromA.addEdgeAtEnd("a1");
        return List.of(fromA);
      }

      public int getOrder() {
        return 1;
      }

      public double computeEdgeValue(ILcdGraph<String, String> aGraph, ILcdRoute<String, String> aRoute, String aEdge, TLcdTraversalDirection aDirection) {
        if (aEdge.equals("a2") && aRoute.getEdgeCount() > 0 && aRoute.getEdge(aRoute.getEdgeCount() - 1).equals("a1")) {
          return 100;
        }
        return simple.computeEdgeValue(aGraph, aRoute, aEdge, aDirection);
      }
    };
    TLcdNumericGraph d = export(turns);
    assertTurnValues(d);

    // Editing and saving must keep the stored turn value.
    Long e = d.createAndAddEdge(id("A"), id("C"), 1);
    d.updateEdgeValue(e, 0.5, 0.5);
    new TLcdNumericGraphEncoder().saveGraph(d);
    assertTurnValues(new TLcdNumericGraphDecoder().decodeGraph(ng, ngv));
  }

  private void assertTurnValues(TLcdNumericGraph aGraph) {
    assertEquals(1, aGraph.getEdgeValueFunction().getOrder());
    TLcdRoute<Long, Long> afterA1 = new TLcdRoute<>(aGraph, id("A"));
    afterA1.addEdgeAtEnd(id("a1"));
    // After A a1, a2 costs the turn value 100; from a bare route at B it costs its plain 2.
    assertEquals(100, value(aGraph, afterA1, id("a2")));
    assertEquals(2, value(aGraph, id("B"), id("a2")));
  }
}
