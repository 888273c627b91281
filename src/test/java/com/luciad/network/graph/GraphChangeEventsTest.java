/*
 * Collects every change event a listener receives to check the graph's mode argument. Mode 0 fires
 * at once, mode 1 holds changes until fireCollectedGraphChanges, and mode 2 fires nothing. setUp
 * adds C silently before attaching the listener, so every test starts with an empty event list.
 */
package com.luciad.network.graph;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

class GraphChangeEventsTest {

  private TLcdGraph<String, String> g;
  private final List<TLcdGraphChangedEvent<String, String>> events = new ArrayList<>();
  private final ILcdGraphListener<String, String> listener = events::add;

  @BeforeEach
  void setUp() {
    g = new TLcdGraph<>();
    g.addNode("C", 2);
    g.addGraphListener(listener);
  }

  @Test
  void collectedChangesFireAsOneEvent() {
    // Mode 1 holds changes back. An edge added and removed in the same batch cancels out, leaving
    // only D as added.
    g.addNode("D", 1);
    g.addEdge("cd", "C", "D", 1);
    g.removeEdge("cd", 1);
    assertTrue(events.isEmpty());
    g.fireCollectedGraphChanges();
    assertEquals(1, events.size());
    TLcdGraphChangedEvent<String, String> e = events.get(0);
    assertEquals(0x19, e.getCode());
    assertEquals(List.of("D"), Collections.list(e.nodes()));
    assertSame(TLcdGraphChangedEvent.Change.ADDED, e.retrieveNodeChange("D"));
    assertEquals(0, e.edgeCount());
  }

  @Test
  void modesZeroAndTwo() {
    // Mode 0 fires NODES_ADDED immediately, while mode 2 adds F without an event.
    g.addNode("E", 0);
    assertEquals(1, events.size());
    assertEquals(TLcdGraphChangedEvent.NODES_ADDED, events.get(0).getCode());
    g.addNode("F", 2);
    assertEquals(1, events.size());
  }

  @Test
  void removedThenAddedIsChanged() {
    g.addNode("D", 2);
    // D already exists silently, so removing and re-adding it in one batch is reported as CHANGED,
    // not as removal plus addition.
    g.removeNode("D", 1);
    g.addNode("D", 1);
    g.fireCollectedGraphChanges();
    assertSame(TLcdGraphChangedEvent.Change.CHANGED, events.get(0).retrieveNodeChange("D"));
  }

  @Test
  void removeEdgesAndClear() {
    g.addNode("D", 2);
    g.addEdge("cd", "C", "D", 2);
    // Both calls fire at once; the CLEARED event lists no individual nodes or edges.
    g.removeEdges(0);
    assertEquals(1, events.size());
    assertEquals(TLcdGraphChangedEvent.ALL_EDGES_REMOVED, events.get(0).getCode());
    g.clear(0);
    assertEquals(2, events.size());
    assertEquals(TLcdGraphChangedEvent.CLEARED, events.get(1).getCode());
    assertEquals(0, events.get(1).nodeCount());
    assertEquals(0, events.get(1).edgeCount());
  }

  @Test
  void removedListenerHearsNothing() {
    g.addNode("A", 0);
    g.removeGraphListener(listener);
    // Only the A addition arrives; after removal, neither B nor G is heard.
    g.addNode("B", 0);
    g.addNode("G", 0);
    assertEquals(1, events.size());
  }

  @Test
  void changedElements() {
    g.addNode("D", 2);
    g.addEdge("cd", "C", "D", 2);
    // Each mode-0 change call fires its own event, marking C and cd as CHANGED.
    g.nodeChanged("C", 0);
    g.edgesChanged(new Vector<>(List.of("cd")), 0);
    assertEquals(0x04, events.get(0).getCode());
    assertSame(TLcdGraphChangedEvent.Change.CHANGED, events.get(0).retrieveNodeChange("C"));
    assertEquals(0x20, events.get(1).getCode());
    assertSame(TLcdGraphChangedEvent.Change.CHANGED, events.get(1).retrieveEdgeChange("cd"));
  }
}
