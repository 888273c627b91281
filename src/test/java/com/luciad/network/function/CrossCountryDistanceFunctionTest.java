/*
 * Checks how cross-country distance functions price a straight segment over terrain values, using
 * a 3D length whose third axis is the sampled value. A one-row raster with samples 0, 10, 10, 10
 * and a step-shaped height provider make the expected distances easy to add up by hand. The tests
 * compare the default cell-by-cell pricing with the approximate single-segment mode and with
 * fixed-interval sampling.
 */
package com.luciad.network.function;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.height.ILcdHeightProvider;
import org.junit.jupiter.api.Test;

import static com.luciad.network.algorithm.routing.CrossCountryRoutingTest.bounds;
import static com.luciad.network.algorithm.routing.CrossCountryRoutingTest.point;
import static org.junit.jupiter.api.Assertions.*;

class CrossCountryDistanceFunctionTest {

  private static double length3D(ILcdPoint aStart, double aStartValue, ILcdPoint aEnd, double aEndValue) {
    // Euclidean length with the value difference as the third component, e.g. a 1-unit step from 0
    // to 10 gives sqrt(101).
    return Math.sqrt(Math.pow(aEnd.getX() - aStart.getX(), 2) + Math.pow(aEnd.getY() - aStart.getY(), 2) + Math.pow(aEndValue - aStartValue, 2));
  }

  /** One tile holding one row of samples [0, 10, 10, 10] over the given bounds. */
  private static ALcdCrossCountryRasterDistanceFunction raster(double aX) {
    int[] samples = {0, 10, 10, 10};
    ILcdTile tile = new ILcdTile() {
      public int getWidth() {
        return 4;
      }

      public int getHeight() {
        return 1;
      }

      public int retrieveValue(int aColumn, int aRow) {
        return samples[aColumn];
      }
    };
    // The same tile answers every tile request. The bounds move with aX, so the same samples can
    // sit at negative x.
    ILcdBounds bounds = bounds(aX, 0, 4, 1);
    ILcdRaster raster = new ILcdRaster() {
      public ILcdTile retrieveTile(int aRow, int aColumn) {
        return tile;
      }

      public int getTileColumnCount() {
        return 1;
      }

      public int getTileRowCount() {
        return 1;
      }

      public ILcdBounds getBounds() {
        return bounds;
      }

      public int getDefaultValue() {
        return 0;
      }
    };
    return new ALcdCrossCountryRasterDistanceFunction(raster) {
      protected double computeDistance(ILcdPoint aStart, double aStartValue, ILcdPoint aEnd, double aEndValue) {
        return length3D(aStart, aStartValue, aEnd, aEndValue);
      }
    };
  }

  @Test
  void rasterPricing() {
    ALcdCrossCountryRasterDistanceFunction f = raster(0);
    // By default each cell step is priced: from the 0 cell into the first 10 cell costs sqrt(1 +
    // 100), then two flat unit steps add 2. The reverse direction gives the same total.
    assertEquals(Math.sqrt(101) + 2, f.computeDistance(point(0.5, 0.5), point(3.5, 0.5)), 1e-9);
    assertEquals(Math.sqrt(101) + 2, f.computeDistance(point(3.5, 0.5), point(0.5, 0.5)), 1e-9);
    f.setComputationMode(ALcdCrossCountryRasterDistanceFunction.ComputationMode.APPROXIMATE);
    // APPROXIMATE prices one segment from value 0 to 10 over 3 units: sqrt(9 + 100).
    assertEquals(Math.sqrt(109), f.computeDistance(point(0.5, 0.5), point(3.5, 0.5)), 1e-9);
  }

  @Test
  void rasterAtNegativeCoordinates() {
    double twin = raster(0).computeDistance(point(1.8, 0.5), point(0.2, 0.5));
    assertEquals(10.65, twin, 0.005);
    // Shifting the raster and both points by -4 must leave the distance unchanged, so cell lookup
    // behaves the same below zero.
    assertEquals(twin, raster(-4).computeDistance(point(-2.2, 0.5), point(-3.8, 0.5)), 1e-9);
  }

  @Test
  void heightProviderPricing() {
    ILcdBounds bounds = bounds(0, 0, 10, 10);
    ILcdHeightProvider heights = new ILcdHeightProvider() {
      public double retrieveHeightAt(ILcdPoint aPoint) {
        return aPoint.getX() < 5 ? 0 : 10;
      }

      public ILcdBounds getBounds() {
        return bounds;
      }
    };
    ALcdCrossCountryHeightProviderDistanceFunction f = new ALcdCrossCountryHeightProviderDistanceFunction(heights) {
      protected double computeDistance(ILcdPoint aStart, double aStartHeight, ILcdPoint aEnd, double aEndHeight) {
        return length3D(aStart, aStartHeight, aEnd, aEndHeight);
      }
    };
    // Default pricing here matches using only the end heights: sqrt(10² + 10²).
    assertEquals(Math.sqrt(200), f.computeDistance(point(0, 0), point(10, 0)), 1e-9);
    f.setComputationMode(ALcdCrossCountryHeightProviderDistanceFunction.ComputationMode.FIXED_INTERVAL);
    f.setSampleInterval(3);
    // Samples at x = 0, 3, 6, 9 and the end 10 read heights 0, 0, 10, 10, 10. That gives flat 3,
    // then sqrt(9 + 100), then flat 3, then a final flat 1.
    assertEquals(3 + Math.sqrt(109) + 3 + 1, f.computeDistance(point(0, 0), point(10, 0)), 1e-9);
  }
}
