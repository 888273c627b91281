/*
 * Batches node and edge changes of one graph into a single TLcdGraphChangedEvent. Each change
 * method ORs a flag bit into pendingFlags and, through recordChange, folds a per-object change
 * into nodeChanges or edgeChanges. fireCollectedGraphChanges then turns both tables into parallel
 * vectors, hands an event to each listener in a snapshot of the listener list, and resets the
 * flags and tables. Callers choose per call whether to fire at once or keep collecting. Nothing is
 * collected while no listener is registered, and removing the last listener also drops the tables.
 */
package com.luciad.internal.network.graph;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.TLcdGraphChangedEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class can be used to collect graph changes into one event.
 * It is used to notify of the collected changes.
 */
public class GraphChangeCollector {
    /**
     * Passed unchanged as the source graph of every event this collector fires.
     */
    private ILcdGraph graph;

    /**
     * Bits set by the change methods: 1 node added, 2 node removed, 4 node changed, 8 edge added,
     * 0x10 edge removed, 0x20 edge changed, 0x40 all edges removed. clearAllChanges sets 128 alone.
     */
    private int pendingFlags;
    /**
     * Net change per node since the last fire, keyed by node; created lazily by recordChange and
     * set back to null when the last listener is removed.
     */
    private Hashtable nodeChanges;
    private Hashtable edgeChanges;
    /**
     * Null whenever no listener is registered; shouldFire tests this, so no change is recorded
     * while nobody listens.
     */
    private Vector listeners;

    /**
     * Selects nodeChanges in recordChange; any other mode value selects edgeChanges.
     */
    private static final int NODE_MODE = 1;

    private static final int EDGE_MODE = 2;

    public GraphChangeCollector(ILcdGraph aGraph) {

        this.graph = aGraph;
    }

    /**
     * Merges a new change into the entry already held for aObject, so each object ends up with one
     * net change. ADDED after REMOVED becomes CHANGED, CHANGED never overwrites ADDED, and REMOVED
     * after ADDED deletes the entry. A node added and then removed before a fire is therefore not
     * listed at all, even though both flag bits stay set.
     */
    private void recordChange(int aMode, Object aObject, TLcdGraphChangedEvent.Change aChange) {
        Hashtable changeTable;
        if (aMode == NODE_MODE) {
            if (nodeChanges == null) {
                nodeChanges = new Hashtable();
            }
            changeTable = nodeChanges;
        } else {
            if (edgeChanges == null) {
                edgeChanges = new Hashtable();
            }
            changeTable = edgeChanges;
        }
        TLcdGraphChangedEvent.Change value = (TLcdGraphChangedEvent.Change) changeTable.get(aObject);

        if (aChange == TLcdGraphChangedEvent.Change.ADDED) {
            // ADDED replaces an earlier CHANGED and also stands when there was no entry.
            if (value == null || value != TLcdGraphChangedEvent.Change.REMOVED) {
                changeTable.put(aObject, TLcdGraphChangedEvent.Change.ADDED);
            } else {
                changeTable.put(aObject, TLcdGraphChangedEvent.Change.CHANGED);
            }
        } else if (aChange == TLcdGraphChangedEvent.Change.CHANGED) {
            // Over an earlier REMOVED this writes CHANGED.
            if (value == null || value != TLcdGraphChangedEvent.Change.ADDED) {
                changeTable.put(aObject, TLcdGraphChangedEvent.Change.CHANGED);
            }
        } else if (aChange == TLcdGraphChangedEvent.Change.REMOVED) {
            if (value == null || value != TLcdGraphChangedEvent.Change.ADDED) {
                changeTable.put(aObject, TLcdGraphChangedEvent.Change.REMOVED);
            } else {
                // Added and then removed within one batch cancels out.
                changeTable.remove(aObject);
            }
        }
    }

    /**
     * Sends the collected state as one event per listener, then resets it; the reset at the end
     * runs whether or not an event was sent.
     */
    public void fireCollectedGraphChanges() {

        // A clearAllChanges with empty tables still fires here, because CLEARED leaves
        // pendingFlags non-zero.
        if (listeners != null && pendingFlags != 0) {
            if (nodeChanges == null) {
                // Covers batches where only edges changed, or where removeGraphListener dropped
                // the table; an empty table then yields empty node vectors.
                nodeChanges = new Hashtable();
            }
            // Make a copy of the model listeners list. Allows for listeners to be added or removed safely during notification
            Vector model_listeners_clone = new Vector();
            for (int index = 0; index < listeners.size(); index++) {
                ILcdGraphListener listener = (ILcdGraphListener) listeners.elementAt(index);
                model_listeners_clone.addElement(listener);
            }

            Vector changed_nodes = new Vector();
            Vector individual_node_changes = new Vector();
            if (nodeChanges != null) {
                // Keys and values are read in one pass, so element i of changed_nodes pairs with
                // element i of individual_node_changes; their order follows Hashtable enumeration,
                // not the order of the calls.
                for (Enumeration nodes_enum = nodeChanges.keys(); nodes_enum.hasMoreElements();) {
                    Object node = nodes_enum.nextElement();
                    changed_nodes.addElement(node);
                    individual_node_changes.addElement(nodeChanges.get(node));
                }
            }

            Vector changed_edges = new Vector();
            Vector individual_edge_changes = new Vector();
            if (edgeChanges != null) {
                for (Enumeration edges_enum = edgeChanges.keys(); edges_enum.hasMoreElements();) {
                    Object edge = edges_enum.nextElement();
                    changed_edges.addElement(edge);
                    individual_edge_changes.addElement(edgeChanges.get(edge));
                }
            }

            for (int index = 0; index < model_listeners_clone.size(); index++) {
                ILcdGraphListener listener = (ILcdGraphListener) model_listeners_clone.elementAt(index);

                // Each listener gets its own event object, but all of these events share the same
                // four vectors.
                listener.graphChanged(new TLcdGraphChangedEvent(
                        graph,
                        pendingFlags,
                        changed_nodes,
                        individual_node_changes,
                        changed_edges,
                        individual_edge_changes));
            }
        }
        // Tables are cleared, not discarded, so later recordChange calls reuse them.
        pendingFlags = 0;
        if (nodeChanges != null) {
            nodeChanges.clear();
        }
        if (edgeChanges != null) {
            edgeChanges.clear();
        }
    }

