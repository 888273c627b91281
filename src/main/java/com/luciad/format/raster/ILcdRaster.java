package com.luciad.format.raster;

import com.luciad.shape.ILcdBounds;

/**
 * A grid of tiles of samples over an area. Implemented by the caller of the library.
 */
public interface ILcdRaster {

  /**
   * Returns the tile at the given row and column; row 0 is the top row.
   *
   * @param aRow    the tile row.
   * @param aColumn the tile column.
   * @return the tile.
   */
  public ILcdTile retrieveTile(int aRow, int aColumn);

  /**
   * Returns the number of tile columns.
   *
   * @return the number of tile columns.
   */
  public int getTileColumnCount();

  /**
   * Returns the number of tile rows.
   *
   * @return the number of tile rows.
   */
  public int getTileRowCount();

  /**
   * Returns the area the raster covers.
   *
   * @return the area the raster covers.
   */
  public ILcdBounds getBounds();

  /**
   * Returns the value of points outside the raster.
   *
   * @return the default value.
   */
  public int getDefaultValue();
}
