package com.luciad.network.algorithm.routing;

import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolyline;
import com.luciad.shape.shape2D.TLcdXYLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal route that consists of a sequence of points, with a straight line
 * between each pair of consecutive points as edge.
 */
class PointRoute implements ILcdRoute {

  private List<ILcdPoint> points;

  /**
   * Creates a new empty PointRoute
   */
  public PointRoute() {
    points = new ArrayList<ILcdPoint>();
  }

  /**
   * Creates a new empty PointRoute while providing an estimate for the number of points in the route
   */
  public PointRoute(int aEstimatedNodeCount) {
    points = new ArrayList<ILcdPoint>(aEstimatedNodeCount);
  }


  @Override
  public int getEdgeCount() {
    // An empty route reports -1 edges and a single point reports 0.
    return getNodeCount() - 1;
  }

  public ILcdPolyline getEdgeLine(int aIndex) {
    // Valid for 0 to getEdgeCount() - 1. Each call builds a new line from copies of points aIndex
    // and aIndex + 1.
    return new TLcdXYLine(getPoint(aIndex).cloneAs2DEditablePoint(), getPoint(aIndex + 1).cloneAs2DEditablePoint());
  }

  void addPoint(ILcdPoint aNode) {
    points.add(aNode);
  }

  @Override
  public int getNodeCount() {
    return points.size();
  }

  public ILcdPoint getPoint(int aIndex) {
    return points.get(aIndex);
  }

  public ILcdPoint getFirstPoint() {
    return points.get(0);
  }

  public ILcdPoint getLastPoint() {
    return points.get(points.size() - 1);
  }

  @Override
  public String toString() {
    return points.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash follow the ordered point list, so the same points in reverse order form a
    // different route.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PointRoute that = (PointRoute) o;

    return points.equals(that.points);

  }

  @Override
  public int hashCode() {
    return points.hashCode();
  }

  // Implementation of ILcdRoute interface

  @Override
  public Object getEndNode() {
    return getLastPoint();
  }

  @Override
  public Object getStartNode() {
    return getFirstPoint();
  }

  @Override
  public Object getNode(int i) {
    return getPoint(i);
  }

  @Override
  public Object getEdge(int i) {
    return getEdgeLine(i);
  }
}
