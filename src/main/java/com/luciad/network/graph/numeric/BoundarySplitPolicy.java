package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.GraphCounter;
import com.luciad.network.graph.ILcdGraph;

import java.util.Set;

/**
 * Helper class for properly taking decisions regarding splitting data
 * over several streams (or file when using files)
 */
class BoundarySplitPolicy {
  private static final int MODE_CHECK = 0;
  private static final int SAVE = 1;

  private int mode;

  private Set<ILcdGraph> changedGraphs;
  private int[] nodeSplitThresholds;

  /**
   * Constructor that uses the node count thresholds on each level, or the
   * changed graphs if these are given.
   *
   * @param aChangedGraphs  a Set wit the graphs that have changed
   * @param aNodeSplitThresholds the thresholds for levels, or -1 if they should do with the higher level graph
   */
  public BoundarySplitPolicy(Set<ILcdGraph> aChangedGraphs, int[] aNodeSplitThresholds) {
    changedGraphs = aChangedGraphs;
    nodeSplitThresholds = aNodeSplitThresholds;
    // A null set of changed graphs selects threshold mode. Otherwise the changed graphs decide.
    mode = changedGraphs == null ? MODE_CHECK : SAVE;
  }


  /**
   * Constructor that uses a {@link Set} of changed graphs to decide
   * if it should write changes or not
   *
   * @param aChangedGraphs  a Set wit the graphs that have changed
   */
  public BoundarySplitPolicy(Set<ILcdGraph> aChangedGraphs) {
    // In save mode the thresholds stay null; they are only read in threshold mode.
    changedGraphs = aChangedGraphs;
    mode = SAVE;
  }

  /**
   * Constructor that uses the node count thresholds on each level.
   *
   * @param aNodeSplitThresholds the thresholds for levels, or -1 if they should do with the higher level graph
   */
  public BoundarySplitPolicy(int[] aNodeSplitThresholds) {
    // In threshold mode shouldWrite always returns true, so a null changed set is never consulted.
    nodeSplitThresholds = aNodeSplitThresholds;
    mode = MODE_CHECK;
  }


  /**
   * Check if a given graph is qualified for being in a different file.
   * @param aGraph             the graph to check
   * @param aLevel             the level used for the graph
   * @return true if it should be in different file, false otherwise
   */
  public boolean shouldSplit(ILcdGraph aGraph, long aGraphId, int aLevel) {
    if (mode == MODE_CHECK) {
      // Level 0 never splits. Level L uses threshold index L-1. Levels beyond the array and a
      // threshold of -1 never split. For example, with {1000, -1}, a level 1 graph with at least
      // 1000 nodes splits, level 2 never splits, and level 3 is out of range.
      return aLevel != 0 && nodeSplitThresholds.length >= aLevel && nodeSplitThresholds[aLevel - 1] != -1 &&
             GraphCounter.countNodes(aGraph) >= nodeSplitThresholds[aLevel - 1];
    } else {
      // In save mode a graph is split exactly when it was itself loaded from its own source.
      return aGraph instanceof NumericLoadedGraph;
    }
  }

  /**
   * Check if a given graph should be written or it contains no changes
   * @param aGraph the graph
   * @return true if it should be written, false otherwise
   */
  public boolean shouldWrite(ILcdGraph aGraph) {
    if (mode == MODE_CHECK) {
      return true;
    }
    // Graphs not loaded separately are always written. Loaded ones are written only when they are
    // in the changed set.
    return !(aGraph instanceof NumericLoadedGraph) || changedGraphs.contains(aGraph);
  }


}
