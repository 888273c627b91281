/*
 * Builds a directed triangle A to B to C to A and checks neighbour queries, refusal of a duplicate
 * edge, and that a node can be removed only once no edges touch it.
 */
package com.luciad.network.graph;

import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class TLcdGraphTest {

  @Test
  void buildQueryAndEdit() {
    TLcdGraph<String, String> g = new TLcdGraph<>();
    g.addNode("A", 2);
    g.addNode("B", 2);
    g.addNode("C", 2);
    g.addEdge("ab", "A", "B", 2);
    g.addEdge("bc", "B", "C", 2);
    g.addEdge("ca", "C", "A", 2);

    // B touches ab and bc but not ca.
    assertEquals(Set.of("ab", "bc"), Set.copyOf(Collections.list(g.getEdges("B"))));
    assertEquals("B", g.getOppositeNode("bc", "C"));
    assertFalse(g.isConnected("ca", "B"));
    assertFalse(g.canAddEdge("ab", "A", "B"));
    assertFalse(g.canRemoveNode("B"));
    g.removeEdge("ab", 2);
    // bc still touches B.
    assertFalse(g.canRemoveNode("B"));
    g.removeEdge("bc", 2);
    assertTrue(g.canRemoveNode("B"));
    assertEquals("B", g.removeNode("B", 2));
    assertFalse(g.containsNode("B"));
    // An unknown node throws instead of yielding no edges.
    assertThrows(IllegalArgumentException.class, () -> g.getEdges("X"));
  }
}
