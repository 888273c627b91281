/*
 * Accumulates add, remove and change notices for the partitions and boundary edges of one
 * partitioned graph, and delivers them to registered listeners as one event. Each mutator ORs an
 * event flag into pendingFlags and, through recordChange, folds the per-object change into one of
 * two tables. Event mode 0 fires at once, mode 1 only collects until
 * fireCollectedPartitionedGraphChanges is called, and any other mode is ignored. Nothing is
 * recorded while no listener is registered. Firing copies the listeners, passes the flags and both
 * tables as parallel vectors, then resets all collected state.
 */
package com.luciad.internal.network.graph.partition;

import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraphListener;
import com.luciad.network.graph.partition.TLcdPartitionedGraphChangedEvent;
import com.luciad.network.graph.partition.TLcdPartitionedGraphChangedEvent.Change;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import static com.luciad.network.graph.partition.TLcdPartitionedGraphChangedEvent.Change.ADDED;
import static com.luciad.network.graph.partition.TLcdPartitionedGraphChangedEvent.Change.CHANGED;
import static com.luciad.network.graph.partition.TLcdPartitionedGraphChangedEvent.Change.REMOVED;

public class PartitionedGraphChangeCollector {

  /**
   * Used only as the source passed into each event.
   */
  private ILcdPartitionedGraph partitionedGraph;
  /**
   * Bitwise OR of the event flags collected since the last fire; zero means there is nothing to
   * report.
   */
  private int pendingFlags;
  /**
   * Maps each partition object to its net Change, created on first use.
   */
  private Hashtable partitionChanges;
  /**
   * Maps each boundary edge to its net Change, created on first use.
   */
  private Hashtable edgeChanges;
  /**
   * Null whenever no listener is registered; shouldCollect relies on this to skip all bookkeeping.
   */
  private Vector listeners;

  public PartitionedGraphChangeCollector( ILcdPartitionedGraph aGraph ) {
    partitionedGraph = aGraph;
  }

  /**
   * Merges a new change with the entry already held for the object, so each object keeps a single
   * net change per batch.
   */
  private void recordChange(int aMode, Object aObject, Change aChange) {
    Hashtable aChangeTable;
    if ( aMode == MODE_PARTITION ) {
      if ( partitionChanges == null )
        partitionChanges = new Hashtable();
      aChangeTable = partitionChanges;
    } else {
      if ( edgeChanges == null )
        edgeChanges = new Hashtable();
      aChangeTable = edgeChanges;
    }

    Change value = (Change) aChangeTable.get( aObject );
    // Adding after a removal in the same batch yields CHANGED; otherwise the entry becomes ADDED,
    // overwriting an earlier CHANGED too.
    if ( aChange == ADDED ) {
      if ( value != null && value == REMOVED )
        aChangeTable.put( aObject, CHANGED );
      else
        aChangeTable.put( aObject, ADDED );
    }
    // A change to an object added in this batch leaves it ADDED; a change after REMOVED turns the
    // entry into CHANGED.
    if ( aChange == CHANGED && ( value == null || value != ADDED ) )
      aChangeTable.put( aObject, CHANGED );
    if ( aChange == REMOVED ) {
      // Removing an object added in this batch cancels both: adding P then removing P leaves no
      // entry for P, though pendingFlags still holds both the added and the removed bits.
      if ( value != null && value == ADDED )
        aChangeTable.remove( aObject );
      else
        aChangeTable.put( aObject, REMOVED );
    }
  }


  public void fireCollectedPartitionedGraphChanges() {
    // Without listeners or flags, only the reset at the end runs.
    if ( listeners != null && pendingFlags != 0 ) {
      if ( partitionChanges == null ) {
        partitionChanges = new Hashtable();
      }

      // The listeners are copied first, so a listener that adds or removes listeners during its
      // callback does not disturb the delivery loop.
      Vector model_listeners_clone = new Vector();
      for ( int index = 0; index < listeners.size(); index++ ) {
        ILcdPartitionedGraphListener listener = (ILcdPartitionedGraphListener) listeners.elementAt( index );
        model_listeners_clone.addElement( listener );
      }

      // Each key and its change share an index in the two parallel vectors; their order follows
      // Hashtable enumeration, which is unspecified.
      Vector changed_partitions = new Vector();
      Vector individual_partition_changes = new Vector();

      if ( partitionChanges != null ) {
        Enumeration partition_enum = partitionChanges.keys();
        while ( partition_enum.hasMoreElements() ) {
          Object partition = partition_enum.nextElement();
          changed_partitions.addElement( partition );
          individual_partition_changes.addElement( partitionChanges.get( partition ) );
        }
      }

      Vector changed_edges = new Vector();
      Vector individual_edge_changes = new Vector();

      if ( edgeChanges != null ) {
        Enumeration edges_enum = edgeChanges.keys();
        while ( edges_enum.hasMoreElements() ) {
          Object edge = edges_enum.nextElement();
          changed_edges.addElement( edge );
          individual_edge_changes.addElement( edgeChanges.get( edge ) );
        }
      }

      for ( int index = 0; index < model_listeners_clone.size(); index++ ) {
        ILcdPartitionedGraphListener listener = (ILcdPartitionedGraphListener) model_listeners_clone.elementAt( index );
        // Each listener gets its own event object, but all of them share the same four vectors.
        listener.partitionedGraphChanged( new TLcdPartitionedGraphChangedEvent( partitionedGraph, pendingFlags, changed_partitions, individual_partition_changes, changed_edges, individual_edge_changes ) );
      }
    }

    // The reset also runs when nothing was fired, so anything collected up to here is discarded
    // either way.
    pendingFlags = 0;
    if ( partitionChanges != null )
      partitionChanges.clear();
    if ( edgeChanges != null )
      edgeChanges.clear();
  }

