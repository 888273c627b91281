package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolyline;

/**
 * A straight line between two points in a Cartesian plane.
 */
public class TLcdXYLine implements ILcdPolyline {

  private final ILcdPoint startPoint;
  private final ILcdPoint endPoint;

  /**
   * Creates a line between two points.
   *
   * @param aStartPoint the first point.
   * @param aEndPoint   the last point.
   */
  public TLcdXYLine(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    startPoint = aStartPoint;
    endPoint = aEndPoint;
  }

  public String toString() {
    return startPoint + "-" + endPoint;
  }
}
