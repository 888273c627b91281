package com.luciad.internal.network.graph.numeric;

import com.luciad.internal.network.graph.GraphChangeCollector;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.numeric.TLcdNumericGraph;

/**
 * This is a convenience super class for {@link NumericGraph} implementations.
 * It takes care of the public identifier construction.
 * This class also implements the graph listener support.
 */
abstract class NumericGraphBase implements NumericGraph {

  /**
   * Bit key held in the leading graphIdBitLength bits; its bits right of the local id field are
   * copied into every public id.
   */
  private long graphId;
  private int graphIdBitLength;
  private int localIdBitLength;
  private TLcdNumericGraph rootGraph;

  /**
   * Collects graph changes; edits in subclasses are recorded here and listeners are registered on
   * it.
   */
  public GraphChangeCollector eventDispatcher = new GraphChangeCollector(this);

  /**
   * @param aGraphId           Bit key of the numeric graph.
   *                           All bits that  are set starting from the left side must be placed in the bit key. The value of the remaining bits is not important.
   * @param aGraphIdBitLength  Number of bits in the graph numeric key (bit key).
   * @param aLocalIdBitLength  Number of bits required to represent an ID in this graph, excluding the parent graph ID bits.
   * @param aRootGraph         the parent numeric graph that contains this graph as a sub graph.
   */
  public NumericGraphBase(long aGraphId, int aGraphIdBitLength, int aLocalIdBitLength, TLcdNumericGraph aRootGraph) {
    graphId = aGraphId;
    graphIdBitLength = aGraphIdBitLength;
    localIdBitLength = aLocalIdBitLength;
    rootGraph = aRootGraph;
  }

  protected TLcdNumericGraph getRootGraph() {
    return rootGraph;
  }

  /**
   * True when the leading graphIdBitLength bits of the id equal those of graphId; the id must be a
   * Long. Java masks shift counts to six bits, so a bit length of 0 shifts by 0 and the whole id
   * must then equal graphId.
   */
  protected boolean belongsToGraph(Object aPublicId) {
    long lXOR = (Long) aPublicId ^ graphId;
    //this will leave the significant bits (shift was unsigned, it adds innocent zeros from the left-side)
    int lShift = 64 - graphIdBitLength;
    // remaining bits set to zero: the given public id is part of the graph.
    return (lXOR >>> lShift) == 0;
  }

  @Override
  public long getGraphId() {
    return graphId;
  }

  @Override
  public int getGraphIdBitLength() {
    return graphIdBitLength;
  }

  @Override
  public int getLocalIdBitLength() {
    return localIdBitLength;
  }

  /**
   * Example: 8 graph bits and 16 local bits give a shift of 40, so internal id 5 becomes (5 << 40)
   * | graphId. toInternalId gives 5 back only when graphId has zero bits in that 16-bit field.
   */
  @Override
  public Long toPublicId(int aInternalId) {
    return ((long) aInternalId << (64 - graphIdBitLength - localIdBitLength)) | graphId; // the leading bits contain the graph id;
  }

  /**
   * XOR clears the graph bits and the low bits copied from graphId, and the shift drops the low
   * bits. The int cast keeps 32 bits, so wider local ids are truncated.
   */
  @Override
  public int toInternalId(Object aPublicId) {
    // this contains just the middle bits, the size of the internal index and whith only zero's as the two extremes.
    long lXOR = (Long) aPublicId ^ graphId;
    // this will leave only the internal index value part of the long, preceded by zero's (shift was unsigned, it adds innocent zeros from the left-side)
    return (int) (lXOR >>> (64 - graphIdBitLength - localIdBitLength));
  }

  @Override
  public void removeGraphListener(ILcdGraphListener aGraphListener) {
    eventDispatcher.removeGraphListener(aGraphListener);
  }

  @Override
  public void addGraphListener(ILcdGraphListener aGraphListener) {
    eventDispatcher.addGraphListener(aGraphListener);
  }

  @Override
  public void fireCollectedGraphChanges() {
    eventDispatcher.fireCollectedGraphChanges();
  }

  @Override
  public String toString() {
    return "Numeric graph (id=" + graphId + ")";
  }
}
