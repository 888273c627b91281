package com.luciad.format.raster;

/**
 * A rectangular block of raster samples. Implemented by the caller of the library.
 */
public interface ILcdTile {

  /**
   * Returns the number of sample columns.
   *
   * @return the number of sample columns.
   */
  public int getWidth();

  /**
   * Returns the number of sample rows.
   *
   * @return the number of sample rows.
   */
  public int getHeight();

  /**
   * Returns the sample at the given column and row; row 0 is the top row.
   *
   * @param aX the column.
   * @param aY the row.
   * @return the sample value.
   */
  public int retrieveValue(int aX, int aY);
}