    /**
     * Every change method follows this pattern: mode 0 records and fires at once, mode 1 records
     * for a later fireCollectedGraphChanges, and any other mode, or having no listeners, records
     * nothing. For example, addNode(n, 1) then addNode(m, 0) fires one event listing both n and m.
     */
    public void addNode(Object aObject, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.NODES_ADDED;
            recordChange(NODE_MODE, aObject, TLcdGraphChangedEvent.Change.ADDED);
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    /**
     * The flag is set once for the whole vector, so an empty vector still sets NODES_ADDED and a
     * fire then reports the flag with no nodes.
     */
    public void addNodes(Vector aObjects, int aEventMode) {
        if (shouldFire(aEventMode)) {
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
     * Only nodeChanges is touched here; no edge entry is recorded for the removed node.
     */
    public void removeNode(Object aObject, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.NODES_REMOVED;
            recordChange(NODE_MODE, aObject, TLcdGraphChangedEvent.Change.REMOVED);
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    public void removeNodes(Vector aObjects, int aEventMode) {
        if (shouldFire(aEventMode)) {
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
     * A CHANGED on a node already listed as ADDED leaves ADDED in place, though NODES_CHANGED is
     * still set.
     */
    public void nodeChanged(Object aObject, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.NODES_CHANGED;
            recordChange(NODE_MODE, aObject, TLcdGraphChangedEvent.Change.CHANGED);
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    public void nodesChanged(Vector aObjects, int aEventMode) {
        if (shouldFire(aEventMode)) {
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
     * The edge methods mirror the node methods but write edgeChanges and the edge flag bits.
     */
    public void addEdge(Object aObject, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.EDGES_ADDED;
            recordChange(EDGE_MODE, aObject, TLcdGraphChangedEvent.Change.ADDED);
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    public void addEdges(Vector aObjects, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.EDGES_ADDED;
            for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements();) {
                recordChange(EDGE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.ADDED);
            }
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    public void removeEdge(Object aObject, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.EDGES_REMOVED;
            recordChange(EDGE_MODE, aObject, TLcdGraphChangedEvent.Change.REMOVED);
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    public void removeEdges(Vector aObjects, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.EDGES_REMOVED;
            for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements();) {
                recordChange(EDGE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.REMOVED);
            }
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    /**
     * Drops the recorded per-edge changes along with their flag bits and leaves the node changes
     * intact.
     */
    public void clearEdgeChanges(int aEventMode) {
        if (shouldFire(aEventMode)) {
            // Keeps only the node bits 1, 2 and 4 and sets 0x40. For example, 0x2D becomes 0x45.
            pendingFlags = ((pendingFlags & TLcdGraphChangedEvent.NODES_ADDED) |
                    (pendingFlags & TLcdGraphChangedEvent.NODES_REMOVED) |
                    (pendingFlags & TLcdGraphChangedEvent.NODES_CHANGED)) | TLcdGraphChangedEvent.ALL_EDGES_REMOVED;

            if (edgeChanges != null) {
                edgeChanges.clear();
            }
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    public void edgeChanged(Object aObject, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.EDGES_CHANGED;
            recordChange(EDGE_MODE, aObject, TLcdGraphChangedEvent.Change.CHANGED);
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }

    public void edgesChanged(Vector aObjects, int aEventMode) {
        if (shouldFire(aEventMode)) {
            pendingFlags |= TLcdGraphChangedEvent.EDGES_CHANGED;
            for (Enumeration enumeration = aObjects.elements(); enumeration.hasMoreElements();) {
                recordChange(EDGE_MODE, enumeration.nextElement(), TLcdGraphChangedEvent.Change.CHANGED);
            }
            if (aEventMode == 0) {
                fireCollectedGraphChanges();
            }
        }
    }


    /**
     * Replaces every pending flag with CLEARED and empties both tables. Changes made after this
     * call in the same batch OR their flags back in on top of CLEARED.
     */
    public void clearAllChanges(int aEventMode) {
        if (shouldFire(aEventMode)) {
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
     * Determines if changes should be recorded and/or fired, based on the current
     * collector state and the given fire mode.
     * The condition for firing is: there are listeners and the fire mode is
     * 0 (fire immediately) or 1 (collect for later).
     */
    private boolean shouldFire(int aEventMode) {
        return listeners != null &&
            (aEventMode == 0 || aEventMode == 1);
    }

    /**
     * Duplicates are kept, so a listener added twice gets each event twice.
     */
    public void addGraphListener(ILcdGraphListener aGraphListener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(aGraphListener);
    }

    /**
     * Vector.removeElement drops only the first matching entry. When the last listener goes, both
     * tables are dropped with it, while pendingFlags keeps its value.
     */
    public void removeGraphListener(ILcdGraphListener aGraphListener) {
        if (listeners != null) {
            listeners.removeElement(aGraphListener);
            if (listeners.size() == 0) {
                listeners = null;
                nodeChanges = null;
                edgeChanges = null;
            }
        }
    }
}
