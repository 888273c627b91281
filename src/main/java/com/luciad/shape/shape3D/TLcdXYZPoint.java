package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;

/**
 * An editable point that can take over the location of another point.
 */
public class TLcdXYZPoint extends TLcdXYPoint {

  /**
   * Creates a point at the origin.
   */
  public TLcdXYZPoint() {
  }

  /**
   * Moves this point to the location of the given point.
   *
   * @param aPoint the point to move to.
   */
  public void move3D(ILcdPoint aPoint) {
    move2D(aPoint);
  }
}
