package com.luciad.shape;

import com.luciad.shape.shape2D.ILcd2DEditablePoint;

/**
 * A point in a Cartesian plane.
 */
public interface ILcdPoint {

  /**
   * Returns the x coordinate.
   *
   * @return the x coordinate.
   */
  public double getX();

  /**
   * Returns the y coordinate.
   *
   * @return the y coordinate.
   */
  public double getY();

  /**
   * Returns a new editable 2D point at the same x and y.
   *
   * @return a new editable 2D point at the same location.
   */
  public ILcd2DEditablePoint cloneAs2DEditablePoint();
}
