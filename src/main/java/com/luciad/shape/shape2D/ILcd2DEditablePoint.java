package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;

/**
 * A point that can be moved in the plane.
 */
public interface ILcd2DEditablePoint extends ILcdPoint {

  /**
   * Moves this point to the given location.
   *
   * @param aX the new x coordinate.
   * @param aY the new y coordinate.
   */
  public void move2D(double aX, double aY);
}
