package com.luciad.shape;

/**
 * An object with bounds.
 */
public interface ILcdBounded {

  /**
   * Returns the bounds of this object.
   *
   * @return the bounds of this object.
   */
  public ILcdBounds getBounds();
}
