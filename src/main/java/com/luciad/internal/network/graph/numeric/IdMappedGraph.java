package com.luciad.internal.network.graph.numeric;

import com.luciad.network.graph.ILcdGraph;

/**
 * An {@link com.luciad.network.graph.ILcdGraph} which uses {@link java.lang.Long}
 * for its node and edge IDs, which is a primitive {@code long} boxed in an {@link java.lang.Object}.
 * The long value consists of three parts:
 * <ul>
 * <li> at the left side of the long is the bit key of the graph ({@link #getGraphIdBitLength()} bits).
 *        All bits that are set starting from the left side must be the bit key.
 *        The value of the remaining bits is not important. </li>
 * <li> after it follows the local id of the node or edge in this graph ({@link #getLocalIdBitLength()} bits). </li>
 * <li> the remaining bits at the right side are taken from the graph id. </li>
 * </ul>
 */
public interface IdMappedGraph extends ILcdGraph {

  /**
   * Returns the numeric graph bit key.
   *
   * @return the numeric bit key.
   */
  long getGraphId();

  /**
   * Returns the number of bits in the graph numeric key (bit key)
   *
   * @return number of bits in the graph numeric key.
   */
  int getGraphIdBitLength();

  /**
   * Returns the number of bits that are needed to represent the
   * nodes and edges IDs in this graph excluding the graph ID bits.
   * These are the nodeIds and edgeIds from {@link #getStartNode(Object)} etc.. methods.
   *
   * @return the number of bits needed by an ID in this graph.
   */
  int getLocalIdBitLength();

  /**
   * Recomposes a public node or edge ID, a {@link java.lang.Long}, given its internal node/edge ID.
   *
   * @param aInternalId the int ID of a node or edge in this graph
   * @return the public node/edge ID
   */
  Long toPublicId(int aInternalId);

  /**
   * Returns the internal ID from a public node or edge ID.
   *
   * @param aPublicId The public ID of a node or edge in this graph.
   *                  It must be one of the return values of {@link #toPublicId(int)}
   * @return the internal node/edge ID
   */
  int toInternalId(Object aPublicId);

}
