package com.luciad.network.function;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;

/**
 * <p>The interface to be implemented to get a characteristic cross country distance run calculations.</p>
 *
 */
public interface ILcdCrossCountryDistanceFunction {

  /**
   * Computes the number covering the distance between the given points.
   *
   * @param aStartPoint The first point of the edge.
   * @param aEndPoint   The second point of the edge.
   * @return The value <code>v(aStartPoint, aEndPoint)</code>.
   */
  public double computeDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint);

  /**
   * Returns the bounds of the distance function.
   * Edges outside these bounds are not allowed.
   *
   * @return the bounds of the distance function.
   */
  public ILcdBounds getBounds();
}
