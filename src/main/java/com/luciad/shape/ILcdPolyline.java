package com.luciad.shape;

/**
 * A line through a sequence of points.
 */
public interface ILcdPolyline {
}
