package com.luciad.network.graph;

/**
 * <p>This class represents directions that can be used for traversal
 * of an edge.</p>
 *
 */
public class TLcdTraversalDirection {

  /**
   * The traversal of an edge in the forward direction.
   */
  public static final TLcdTraversalDirection FORWARD = new TLcdTraversalDirection("Forward direction");

  /**
   * The traversal of an edge in the backward direction.
   */
  public static final TLcdTraversalDirection BACKWARD = new TLcdTraversalDirection("Backward direction");

  private String description;


  /**
   * The constructor is private, so only FORWARD and BACKWARD exist. That is why callers compare
   * directions with ==.
   */
  private TLcdTraversalDirection(String aDirection) {
    description = aDirection;
  }

  @Override
  public String toString() {
    // The description is only for display and plays no part in comparisons.
    return description;
  }

}
