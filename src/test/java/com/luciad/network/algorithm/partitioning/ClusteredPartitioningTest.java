/*
 * Runs the clustered partitioning algorithm on small graphs built from 4-cliques and compares the
 * resulting partitions by their node sets, so the order of partitions does not matter. The tests
 * check the top-level split, the boundary edges left between partitions, the nesting of
 * partitions, the effect of constrained edges, that pool threads end after partitioning, how
 * SinglyLinkedList removes values, and the argument check of a setter.
 */
package com.luciad.network.algorithm.partitioning;

import com.luciad.internal.network.SinglyLinkedList;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

class ClusteredPartitioningTest {

  /**
   * A fixed seed makes any random choices inside the algorithm repeat from run to run, so the
   * expected splits stay stable.
   */
  private final TLcdClusteredPartitioningAlgorithm algorithm = new TLcdClusteredPartitioningAlgorithm(new Random(7));

  /**
   * Adds nodes prefix1 to prefix4 and all six edges between them, each named from-to, such as
   * "a1-a2".
   */
  private static void clique(TLcdGraph<String, String> aGraph, String aPrefix) {
    for (int i = 1; i <= 4; i++) {
      aGraph.addNode(aPrefix + i, 2);
    }
    for (int i = 1; i <= 4; i++) {
      for (int j = i + 1; j <= 4; j++) {
        aGraph.addEdge(aPrefix + i + "-" + aPrefix + j, aPrefix + i, aPrefix + j, 2);
      }
    }
  }

  /** Two 4-cliques a and b joined by a1-b1. */
  private static TLcdGraph<String, String> g1() {
    TLcdGraph<String, String> g = new TLcdGraph<>();
    clique(g, "a");
    clique(g, "b");
    g.addEdge("a1-b1", "a1", "b1", 2);
    return g;
  }

  /** Four 4-cliques c0..c3; c0-c1 and c2-c3 joined by two edges each, c1-c2 by x12. */
  private static TLcdGraph<String, String> g3() {
    TLcdGraph<String, String> g = new TLcdGraph<>();
    for (int i = 0; i < 4; i++) {
      clique(g, "c" + i + "n");
    }
    g.addEdge("x01a", "c0n1", "c1n1", 2);
    g.addEdge("x01b", "c0n2", "c1n2", 2);
    g.addEdge("x23a", "c2n1", "c3n1", 2);
    g.addEdge("x23b", "c2n2", "c3n2", 2);
    // x12 is the single link between the pairs c0/c1 and c2/c3, while each of those pairs is
    // joined by two edges.
    g.addEdge("x12", "c1n3", "c2n3", 2);
    return g;
  }

  private static <T> Set<T> set(java.util.Enumeration<T> aEnumeration) {
    return new HashSet<>(Collections.list(aEnumeration));
  }

  private static Set<Set<String>> partitionNodes(ILcdPartitionedGraph<String, String> aGraph) {
    Set<Set<String>> result = new HashSet<>();
    for (ILcdGraph<String, String> partition : Collections.list(aGraph.getPartitions())) {
      result.add(set(partition.getNodes()));
    }
    return result;
  }

  private static Set<String> clique(String aPrefix) {
    return Set.of(aPrefix + 1, aPrefix + 2, aPrefix + 3, aPrefix + 4);
  }

  @Test
  void oneLevelWithAlpha() {
    ILcdPartitionedGraph<String, String> p = algorithm.partition(g1(), null, 1.0);
    assertEquals(Set.of(clique("a"), clique("b")), partitionNodes(p));
    for (ILcdGraph<String, String> partition : Collections.list(p.getPartitions())) {
      // Each clique keeps its 6 inner edges, and only the bridge lands in the boundary graph.
      assertEquals(6, set(partition.getEdges()).size());
    }
    assertEquals(Set.of("a1-b1"), set(p.getBoundaryGraph().getEdges()));

    p = algorithm.partition(g1(), null, 10);
    assertEquals(1, partitionNodes(p).size());
    // 13 = 6 + 6 inner edges plus the bridge, all kept in the single partition.
    assertEquals(13, set(p.getPartitions().nextElement().getEdges()).size());
    assertEquals(Set.of(), set(p.getBoundaryGraph().getEdges()));
  }

