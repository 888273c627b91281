package com.luciad.network.function;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;

/**
 * Convenience implementation of a distance function that retrieves
 * elevation data from an <code>ILcdRaster</code>.
 * This implementation allows to trade off speed and precision.
 */
public abstract class ALcdCrossCountryRasterDistanceFunction implements ILcdCrossCountryDistanceFunction {
  private ILcdRaster fRaster;

  private int fTileWidth;
  private int fTileHeight;
  private int sampleColumns;
  private int sampleRows;

  // Accelerators
  private double originX, originY, cellWidth, cellHeight;

  /**
   * An enumeration of possible computation precision instances.
   */
  public enum ComputationMode {
    /**
     * This mode will fetch the precise elevation data along a specified segment, taking into account
     * cells crossed along this segment. Use this if you are interested in the highest possible
     * precision, with the knowledge that your application may be slowed down.
     */
    PRECISE,

    /**
     * This mode will use the retrieved elevation values from the retrieved cell(s) in the
     * elevation matrix. Use this if you wish to favour speed above precision.
     */
    APPROXIMATE
  }

  // Memory instances
  private final TLcdXYZPoint segmentStart = new TLcdXYZPoint();
  private final TLcdXYZPoint segmentEnd = new TLcdXYZPoint();
  private ComputationMode computationMode = ComputationMode.PRECISE;

  /**
   * Creates a new cross-country distance function using the given raster.
   *
   * @param aRaster A raster that provides elevation data.
   */
  public ALcdCrossCountryRasterDistanceFunction(ILcdRaster aRaster) {
    // Every tile is taken to have the size of tile (0, 0), and the sample grid is the tile grid
    // times that size.
    fRaster = aRaster;
    ILcdTile tile00 = fRaster.retrieveTile(0, 0);
    fTileWidth = tile00.getWidth();
    fTileHeight = tile00.getHeight();

    sampleColumns = fRaster.getTileColumnCount() * fTileWidth;
    sampleRows = fRaster.getTileRowCount() * fTileHeight;

    ILcdBounds rasterBounds = fRaster.getBounds();
    originX = rasterBounds.getLocation().getX();
    originY = rasterBounds.getLocation().getY();
    // Example: bounds starting at x 0 with width 100 over 50 sample columns give cellWidth 2.
    cellWidth = rasterBounds.getWidth() / sampleColumns;
    cellHeight = rasterBounds.getHeight() / sampleRows;

    // The half-cell shift puts the grid lines used by the precise walk on sample centres, at x 1,
    // 3, 5 and so on in the example above.
    originX += cellWidth * 0.5;
    originY += cellHeight * 0.5;
  }

  /**
   * Returns the computation mode.
   *
   * @return the computation mode.
   */
  public ComputationMode getComputationMode() {
    return computationMode;
  }

  /**
   * <p>Sets the computation mode. The default value is {@link ComputationMode#PRECISE}.</p>
   * <p>Note that {@link ComputationMode#PRECISE} is much more <i>expensive</i> to compute.
   * Moreover, the actual precision will be dependent on the resolution of the elevation data.</p>
   *
   * @param aComputationMode the new computation mode.
   */
  public void setComputationMode(ComputationMode aComputationMode) {
    if (aComputationMode == null) {
      throw new NullPointerException();
    }
    computationMode = aComputationMode;
  }

  /**
   * Returns the raster.
   *
   * @return the raster.
   */
  public ILcdRaster getRaster() {
    return fRaster;
  }

  /**
   * Computes the 3D distance between two points with a given height value.
   *
   * @param aStartPoint  the first point.
   * @param aStartValue  the first point's height value.
   * @param aEndPoint    the second point.
   * @param aEndValue   the second point's height value.
   *
   * @return the distance between these points.
   */
  protected abstract double computeDistance(ILcdPoint aStartPoint,
                                            double aStartValue,
                                            ILcdPoint aEndPoint,
                                            double aEndValue);

