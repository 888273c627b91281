package com.luciad.util.height;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;

/**
 * Provides heights over an area. Implemented by the caller of the library.
 */
public interface ILcdHeightProvider {

  /**
   * Returns the height at the given point.
   *
   * @param aPoint a point inside the bounds.
   * @return the height at that point.
   */
  public double retrieveHeightAt(ILcdPoint aPoint);

  /**
   * Returns the area over which heights are provided.
   *
   * @return the area over which heights are provided.
   */
  public ILcdBounds getBounds();
}
