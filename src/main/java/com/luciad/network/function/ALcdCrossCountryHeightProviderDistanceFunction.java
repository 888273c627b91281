package com.luciad.network.function;

import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.util.height.ILcdHeightProvider;

/**
 * Convenience implementation of a distance function that retrieves
 * elevation data from an <code>ILcdHeightProvider</code>.
 * This implementation allows to trade off speed and precision.
 */
public abstract class ALcdCrossCountryHeightProviderDistanceFunction implements ILcdCrossCountryDistanceFunction {

  /**
   * The height provider.
   */
  private final ILcdHeightProvider heightProvider;

  /**
   * The computation mode.
   */
  private ComputationMode computationMode = ComputationMode.SIMPLE;

  private double sampleInterval;

  /**
   * An enumeration of possible computation precision instances.
   */
  public enum ComputationMode {

    /**
     * In this mode, the distance computation samples at fixed intervals along the route segment and
     * sums the individually calculated cross-country distances between the sample points.
     */
    FIXED_INTERVAL,

    /**
     * In this mode, the distance computation only makes use of the start and end coordinate of a
     * route segment.
     */
    SIMPLE
  }


  // Memory instances
  private final TLcdXYPoint startSample = new TLcdXYPoint();
  private final TLcdXYPoint endSample = new TLcdXYPoint();

  /**
   * Creates a new cross-country distance function using the given height provider.
   *
   * @param aHeightProvider An <code>ILcdHeightProvider</code> implementation that provides
   *                        elevation data.
   */
  public ALcdCrossCountryHeightProviderDistanceFunction(ILcdHeightProvider aHeightProvider) {
    heightProvider = aHeightProvider;
    sampleInterval = 1.0;
  }

  /**
   * Creates a new cross-country distance function using the given height provider and segment
   * sampling interval.
   *
   * @param aHeightProvider  An <code>ILcdHeightProvider</code> implementation that provides
   *                         elevation data.
   * @param aSampleInterval  The sample interval, in the coordinate unit of the height provider.
   */
  public ALcdCrossCountryHeightProviderDistanceFunction(ILcdHeightProvider aHeightProvider, double aSampleInterval) {
    heightProvider = aHeightProvider;
    sampleInterval = aSampleInterval;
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
   * <p>Sets the computation mode. The default value is {@link ComputationMode#SIMPLE}.</p>
   * <p>Note that {@link ComputationMode#FIXED_INTERVAL} is much more <i>expensive</i> to compute.
   * </p>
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
   * Returns the sample interval.
   *
   * @return the sample interval.
   */
  public double getSampleInterval() {
    return sampleInterval;
  }

  /**
   * <p>Sets the sample interval to use when sampling the terrain between two points. Setting this
   * to a small value will result in better computation precision at the cost of speed.</p>
   * <p>Defaults to 1.0 in the coordinate unit of the height provider. This value will be ignored
   * in case of computation mode {@link ComputationMode#SIMPLE}.</p>
   *
   * @param aSampleInterval the sample interval.
   */
  public void setSampleInterval(double aSampleInterval) {
    sampleInterval = aSampleInterval;
  }

  /**
   * Returns the height provider.
   *
   * @return the height provider.
   */
  public ILcdHeightProvider getHeightProvider() {
    return heightProvider;
  }

  /**
   * Computes the 3D distance between two points with a given height value.
   *
   * @param aStartPoint  the first point.
   * @param aStartHeight the first point's height value.
   * @param aEndPoint    the second point.
   * @param aEndHeight   the second point's height value.
   *
   * @return the distance between these points.
   */
  protected abstract double computeDistance(ILcdPoint aStartPoint,
                                            double aStartHeight,
                                            ILcdPoint aEndPoint,
                                            double aEndHeight);

  /**
   * Computes the distance between a single node-edge-node route step.
   *
   * @param aStartPoint         The previous route point.
   * @param aEndPoint           The next route point.
   *
   * @return the computed distance.
   */
  public double computeDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    // The setter rejects null, so the exception is reached only for a mode that has no case here.
    switch (computationMode) {
      case SIMPLE:
        return computeSimpleDistance(aStartPoint, aEndPoint);
      case FIXED_INTERVAL:
        return computeFixedIntervalDistance(aStartPoint, aEndPoint);
    }
    throw new IllegalStateException("No computation mode set");
  }

  public ILcdBounds getBounds() {
    return getHeightProvider().getBounds();
  }

  /**
   * Uses only the two endpoint heights, ignoring the terrain between them. It touches no shared
   * sample points, so it needs no lock.
   */
  private double computeSimpleDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    double startValue = heightProvider.retrieveHeightAt(aStartPoint);
    double endValue = heightProvider.retrieveHeightAt(aEndPoint);
    return computeDistance(aStartPoint, startValue, aEndPoint, endValue);
  }

  /**
   * Synchronized because startSample and endSample are shared across calls. They are also passed
   * to computeDistance, so implementations must not keep references to them.
   */
  private synchronized double computeFixedIntervalDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    // Splits the segment into steps of sampleInterval along its 2D length and sums one 3D distance
    // per step. The last step is clamped to end exactly at aEndPoint. Example: length 10 with
    // interval 3 gives deltaT 0.3 and steps ending at t = 0.3, 0.6, 0.9 and 1.0.
    double totDist = TLcdCartesian.distance2D(aStartPoint, aEndPoint);
    double deltaT = sampleInterval / totDist;
    // A zero interval makes no progress, so 0 is returned. Coinciding points with a positive
    // interval give an infinite deltaT and a single step. The interval must be positive for t to
    // advance.
    if (deltaT == 0.0) {
      return 0.0;
    }
    double t = Math.min(1.0, deltaT);

    startSample.move2D(aStartPoint);
    double startHeight = heightProvider.retrieveHeightAt(startSample);

    double ret = 0.0;
    while (t <= 1.0) {
      endSample.move2D(aStartPoint.getX() + t * (aEndPoint.getX() - aStartPoint.getX()),
                       aStartPoint.getY() + t * (aEndPoint.getY() - aStartPoint.getY()));
      double endHeight = heightProvider.retrieveHeightAt(endSample);

      ret += computeDistance(startSample, startHeight, endSample, endHeight);

      // Without this break, t would stay clamped at 1 and the loop would never end.
      if (t >= 1.0) {
        break;
      }
      // The next segment starts where this one ended
      startSample.move2D(endSample);
      startHeight = endHeight;

      t = Math.min(1.0, t + deltaT);
    }

    return ret;
  }
}