  /**
   * Computes the distance between a single node-edge-node route step.
   *
   * @param aStartPoint         The previous route point.
   * @param aEndPoint           The next route point.
   *
   * @return the computed distance.
   */
  public double computeDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    switch (computationMode) {
      case APPROXIMATE:
        return computeApproximateDistance(aStartPoint, aEndPoint);
      case PRECISE:
        return computePreciseDistance(aStartPoint, aEndPoint);
    }
    throw new IllegalStateException("No computation mode set");
  }

  public ILcdBounds getBounds() {
    return getRaster().getBounds();
  }

  private double computeApproximateDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    double startValue = nearestValue(aStartPoint.getX(), aStartPoint.getY());
    double endValue = nearestValue(aEndPoint.getX(), aEndPoint.getY());
    return computeDistance(aStartPoint, startValue, aEndPoint, endValue);
  }

  /**
   * Walks the segment one grid line at a time, with parameter t running from 0 to 1, and adds one
   * 3D distance per piece between crossings. Synchronized because segmentStart and segmentEnd are
   * shared and passed to computeDistance, which must not keep them.
   */
  private synchronized double computePreciseDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    double ret = 0.0;

    double startValue = interpolateValue(aStartPoint.getX(), aStartPoint.getY());
    segmentStart.move2D(aStartPoint.getX(), aStartPoint.getY());

    double x0 = aStartPoint.getX();
    double y0 = aStartPoint.getY();
    double x1 = aEndPoint.getX();
    double y1 = aEndPoint.getY();

    double dirX = (x1 - x0);
    double dirY = (y1 - y0);
    int deltaCX = dirX > 0 ? 1 : -1;
    int deltaCY = dirY > 0 ? 1 : -1;
    double deltaTx = Math.abs(cellWidth / dirX); // note: if dX is zero, deltaTx will be INF
    double deltaTy = Math.abs(cellHeight / dirY);

    int cX0 = columnIndexAt(x0);
    // First line to cross: the next line up when moving up. When moving down, it is the current
    // line, unless the start lies exactly on it.
    int cNextX = cX0 + (dirX > 0 ? 1 : (columnCoordinate(cX0) == x0 ? -1 : 0));
    double nextXx = columnCoordinate(cNextX);

    double nextTx = (nextXx - x0) / dirX;

    int cY0 = rowIndexAt(y0);
    int cNextY = cY0 + (dirY > 0 ? 1 : (rowCoordinate(cY0) == y0 ? -1 : 0));
    double nextYy = rowCoordinate(cNextY);

    double nextTy = (nextYy - y0) / dirY;

    // avoid infinity issues
    if (dirX == 0 || dirX == 0) {
      // With no movement along an axis, its t would be a division by zero, possibly NaN, and
      // Math.min with NaN yields NaN. Infinity keeps that axis from ever being chosen.
      nextTx = Double.POSITIVE_INFINITY;
    }
    if (dirY == 0 || dirY == 0) {
      nextTy = Double.POSITIVE_INFINITY;
    }

    double prevT = 0.0;
    while (true) {
      double nextT = Math.min(1.0, Math.min(nextTx, nextTy));

      // At a corner both t values are equal and X advances first. The Y crossing then gives a
      // zero-length piece on the next pass.
      boolean doX = (nextT == nextTx);
      // Pieces shorter than 1e-6 of the segment are skipped without moving segmentStart, so they
      // merge into the next piece. This covers starts on a line and corner crossings.
      boolean compute3DDistance = (nextT - prevT) > 1.0e-6;

      // The last piece always ends exactly at the end point, never at a grid line beyond it.
      if (nextT >= 1.0) {
        if (compute3DDistance) {
          double endValue = interpolateValue(x1, y1);
          segmentEnd.move2D(x1, y1);

          ret += computeDistance(segmentStart, startValue, segmentEnd, endValue);
        }
        break;
      }

      if (compute3DDistance) {
        double isectX, isectY;
        // When both lines are hit at the same t, the exact line coordinate is used rather than a
        // recomputed one, so the point stays on the line.
        if (doX) {
          isectX = nextXx;
          isectY = nextTy == nextT ? nextYy : y0 + (dirY * nextT);
        } else {
          isectX = nextTx == nextT ? nextXx : x0 + (dirX * nextT);
          isectY = nextYy;
        }

        double endValue = interpolateValue(isectX, isectY);
        segmentEnd.move2D(isectX, isectY);

        ret += computeDistance(segmentStart, startValue, segmentEnd, endValue);

        segmentStart.move3D(segmentEnd);
        startValue = endValue;
      }
      prevT = nextT;

      if (doX) {
        cNextX += deltaCX;
        nextXx = columnCoordinate(cNextX);
        nextTx += deltaTx;
      } else {
        cNextY += deltaCY;
        nextYy = rowCoordinate(cNextY);
        nextTy += deltaTy;
      }
    }

    return ret;
  }

  /**
   * s runs left to right and t top to bottom over the bounds, so sample row 0 is the top row.
   * Points outside, including the right and bottom edges, read as the raster default.
   */
  private double interpolateValue(double aX, double aY) {
    ILcdBounds rasterBounds = fRaster.getBounds();
    double s = (aX - rasterBounds.getLocation().getX()) / rasterBounds.getWidth();
    double t = (rasterBounds.getLocation().getY() + rasterBounds.getHeight() - aY) / rasterBounds.getHeight();

    if (s < 0 || s >= 1 || t < 0 || t >= 1) { // this test avoids problems further down
      return fRaster.getDefaultValue();
    }

    // This is manual bilinear interpolation
    double u = Math.max(0, s * (sampleColumns) - 0.5);
    double v = Math.max(0, t * (sampleRows) - 0.5);

    // Sample centres sit at half-integers of u and v. Clamping at 0 makes the first half cell use
    // sample 0 alone, and at the far edge i1 and j1 clamp to the last sample. Example: 4 columns
    // with s 0.5 give u 1.5, weighting samples 1 and 2 equally.
    int i0 = (int) u;
    int j0 = (int) v;
    int i1 = Math.min(sampleColumns - 1, i0 + 1);
    int j1 = Math.min(sampleRows - 1, j0 + 1);

    double wx = u - i0;
    double wy = v - j0;
    double s00 = retrieveSampleValue(i0, j0);
    double s10 = retrieveSampleValue(i1, j0);
    double s01 = retrieveSampleValue(i0, j1);
    double s11 = retrieveSampleValue(i1, j1);
    return (1.0 - wx) * (1.0 - wy) * s00 +
           (wx) * (1.0 - wy) * s10 +
           (1.0 - wx) * (wy) * s01 +
           (wx) * (wy) * s11;
  }

  private double nearestValue(double aX, double aY) {
    ILcdBounds rasterBounds = fRaster.getBounds();
    double s = (aX - rasterBounds.getLocation().getX()) / rasterBounds.getWidth();
    double t = (rasterBounds.getLocation().getY() + rasterBounds.getHeight() - aY) / rasterBounds.getHeight();

    if (s < 0 || s >= 1 || t < 0 || t >= 1) { // this test avoids problems further down
      return fRaster.getDefaultValue();
    }

    // Without the half-cell offset, truncation gives the cell that contains the point. Example: 4
    // columns with s 0.5 give column 2.
    double u = (s * (sampleColumns));
    double v = (t * (sampleRows));

    int i = (int) u;
    int j = (int) v;
    return retrieveSampleValue(i, j);
  }

  /**
   * Maps a raster-wide sample index to its tile and the offset inside that tile. retrieveTile
   * receives the tile row before the column.
   */
  private int retrieveSampleValue(int aX, int aY) {
    int tileX = aX / fTileWidth;
    int tileY = aY / fTileHeight;
    ILcdTile tile = fRaster.retrieveTile(tileY, tileX);
    int relX = aX - fTileWidth * tileX;
    int relY = aY - fTileHeight * tileY;
    return tile.retrieveValue(relX, relY);
  }

  private int columnIndexAt(double xPos) {
    return (int) Math.floor((xPos - originX) / cellWidth);
  }

  private int rowIndexAt(double yPos) {
    return (int) Math.floor((yPos - originY) / cellHeight);
  }

  /**
   * Grid line n lies n cells from the first sample centre.
   */
  private double columnCoordinate(int n) {
    return originX + (n * cellWidth);
  }

  private double rowCoordinate(int n) {
    return originY + (n * cellHeight);
  }
}
