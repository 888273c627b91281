package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;

/**
 * An editable point in a Cartesian plane.
 */
public class TLcdXYPoint implements ILcd2DEditablePoint {

  private double x;
  private double y;

  /**
   * Creates a point at the origin.
   */
  public TLcdXYPoint() {
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public void move2D(double aX, double aY) {
    x = aX;
    y = aY;
  }

  /**
   * Moves this point to the location of the given point.
   *
   * @param aPoint the point to move to.
   */
  public void move2D(ILcdPoint aPoint) {
    move2D(aPoint.getX(), aPoint.getY());
  }

  public ILcd2DEditablePoint cloneAs2DEditablePoint() {
    TLcdXYPoint clone = new TLcdXYPoint();
    clone.move2D(this);
    return clone;
  }

  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