  private static final int MODE_PARTITION = 1;
  private static final int MODE_EDGE = 2;


  public void addPartition(Object aObject, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.PARTITIONS_ADDED;
      recordChange( MODE_PARTITION, aObject, ADDED );
      // Mode 0 delivers this change at once, together with any changes collected earlier in mode
      // 1.
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void addPartitions(Vector aObjects, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.PARTITIONS_ADDED;
      Enumeration enumeration = aObjects.elements();
      while ( enumeration.hasMoreElements() ) {
        recordChange( MODE_PARTITION, enumeration.nextElement(), ADDED );
      }
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void removePartition(Object aObject, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.PARTITIONS_REMOVED;
      recordChange( MODE_PARTITION, aObject, REMOVED );
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void removePartitions(Vector aObjects, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.PARTITIONS_REMOVED;
      Enumeration enumeration = aObjects.elements();
      while ( enumeration.hasMoreElements() ) {
        recordChange( MODE_PARTITION, enumeration.nextElement(), REMOVED );
      }
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void addEdge(Object aObject, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_ADDED;
      recordChange( MODE_EDGE, aObject, ADDED );
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void addEdges(Vector aObjects, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_ADDED;
      Enumeration enumeration = aObjects.elements();
      while ( enumeration.hasMoreElements() ) {
        recordChange( MODE_EDGE, enumeration.nextElement(), ADDED );
      }
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void removeEdge(Object aObject, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_REMOVED;
      recordChange( MODE_EDGE, aObject, REMOVED );
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void removeEdges(Vector aObjects, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_REMOVED;
      Enumeration enumeration = aObjects.elements();
      while ( enumeration.hasMoreElements() ) {
        recordChange( MODE_EDGE, enumeration.nextElement(), REMOVED );
      }
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void changeEdge(Object aObject, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_CHANGED;
      recordChange( MODE_EDGE, aObject, CHANGED );
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void changeEdges(Vector aObjects, int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      pendingFlags |= TLcdPartitionedGraphChangedEvent.BOUNDARY_EDGES_CHANGED;
      Enumeration enumeration = aObjects.elements();
      while ( enumeration.hasMoreElements() ) {
        recordChange( MODE_EDGE, enumeration.nextElement(), CHANGED );
      }
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  /**
   * Drops the collected boundary edge entries and records that the boundary graph was cleared.
   * The partition bits and their per-object entries survive.
   */
  public void clearChanges(int aEventMode) {
    // Edge entries recorded so far are dropped; edge changes made after this call are collected
    // again alongside the cleared flag.
    if ( shouldCollect( aEventMode ) ) {
      // only keep the partition added and partition removed flags
      pendingFlags = ( pendingFlags & TLcdPartitionedGraphChangedEvent.PARTITIONS_ADDED ) |
                     ( pendingFlags & TLcdPartitionedGraphChangedEvent.PARTITIONS_REMOVED ) |
                     TLcdPartitionedGraphChangedEvent.BOUNDARY_GRAPH_CLEARED;
      if ( edgeChanges != null )
        edgeChanges.clear();
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  public void invalidateAll(int aEventMode) {
    if ( shouldCollect( aEventMode ) ) {
      // Plain assignment rather than OR: CLEARED replaces every earlier flag, and both tables are
      // emptied.
      pendingFlags = TLcdPartitionedGraphChangedEvent.CLEARED;
      if ( partitionChanges != null )
        partitionChanges.clear();
      if ( edgeChanges != null )
        edgeChanges.clear();
      if ( aEventMode == 0 )
        fireCollectedPartitionedGraphChanges();
    }
  }

  private boolean shouldCollect(int aEventMode) {
    // Collects only with at least one listener and mode 0 or 1; with mode 2 the result is false
    // and the calling mutator does nothing.
    return ( listeners != null && ( aEventMode == 0 || aEventMode == 1 ) );
  }

  public void addListener(ILcdPartitionedGraphListener aGraphListener) {
    if ( listeners == null )
      listeners = new Vector();
    // Duplicates are kept, so a listener added twice receives each event twice.
    listeners.addElement( aGraphListener );
  }

  public void removeListener(ILcdPartitionedGraphListener aGraphListener) {
    if ( listeners != null ) {
      // Only the first occurrence is removed.
      listeners.removeElement( aGraphListener );
      // Dropping the last listener discards both tables; the next recorded change creates them
      // again.
      if ( listeners.size() == 0 ) {
        listeners = null;
        partitionChanges = null;
        edgeChanges = null;
      }
    }
  }
}
