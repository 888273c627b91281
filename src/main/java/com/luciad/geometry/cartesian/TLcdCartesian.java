package com.luciad.geometry.cartesian;

import com.luciad.shape.ILcdPoint;

/**
 * Geometric computations in a Cartesian plane.
 */
public class TLcdCartesian {

  /**
   * Returns the Euclidean distance between two locations.
   *
   * @param aX1 x of the first location.
   * @param aY1 y of the first location.
   * @param aX2 x of the second location.
   * @param aY2 y of the second location.
   * @return the distance between the locations.
   */
  public static double distance2D(double aX1, double aY1, double aX2, double aY2) {
    return Math.hypot(aX2 - aX1, aY2 - aY1);
  }

  /**
   * Returns the Euclidean distance between two points.
   *
   * @param aP1 the first point.
   * @param aP2 the second point.
   * @return the distance between the points.
   */
  public static double distance2D(ILcdPoint aP1, ILcdPoint aP2) {
    return distance2D(aP1.getX(), aP1.getY(), aP2.getX(), aP2.getY());
  }
}
