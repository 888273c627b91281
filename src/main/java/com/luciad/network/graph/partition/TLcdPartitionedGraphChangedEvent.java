package com.luciad.network.graph.partition;

import com.luciad.network.graph.ILcdGraph;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/**
 * An event that indicates changes in the partitioning of an editable partitioned graph.
 */
public class TLcdPartitionedGraphChangedEvent<N, E> extends EventObject {

  private int code;
  private Vector<ILcdGraph<N, E>> changedPartitions;
  private Vector<E> changedBoundaryEdges;
  /**
   * Parallel to changedPartitions: the entry at index i is the Change of the partition at index i.
   */
  private Vector partitionChanges;
  /**
   * Parallel to changedBoundaryEdges in the same way.
   */
  private Vector boundaryEdgeChanges;

  /**
   * Type-safe enumeration. The private constructor limits it to the three constants, so changes
   * are compared with ==.
   */
  public static final class Change {
    public static final Change ADDED = new Change();
    public static final Change REMOVED = new Change();
    public static final Change CHANGED = new Change();

    private Change() {
    }
  }

  /**
   * Each code is a distinct power of two, so several codes can be combined in one bitmask.
   */
  public static final int PARTITIONS_ADDED = 1;
  public static final int PARTITIONS_REMOVED = 2;

  public static final int BOUNDARY_EDGES_ADDED = 8;
  public static final int BOUNDARY_EDGES_REMOVED = 16;
  public static final int BOUNDARY_EDGES_CHANGED = 32;

  public static final int BOUNDARY_GRAPH_CLEARED = 64;
  public static final int CLEARED = 128;

  /**
   * Creates a new TLcdPartitionedGraphChangedEvent.
   * @param aGraph the graph that changed.
   * @param aCode the granularity of the changed.
   * @param aChangedPartitions the changed partitions.
   * @param aIndividualPartitionChanges the changes for each partition in the aChangedPartitions parameter.
   * @param aChangedBoundaryEdges the changed boundary edges.
   * @param aIndividualBoundaryEdgeChanges the changes to each boundary edge.
   */
  public TLcdPartitionedGraphChangedEvent(ILcdPartitionedGraph aGraph,
                                          int aCode,
                                          Vector<ILcdGraph<N, E>> aChangedPartitions,
                                          Vector aIndividualPartitionChanges,
                                          Vector<E> aChangedBoundaryEdges,
                                          Vector aIndividualBoundaryEdgeChanges) {
    super(aGraph);
    code = aCode;
    // The vectors are stored as given and are not copied.
    changedPartitions = aChangedPartitions;
    partitionChanges = aIndividualPartitionChanges;
    changedBoundaryEdges = aChangedBoundaryEdges;
    boundaryEdgeChanges = aIndividualBoundaryEdgeChanges;
  }

  /**
   * Returns the graph that changed.
   */
  public ILcdPartitionedGraph<N, E> getGraph() {
    return (ILcdPartitionedGraph<N, E>) getSource();
  }

  /**
   * Returns the code describing the granularity of the change.
   */
  public int getCode() {
    return code;
  }

  /**
   * Returns an enumeration of all the partitions for which changes occurred.
   */
  public Enumeration<ILcdGraph<N, E>> partitions() {
    return changedPartitions.elements();
  }

  /**
   * Returns an enumeration of all the boundary edges that changed.
   */
  public Enumeration<E> boundaryEdges() {
    return changedBoundaryEdges.elements();
  }

  /**
   * Returns the number of partitions contained in the change.
   */
  public int partitionCount() {
    return changedPartitions.size();
  }

  /**
   * Returns the number of boundary edges contained in the change.
   */
  public int boundaryEdgeCount() {
    return changedBoundaryEdges.size();
  }

  /**
   * Returns true if the given partition is part of the change, false otherwise.
   */
  public boolean containsPartition(ILcdGraph<N, E> aObject) {
    return changedPartitions.contains(aObject);
  }

  /**
   * Returns true if the given boundary edge is part of the change, false otherwise.
   */
  public boolean containsBoundaryEdge(E aObject) {
    return changedBoundaryEdges.contains(aObject);
  }

  /**
   * Returns the change for the given partition.
   * @param aPartition a partition for which this change contains an entry.
   * @return the change.
   */
  public Change retrievePartitionChange(ILcdGraph<N, E> aPartition) {
    try {
      // An unknown partition gives indexOf -1, so elementAt throws and null is returned. A null
      // vector also yields null.
      return (Change) partitionChanges.elementAt(changedPartitions.indexOf(aPartition));
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Returns the change for the given boundary edge.
   * @param aBoundaryEdge a boundary edge for which this change contains an entry.
   * @return the change.
   */
  public Change retrieveBoundaryEdgeChange(E aBoundaryEdge) {
    try {
      // Same lookup for boundary edges: an edge that is not part of the change yields null.
      return (Change) boundaryEdgeChanges.elementAt(changedBoundaryEdges.indexOf(aBoundaryEdge));
    } catch (Exception ex) {
      return null;
    }
  }
}