  @Test
  void countRange() {
    assertEquals(Set.of(clique("a"), clique("b")), partitionNodes(algorithm.partition(g1(), null, 1, 0, 1, 1)));
    // Passing the bridge as a constrained edge is expected to keep both of its end nodes in one
    // partition.
    ILcdPartitionedGraph<String, String> p = algorithm.partition(g1(), new Vector<>(List.of("a1-b1")), 1, 0, 1, 1);
    assertTrue(partitionNodes(p).stream().anyMatch(nodes -> nodes.containsAll(Set.of("a1", "b1"))));
  }

  private void assertTwoLevels(ILcdPartitionedGraph<String, String> aResult, boolean aNested) {
    Set<String> c01 = new HashSet<>(clique("c0n"));
    c01.addAll(clique("c1n"));
    Set<String> c23 = new HashSet<>(clique("c2n"));
    c23.addAll(clique("c3n"));
    assertEquals(Set.of(c01, c23), partitionNodes(aResult));
    assertEquals(Set.of("x12"), set(aResult.getBoundaryGraph().getEdges()));
    for (ILcdGraph<String, String> part : Collections.list(aResult.getPartitions())) {
      assertEquals(aNested, part instanceof ILcdPartitionedGraph);
      if (aNested) {
        Set<Set<String>> cliques = partitionNodes((ILcdPartitionedGraph<String, String>) part);
        // Each top partition holds two cliques, so its nested partitions must be exactly those two
        // cliques, whichever pair it holds.
        assertTrue(cliques.equals(Set.of(clique("c0n"), clique("c1n"))) || cliques.equals(Set.of(clique("c2n"), clique("c3n"))));
      }
    }
  }

  @Test
  void multiLevel() {
    assertTwoLevels(algorithm.partition(g3(), null, 2, 13, 1, 1), true);
  }

  private static Set<Thread> poolThreads() {
    Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
    // Pool threads are recognised only by their name prefix.
    threads.removeIf(t -> !t.getName().startsWith("network-pool-"));
    return threads;
  }

  @Test
  void poolThreadsEndAfterPartitioning() throws InterruptedException {
    Set<Thread> before = poolThreads();
    algorithm.partition(g3(), null, 2, 13, 1, 1);
    long deadline = System.currentTimeMillis() + 10000;
    // Polls every 50 ms for up to 10 s until every pool thread alive now was already alive before
    // partitioning.
    while (!before.containsAll(poolThreads())) {
      assertTrue(System.currentTimeMillis() < deadline, "pool threads still alive");
      Thread.sleep(50);
    }
  }

  @Test
  void listRemovesAdjacentValuesAtTheTail() {
    SinglyLinkedList list = new SinglyLinkedList();
    for (String value : List.of("a", "b", "b")) {
      list.add(value);
    }
    // Both adjacent "b" values at the tail are expected to go, and the add that follows must
    // attach directly after "a".
    list.remove("b");
    list.add("c");
    assertEquals(List.of("a", "c"), Collections.list(list.elements()));
  }

  @Test
  void thresholdKeepsSmallPartitionsPlain() {
    // With 100 in place of 13 the same top split is expected, but the partitions must stay plain
    // graphs.
    assertTwoLevels(algorithm.partition(g3(), null, 2, 100, 1, 1), false);
  }

  @Test
  void multiLevelWithConstrainedEdge() {
    // A constraint on an edge inside clique c0 is expected to leave the two-level result
    // unchanged.
    assertTwoLevels(algorithm.partition(g3(), new Vector<>(List.of("c0n1-c0n2")), 2, 13, 1, 1), true);
  }

  @Test
  void iterationsMustBePositive() {
    assertThrows(IllegalArgumentException.class, () -> algorithm.setNumberOfIterations(0));
  }
}
