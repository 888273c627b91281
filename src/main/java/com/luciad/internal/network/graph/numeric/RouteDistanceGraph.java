package com.luciad.internal.network.graph.numeric;

import com.luciad.network.algorithm.routing.ILcdShortestRouteDistanceTable;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.TLcdGraphChangedEvent;
import com.luciad.network.graph.numeric.TLcdNumericGraph;

/**
 * This is a convenience super class for {@link NumericGraph} implementations that can hold
 * a shortest route distance table. The table is cleared whenever the graph changes.
 */
public abstract class RouteDistanceGraph extends NumericGraphBase {
  /**
   * Null until set, and null again after any graph change.
   */
  private ILcdShortestRouteDistanceTable distanceTable;

  /**
   * @param aGraphId           Bit key of the numeric graph.
   *                           All bits that  are set starting from the left side must be placed in the bit key. The value of the remaining bits is not important.
   * @param aGraphIdBitLength  Number of bits in the graph numeric key (bit key).
   * @param aChildIdBitLength  Number of bits required to represent an ID in this graph, excluding the parent graph ID bits.
   * @param aRootGraph         the parent numeric graph that contains this graph as a sub graph.
   */
  protected RouteDistanceGraph(long aGraphId, int aGraphIdBitLength, int aChildIdBitLength, TLcdNumericGraph aRootGraph) {
    super(aGraphId, aGraphIdBitLength, aChildIdBitLength, aRootGraph);

    // Registered in the constructor, so every change event this graph reports discards the table,
    // including events from subclass edits.
    addGraphListener(new DistanceTableResetListener());
  }

  /**
   * Use this method to set a fast shortest route distance table.
   * Implementations of this interface need to be able to handle query requests for any node pair
   * at its initial state. As graph changes occur, the users of this interface are responsible
   * for "forgetting" or at least resetting the table in response to the graph events.
   * Keep in mind that this graph will clear the distance table when graph changes occur and thus will reduce its lifetime.
   * Please use this method only if the number of graph changes is small and limited.
   * <p/>
   * If the table is not set be aware that the getDistanceTable returns {@code null}
   *
   * @param aDistanceTable Distance table implementation.
   */
  public void setDistanceTable(ILcdShortestRouteDistanceTable aDistanceTable) {
    // Setting the table fires no event. It stays until the next graph change, after which callers
    // must set it again.
    distanceTable = aDistanceTable;
  }


  /**
   * Returns {@link ILcdShortestRouteDistanceTable shortest distance table} that was previously set
   * If the table was never set or if it was  cleared because of the graph change event the method returns {@code null}.
   *
   * @return the distance table implementation or {@code null}
   */
  public ILcdShortestRouteDistanceTable getDistanceTable() {
    return distanceTable;
  }

  /**
   * Graph listener that resets the distance table when a graph change event occurs
   */
  private class DistanceTableResetListener implements ILcdGraphListener {
    public void graphChanged(TLcdGraphChangedEvent aGraphChangedEvent) {
      // Any change clears the table, whatever changed, because its distances may no longer hold.
      distanceTable = null;
    }
  }
}
