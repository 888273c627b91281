/*
 * Checks a partitioned graph built from two small partition graphs joined by boundary edges: how
 * it answers queries, how edits made on it land in partitions or its boundary graph, and which
 * change events it reports. Each test calls assemble first, which registers the recording
 * listeners only after the partitions and the edge BC are in place. So events produced while
 * assembling are never recorded, and index 0 of each list is the first change a test makes.
 */
package com.luciad.network.graph.partition;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.TLcdGraphChangedEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class PartitionedGraphTest {

  private TLcdGraph<String, String> p1;
  private TLcdGraph<String, String> p2;
  /**
   * JUnit 5 creates a new test instance per method by default, so these lists start empty in each
   * test.
   */
  private final List<TLcdGraphChangedEvent<String, String>> graphEvents = new ArrayList<>();
  private final List<TLcdPartitionedGraphChangedEvent<String, String>> partitionEvents = new ArrayList<>();

  @BeforeEach
  void setUp() {
    // p1 holds nodes A and B with edge AB; p2 holds C and D with edge CD.
    p1 = graph("A", "B", "AB");
    p2 = graph("C", "D", "CD");
  }

  private static TLcdGraph<String, String> graph(String aStart, String aEnd, String aEdge) {
    TLcdGraph<String, String> g = new TLcdGraph<>();
    g.addNode(aStart, 2);
    g.addNode(aEnd, 2);
    g.addEdge(aEdge, aStart, aEnd, 2);
    return g;
  }

  /**
   * The type parameter lets tests that pass a TLcdPartitionedGraph get that type back and call its
   * extra editing methods.
   */
  private <G extends TLcdLimitedEditablePartitionedGraph<String, String>> G assemble(G aGraph) {
    aGraph.addPartition(p1, 2, 2);
    aGraph.addPartition(p2, 2, 2);
    // B lies in p1 and C in p2, so BC connects two partitions.
    assertTrue(aGraph.canAddBoundaryEdge("BC", "B", "C"));
    aGraph.addBoundaryEdge("BC", "B", "C", 2, 2);
    aGraph.addGraphListener(graphEvents::add);
    aGraph.addPartitionedGraphListener(partitionEvents::add);
    return aGraph;
  }

  /**
   * Turns the graph's Enumeration results into lists so they can be compared with List.of values.
   */
  private static <T> List<T> list(java.util.Enumeration<T> aEnumeration) {
    return Collections.list(aEnumeration);
  }

  @Test
  void assembleAndQuery() {
    TLcdLimitedEditablePartitionedGraph<String, String> g = assemble(new TLcdLimitedEditablePartitionedGraph<>());
    // Both A and B lie in p1, so AB2 cannot be added as a boundary edge.
    assertFalse(g.canAddBoundaryEdge("AB2", "A", "B"));
    assertSame(p2, g.getPartitionForNode("C"));
    // The boundary edge BC belongs to no partition.
    assertNull(g.getPartitionForEdge("BC"));
    assertEquals(List.of("B"), list(g.getBoundaryNodes(p1)));
    assertEquals(List.of("BC"), list(g.getBoundaryEdges(p1)));
    assertEquals(List.of("AB", "BC"), list(g.getEdges("B")));
    // The expected order lists the edges of p1, then p2, then the boundary edge.
    assertEquals(List.of("AB", "CD", "BC"), list(g.getEdges()));
    assertTrue(g.containsEdge("BC"));
    // p1 still touches BC; once its boundary edges are removed the same check passes.
    assertFalse(g.canRemovePartition(p1));
  }

  @Test
  void editAsOneGraph() {
    TLcdPartitionedGraph<String, String> g = assemble(new TLcdPartitionedGraph<>());
    assertTrue(g.canAddNode("X"));
    g.addNode("X", 2);
    assertTrue(p1.containsNode("X"));
    g.addEdge("XA", "X", "A", 2);
    assertTrue(p1.containsEdge("XA"));
    // X is in p1 and C in p2, so XC ends up in the boundary graph instead of a partition.
    g.addEdge("XC", "X", "C", 2);
    assertTrue(g.getBoundaryGraph().containsEdge("XC"));
    assertEquals("XC", g.removeEdge("XC", 2));
    assertFalse(g.containsEdge("XC"));
    // This removes partition and boundary edges alike, while all nodes, X included, remain.
    g.removeEdges(2);
    assertEquals(List.of(), list(g.getEdges()));
    assertEquals(Set.of("A", "B", "C", "D", "X"), Set.copyOf(list(g.getNodes())));
  }

  @Test
  void canAddNodeNeedsAPartition() {
    assertFalse(new TLcdPartitionedGraph<String, String>().canAddNode("X"));
  }

  @Test
  void events() {
    TLcdLimitedEditablePartitionedGraph<String, String> g = assemble(new TLcdLimitedEditablePartitionedGraph<>());
    g.addBoundaryEdge("AD", "A", "D", 0, 0);
    assertEquals(TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_ADDED, partitionEvents.get(0).getCode());
    assertEquals(List.of("AD"), list(partitionEvents.get(0).boundaryEdges()));
    assertEquals(TLcdGraphChangedEvent.EDGES_ADDED, graphEvents.get(0).getCode());

    TLcdGraph<String, String> p3 = graph("E", "F", "EF");
    g.addPartition(p3, 0, 2);
    // The code is compared with the literal 1, not a named constant.
    assertEquals(1, partitionEvents.get(1).getCode());
    assertSame(TLcdPartitionedGraphChangedEvent.Change.ADDED, partitionEvents.get(1).retrievePartitionChange(p3));

    g.removeBoundaryEdge("BC", 0, 0);
    assertEquals(TLcdGraphChangedEvent.EDGES_REMOVED, graphEvents.get(1).getCode());
    assertEquals(TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_REMOVED, partitionEvents.get(2).getCode());

    p1.addNode("G", 2);
    // A change made directly on partition p1 still reaches the listeners registered on g.
    p1.addEdge("AG", "A", "G", 0);
    assertEquals(TLcdGraphChangedEvent.EDGES_ADDED, graphEvents.get(2).getCode());

    p2.removeEdges(0);
    assertEquals(TLcdGraphChangedEvent.ALL_EDGES_REMOVED, graphEvents.get(3).getCode());

    g.clear(0, 0);
    assertEquals(TLcdPartitionedGraphChangedEvent.CLEARED, partitionEvents.get(3).getCode());
  }

  @Test
  void clearedBoundaryGraphKeepsCollectedPartitions() {
    TLcdLimitedEditablePartitionedGraph<String, String> g = assemble(new TLcdLimitedEditablePartitionedGraph<>());
    ILcdGraph<String, String> p3 = graph("E", "F", "EF");
    g.addPartition(p3, 1, 2);
    // These calls pass 1, and both changes show up only after the explicit fire below.
    g.clearBoundaryGraph(1, 2);
    g.fireCollectedPartitionedGraphChanges();
    TLcdPartitionedGraphChangedEvent<String, String> e = partitionEvents.get(0);
    // The single collected event carries both changes, with their codes combined by bitwise OR.
    assertEquals(1 | TLcdPartitionedGraphChangedEvent.BOUNDARY_GRAPH_CLEARED, e.getCode());
    assertSame(TLcdPartitionedGraphChangedEvent.Change.ADDED, e.retrievePartitionChange(p3));
  }

  @Test
  void removeAllBoundaryEdgesOfAPartition() {
    TLcdLimitedEditablePartitionedGraph<String, String> g = assemble(new TLcdLimitedEditablePartitionedGraph<>());
    g.addBoundaryEdge("BD", "B", "D", 2, 2);
    // Compared as a set because the order of the removed edges is not asserted.
    assertEquals(Set.of("BC", "BD"), Set.copyOf(list(g.removeBoundaryEdges(p1, 2, 2))));
    assertTrue(g.canRemovePartition(p1));
  }

  @Test
  void changedBoundaryEdgeIsReported() {
    TLcdPartitionedGraph<String, String> g = assemble(new TLcdPartitionedGraph<>());
    g.edgeChanged("BC", 0);
    assertEquals(TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_CHANGED, partitionEvents.get(0).getCode());
    assertEquals(TLcdGraphChangedEvent.EDGES_CHANGED, graphEvents.get(0).getCode());
  }

  @Test
  void clearedPartitionsNoLongerReport() {
    TLcdLimitedEditablePartitionedGraph<String, String> g = assemble(new TLcdLimitedEditablePartitionedGraph<>());
    g.clear(2, 2);
    // After clear, an edit on p1 produces no event on g, and the assertion also requires that
    // clear itself left nothing recorded.
    p1.addNode("G", 0);
    assertEquals(List.of(), graphEvents);
  }
}
