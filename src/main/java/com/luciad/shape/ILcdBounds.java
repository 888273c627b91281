package com.luciad.shape;

/**
 * An axis-aligned rectangle.
 */
public interface ILcdBounds {

  /**
   * Returns the lower-left corner.
   *
   * @return the lower-left corner.
   */
  public ILcdPoint getLocation();

  /**
   * Returns the extent along the x axis.
   *
   * @return the width.
   */
  public double getWidth();

  /**
   * Returns the extent along the y axis.
   *
   * @return the height.
   */
  public double getHeight();

  /**
   * Tells whether the given point lies inside these bounds or on their edge.
   *
   * @param aPoint the point to test.
   * @return true if the point lies inside or on the edge.
   */
  public boolean contains2D(ILcdPoint aPoint);
}
