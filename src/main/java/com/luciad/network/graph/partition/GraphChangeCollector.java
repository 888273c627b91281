package com.luciad.network.graph.partition;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.TLcdGraphChangedEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A helper class to handle all the logic involved with collecting TLcdGraphChangedEvent objects, and firing them.
 * This class manages the listeners for the graph.
 */
 class GraphChangeCollector<N, E> {

  // the basic model
  private ILcdGraph graph;

  // admin
  private int pendingFlags;
  /**
   * Created on the first recorded change and set back to null when the last listener is removed.
   * Hashtable rejects null keys, so recording a null node or edge throws.
   */
  private Hashtable<N, TLcdGraphChangedEvent.Change> nodeChanges;
  private Hashtable<E, TLcdGraphChangedEvent.Change> edgeChanges;

  /**
   * Null means there are no listeners. isEventEnabled is then false, so nothing is recorded or
   * fired.
   */
  private Vector<ILcdGraphListener<N, E>> listeners;

  /**
   * Selects the change table. recordChange treats any value other than NODE_MODE as an edge.
   */
  private static final int NODE_MODE = 1;
  private static final int EDGE_MODE = 2;

  /**
   * Constructs a graph change collector for any general graph.
   * @param aGraph the graph for which this collector will fire the changes.
   */
  public GraphChangeCollector(ILcdGraph<N, E> aGraph) {
    // This graph becomes the source of every event fired.
    graph = aGraph;
  }

  /**
   * Cache a Change Table for a given object.
   * @param aMode the type of the object, can be NODE_MODE or EDGE_MODE.
   * @param aObject the object of which the change is to be cached. No validation on typing of the object.
   * @param aChange the change for the object.
   */
  private void recordChange(int aMode, Object aObject, TLcdGraphChangedEvent.Change aChange) {
    if (aMode == NODE_MODE) {
      if (nodeChanges == null) {
        nodeChanges = new Hashtable<N, TLcdGraphChangedEvent.Change>();
      }

      //noinspection unchecked
      recordChangeInTable((N) aObject, aChange, nodeChanges);

    } else {
      if (edgeChanges == null) {
        edgeChanges = new Hashtable<E, TLcdGraphChangedEvent.Change>();
      }

      //noinspection unchecked
      recordChangeInTable((E) aObject, aChange, edgeChanges);
    }
  }

  /**
   * Cache a Change Table for a given object into the given aChangeTable
   * @param aObject the object of which the change is to be cached. no validation on typing of the object.
   * @param aChange the change for the object.
   */
  private <U> void recordChangeInTable(U aObject, TLcdGraphChangedEvent.Change aChange, Hashtable<U, TLcdGraphChangedEvent.Change> aChangeTable) {
    // Merges the new change with the one already pending for the object, so one event reports the
    // net effect. REMOVED then ADDED becomes CHANGED, ADDED then CHANGED stays ADDED, and CHANGED
    // then REMOVED becomes REMOVED.
    TLcdGraphChangedEvent.Change value = aChangeTable.get(aObject);
    if (aChange == TLcdGraphChangedEvent.Change.ADDED) {
      if (value != null && value == TLcdGraphChangedEvent.Change.REMOVED) {
        // Change removed to added
        aChangeTable.put(aObject, TLcdGraphChangedEvent.Change.CHANGED);
      } else {
        // Add added
        aChangeTable.put(aObject, TLcdGraphChangedEvent.Change.ADDED);
      }
    } else if (aChange == TLcdGraphChangedEvent.Change.CHANGED) {
      if (value == null || value != TLcdGraphChangedEvent.Change.ADDED) {
        // All changed
        aChangeTable.put(aObject, TLcdGraphChangedEvent.Change.CHANGED);
      }
    } else if (aChange == TLcdGraphChangedEvent.Change.REMOVED) {
      // An object added and then removed before firing cancels out, so listeners never hear of it.
      if (value != null && value == TLcdGraphChangedEvent.Change.ADDED) {
        // Change added to removed
        aChangeTable.remove(aObject);
      } else {
        // All removed
        aChangeTable.put(aObject, TLcdGraphChangedEvent.Change.REMOVED);
      }
    }
  }

  /**
   * Fires all changes that occurred but for which no event was fired just yet.
   * All cached change tables and pending flags are cleared.
   */
  public void fireCollectedGraphChanges() {
    // fire events
    if (listeners != null && pendingFlags != 0) {

      if (nodeChanges == null) {
        nodeChanges = new Hashtable<N, TLcdGraphChangedEvent.Change>();
      }

      // create a copy of the listeners
      Vector<ILcdGraphListener<N, E>> model_listeners_clone = new Vector<ILcdGraphListener<N, E>>();
      for (int index = 0; index < listeners.size(); index++) {
        ILcdGraphListener<N, E> listener = listeners.elementAt(index);
        model_listeners_clone.addElement(listener);
      }

      // changed_nodes and individual_node_changes are parallel by index. Their order follows
      // Hashtable enumeration, not the order in which changes were recorded.
      Vector<N> changed_nodes = new Vector<N>();
      Vector<TLcdGraphChangedEvent.Change> individual_node_changes = new Vector<TLcdGraphChangedEvent.Change>();
      if (nodeChanges != null) {
        Enumeration<N> nodes_enum = nodeChanges.keys();
        while (nodes_enum.hasMoreElements()) {
          N node = nodes_enum.nextElement();
          changed_nodes.addElement(node);
          individual_node_changes.addElement(nodeChanges.get(node));
        }
      }

      Vector<E> changed_edges = new Vector<E>();
      Vector<TLcdGraphChangedEvent.Change> individual_edge_changes = new Vector<TLcdGraphChangedEvent.Change>();
      if (edgeChanges != null) {
        Enumeration<E> edges_enum = edgeChanges.keys();
        while (edges_enum.hasMoreElements()) {
          E edge = edges_enum.nextElement();
          changed_edges.addElement(edge);
          individual_edge_changes.addElement(edgeChanges.get(edge));
        }
      }

      for (int index = 0; index < model_listeners_clone.size(); index++) {
        ILcdGraphListener<N, E> listener = model_listeners_clone.elementAt(index);
        // Each listener gets its own event, but all events share the same vectors.
        listener.graphChanged(new TLcdGraphChangedEvent<N, E>(graph,
                                                              pendingFlags,
                                                              changed_nodes,
                                                              individual_node_changes,
                                                              changed_edges,
                                                              individual_edge_changes));
      }
    }

    // The reset happens whether or not an event was fired, so nothing pending survives a call.
    pendingFlags = 0;
    if (nodeChanges != null) {
      nodeChanges.clear();
    }
    if (edgeChanges != null) {
      edgeChanges.clear();
    }
  }

  /**
   * Signals an addition of a node to the graph. Fires the event if the given event firing mode allows it.
   * @param aObject the added node.
   * @param aEventMode an event mode.
   */
  public void addNode(N aObject, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      // Bits accumulate with OR until the next fire, so one event reports every kind of change
      // since the last one. For example, addNode then removeEdge leaves 1 | 0x10 = 0x11.
      pendingFlags |= TLcdGraphChangedEvent.NODES_ADDED;
      recordChange(NODE_MODE, aObject, TLcdGraphChangedEvent.Change.ADDED);
      // Mode 0 fires at once. Mode 1 only collects until fireCollectedGraphChanges is called.
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals an addition of nodes to the graph. Fires the event if the given event firing mode allows it.
   * @param aObjects the added nodes.
   * @param aEventMode an event mode.
   */
  public void addNodes(Vector<N> aObjects, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      // An empty vector still sets the flag, so an event with bit 1 and no nodes can be fired.
      pendingFlags |= TLcdGraphChangedEvent.NODES_ADDED;
      for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements();) {
        recordChange(NODE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.ADDED);
      }
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals removal of a node to the network.
   * Fires the event if the given event firing mode allows it.
   * @param aObject the removed node.
   * @param aEventMode an event mode.
   */
  public void removeNode(N aObject, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.NODES_REMOVED;
      recordChange(NODE_MODE, aObject, TLcdGraphChangedEvent.Change.REMOVED);
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals removal of nodes to the network.
   * Fires the event if the given event firing mode allows it.
   * @param aObjects the removed nodes.
   * @param aEventMode an event mode.
   */
  public void removeNodes(Vector<N> aObjects, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.NODES_REMOVED;
      for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements();) {
        recordChange(NODE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.REMOVED);
      }
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals that a node has changed. Fires the event if the given event firing mode allows it.
   * @param aObject the changed node.
   * @param aEventMode an event mode.
   */
  public void nodeChanged(N aObject, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.NODES_CHANGED;
      recordChange(NODE_MODE, aObject, TLcdGraphChangedEvent.Change.CHANGED);
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals that nodes have changed. Fires the event if the given event firing mode allows it.
   * @param aObjects the changed nodes.
   * @param aEventMode an event mode.
   */
  public void nodesChanged(Vector<N> aObjects, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.NODES_CHANGED;
      for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements();) {
        recordChange(NODE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.CHANGED);
      }
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals an addition of an edge to the graph. Fires the event if the given event firing mode allows it.
   * @param aObject the added edge.
   * @param aEventMode an event mode.
   */
  public void addEdge(E aObject, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.EDGES_ADDED;
      // record the edge change
      recordChange(EDGE_MODE, aObject, TLcdGraphChangedEvent.Change.ADDED);

      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals an addition of edges to the graph. Fires the event if the given event firing mode allows it.
   * @param aObjects the added edges.
   * @param aEventMode an event mode.
   */
  public void addEdges(Vector<E> aObjects, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.EDGES_ADDED;
      for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements(); ) {
        recordChange(EDGE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.ADDED);
      }
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals removal of an edge from the graph. Fires the event if the given event firing mode allows it.
   * @param aObject the removed edge.
   * @param aEventMode an event mode.
   */
  public void removeEdge(E aObject, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.EDGES_REMOVED;
      recordChange(EDGE_MODE, aObject, TLcdGraphChangedEvent.Change.REMOVED);

      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals removal of edges from the graph. Fires the event if the given event firing mode allows it.
   * @param aObjects the removed edge.
   * @param aEventMode an event mode.
   */
  public void removeEdges(Vector<E> aObjects, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.EDGES_REMOVED;
      for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements(); ) {
        recordChange(EDGE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.REMOVED);
      }
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Clears all edge changes that were previously cached for this graph.
   * Fires the event if the given event firing mode allows it.
   * Only those event flags remain that were set by non-edge related changes.
   * @param aEventMode an event mode.
   */
  public void clearEdgeChanges(int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      // preserve only changes unrelated to edges, and record that all edges were removed
      pendingFlags = (pendingFlags & TLcdGraphChangedEvent.NODES_ADDED) |
          (pendingFlags & TLcdGraphChangedEvent.NODES_REMOVED) |
          (pendingFlags & TLcdGraphChangedEvent.NODES_CHANGED) | TLcdGraphChangedEvent.ALL_EDGES_REMOVED;

      if (edgeChanges != null) {
        edgeChanges.clear();
      }

      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals that an edge has changed. Fires the event if the given event firing mode allows it.
   * @param aObject the changed edge.
   * @param aEventMode an event mode.
   */
  public void edgeChanged(E aObject, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.EDGES_CHANGED;
      recordChange(EDGE_MODE, aObject, TLcdGraphChangedEvent.Change.CHANGED);

      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }

  }

  /**
   * Signals that edges have changed. Fires the event if the given event firing mode allows it.
   * @param aObjects the changed edges.
   * @param aEventMode an event mode.
   */
  public void edgesChanged(Vector<E> aObjects, int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      pendingFlags |= TLcdGraphChangedEvent.EDGES_CHANGED;
      for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements(); ) {
        recordChange(EDGE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.CHANGED);
      }
      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Signals that the graph has been cleared. Fires the event if the given event firing mode allows it.
   * Any caching of nodes and edges is also cleared.
   * @param aEventMode an event mode.
   */
  public void clear(int aEventMode) {
    if (isEventEnabled(aEventMode)) {
      // Assignment, not OR: earlier flags are discarded, so the next event carries 128 plus only
      // what is recorded after the clear.
      pendingFlags = TLcdGraphChangedEvent.CLEARED;
      if (nodeChanges != null) {
        nodeChanges.clear();
      }
      if (edgeChanges != null) {
        edgeChanges.clear();
      }

      if (aEventMode == 0) {
        fireCollectedGraphChanges();
      }
    }
  }

  /**
   * Determines whether an event can be created based on the given event mode and the current settings of this collector.
   * Mode 0 fires immediately, mode 1 only collects the change.
   * @param aEventMode an event mode.
   * @return true if an event can be fired, false otherwise.
   */
  private boolean isEventEnabled(int aEventMode) {
    // Any mode other than 0 or 1 neither records nor fires. Without listeners, nothing is
    // recorded.
    return listeners != null && (aEventMode == 0 || aEventMode == 1);
  }

  /**
   * Adds the specified graph listener to receive graph changed events from this graph.
   * @param aGraphListener the given graph listener.
   */
  public void addGraphListener(ILcdGraphListener<N, E> aGraphListener) {
    if (listeners == null) {
      listeners = new Vector<ILcdGraphListener<N, E>>();
    }
    // Duplicates are not checked. A listener added twice receives each event twice, and
    // removeElement drops only one occurrence.
    listeners.addElement(aGraphListener);
  }

  /**
   * Removes the specified graph listener so that it no longer receives graph changed events from this graph.
   * @param aGraphListener the given graph listener.
   */
  public void removeGraphListener(ILcdGraphListener<N, E> aGraphListener) {
    if (listeners != null) {
      listeners.removeElement(aGraphListener);
      // With no listeners left, the pending tables are discarded. They are recreated lazily on the
      // next recorded change.
      if (listeners.size() == 0) {
        // let the garbage collector do its work
        listeners = null;
        // also the cached data can be discarded
        nodeChanges = null;
        edgeChanges = null;
      }
    }
  }
}
