/*
 * Tests cross-country routing over distance functions on square areas, where a blocked area is
 * modelled as infinite cost to enter a point. Routes are checked by their node strings, their
 * straight-line length and their edges, and a null result is expected when the search limit or a
 * blocked end rules a route out. The expected nodes between the exact start and end sit on x.5
 * unit-cell centers.
 */
package com.luciad.network.algorithm.routing;

import com.luciad.network.function.ILcdCrossCountryDistanceFunction;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolyline;
import com.luciad.shape.shape2D.TLcdXYPoint;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.*;

public class CrossCountryRoutingTest {

  /** Closed bounds from (aX, aY) with the given size. */
  public static ILcdBounds bounds(double aX, double aY, double aWidth, double aHeight) {
    return new ILcdBounds() {
      public ILcdPoint getLocation() {
        return point(aX, aY);
      }

      public double getWidth() {
        return aWidth;
      }

      public double getHeight() {
        return aHeight;
      }

      public boolean contains2D(ILcdPoint aPoint) {
        // Closed on every side, so a point on the edge, such as x == aX + aWidth, counts as
        // inside.
        return aPoint.getX() >= aX && aPoint.getX() <= aX + aWidth && aPoint.getY() >= aY && aPoint.getY() <= aY + aHeight;
      }
    };
  }

  public static TLcdXYPoint point(double aX, double aY) {
    TLcdXYPoint p = new TLcdXYPoint();
    p.move2D(aX, aY);
    return p;
  }

  /** The 2D distance, or +INF when the end point lies in a blocked area. */
  private static ILcdCrossCountryDistanceFunction flat(double aSize, Predicate<ILcdPoint> aBlocked) {
    ILcdBounds bounds = bounds(0, 0, aSize, aSize);
    return new ILcdCrossCountryDistanceFunction() {
      public double computeDistance(ILcdPoint aStart, ILcdPoint aEnd) {
        // Only the end point is tested, so a step costs infinity exactly when it enters a blocked
        // point.
        return aBlocked.test(aEnd) ? Double.POSITIVE_INFINITY : Math.hypot(aEnd.getX() - aStart.getX(), aEnd.getY() - aStart.getY());
      }

      public ILcdBounds getBounds() {
        return bounds;
      }
    };
  }

  private static final ILcdCrossCountryDistanceFunction FLAT = flat(10, p -> false);

  private static ILcdRoute<ILcdPoint, ILcdPolyline> route(ILcdCrossCountryDistanceFunction aFunction, ILcdCrossCountryDistanceFunction aHeuristic,
                                                          double aX0, double aY0, double aX1, double aY1, double aMax) {
    // Every route in these tests uses an algorithm built with the arguments 1 and 1.
    return new TLcdCrossCountryShortestRouteAlgorithm(1, 1).getShortestRoute(point(aX0, aY0), point(aX1, aY1), aFunction, aHeuristic, aMax);
  }

  private static ILcdRoute<ILcdPoint, ILcdPolyline> route(ILcdCrossCountryDistanceFunction aFunction, double aX0, double aY0, double aX1, double aY1) {
    return route(aFunction, null, aX0, aY0, aX1, aY1, Double.POSITIVE_INFINITY);
  }

  private static List<String> points(ILcdRoute<ILcdPoint, ILcdPolyline> aRoute) {
    List<String> points = new ArrayList<>();
    for (int i = 0; i < aRoute.getNodeCount(); i++) {
      points.add(aRoute.getNode(i).toString());
    }
    return points;
  }

  private static double length(ILcdRoute<ILcdPoint, ILcdPolyline> aRoute) {
    double length = 0;
    for (int i = 1; i < aRoute.getNodeCount(); i++) {
      // Measured directly from the node coordinates, independent of the distance function.
      length += Math.hypot(aRoute.getNode(i).getX() - aRoute.getNode(i - 1).getX(), aRoute.getNode(i).getY() - aRoute.getNode(i - 1).getY());
    }
    return length;
  }

  @Test
  void flatStraightRoute() {
    ILcdRoute<ILcdPoint, ILcdPolyline> r = route(FLAT, 0.5, 0.5, 5.5, 0.5);
    assertEquals(List.of("(0.5, 0.5)", "(1.5, 0.5)", "(2.5, 0.5)", "(3.5, 0.5)", "(4.5, 0.5)", "(5.5, 0.5)"), points(r));
    // Six nodes one unit apart give five edges, each printed as start-end.
    assertEquals(5, r.getEdgeCount());
    assertEquals("(0.5, 0.5)-(1.5, 0.5)", r.getEdge(0).toString());
  }

  @Test
  void maximumSearchDistance() {
    // The route is exactly 5 long, so a limit of 5 still finds it and a limit of 4.5 does not.
    assertEquals(6, route(FLAT, null, 0.5, 0.5, 5.5, 0.5, 5).getNodeCount());
    assertNull(route(FLAT, null, 0.5, 0.5, 5.5, 0.5, 4.5));
  }

  @Test
  void heuristicOfTheFirstRing() {
    // FLAT doubles as the heuristic, and the diagonal is expected as six cell centers stepping by
    // one in both x and y.
    ILcdRoute<ILcdPoint, ILcdPolyline> r = route(FLAT, FLAT, 0.5, 0.5, 5.5, 5.5, Double.POSITIVE_INFINITY);
    assertEquals(List.of("(0.5, 0.5)", "(1.5, 1.5)", "(2.5, 2.5)", "(3.5, 3.5)", "(4.5, 4.5)", "(5.5, 5.5)"), points(r));
  }

  @Test
  void longDiagonalIsStraight() {
    ILcdRoute<ILcdPoint, ILcdPolyline> r = route(flat(40, p -> false), 0.5, 0.5, 39.5, 39.5);
    assertEquals(40, r.getNodeCount());
    for (int i = 0; i < 40; i++) {
      assertEquals(i + 0.5, r.getNode(i).getX());
      assertEquals(i + 0.5, r.getNode(i).getY());
    }
  }

  @Test
  void obstacles() {
    ILcdCrossCountryDistanceFunction block = flat(10, p -> p.getX() > 2 && p.getX() < 3 && p.getY() < 1);
    ILcdRoute<ILcdPoint, ILcdPolyline> r = route(block, 0.5, 0.5, 4.5, 0.5);
    assertFalse(points(r).contains("(2.5, 0.5)"));
    // The blocked cell is centered at (2.5, 0.5); the detour from 0.5 to 1.5, diagonally up to
    // (2.5, 1.5), down to (3.5, 0.5) and on to 4.5 is 1 + √2 + √2 + 1 = 2 + 2√2.
    assertEquals(2 + 2 * Math.sqrt(2), length(r), 1e-9);

    ILcdCrossCountryDistanceFunction wall = flat(10, p -> p.getX() > 3 && p.getX() < 4 && p.getY() < 8);
    // The wall blocks x between 3 and 4 for y below 8, so (3.5, 8.5) is the lowest open cell in
    // that column for the route to cross.
    assertTrue(points(route(wall, 0.5, 0.5, 6.5, 0.5)).contains("(3.5, 8.5)"));
  }

  @Test
  void impassableEndNextToTheStart() {
    // The end point itself is blocked, so reaching it costs infinity and no route is returned.
    assertNull(route(flat(10, p -> p.getX() > 1 && p.getX() < 2 && p.getY() < 1), 0.5, 0.5, 1.5, 0.5));
  }

  @Test
  void startAndEndPoints() {
    assertEquals(List.of("(0.3, 0.3)", "(0.7, 0.6)"), points(route(FLAT, 0.3, 0.3, 0.7, 0.6)));
    // Start and end keep their exact coordinates while the nodes in between sit on cell centers,
    // and a start and end in one cell give a two-node route.
    assertEquals(List.of("(0.2, 0.9)", "(1.5, 0.5)", "(2.5, 0.5)", "(3.5, 0.5)", "(4.7, 0.1)"), points(route(FLAT, 0.2, 0.9, 4.7, 0.1)));
    // x = 10.5 lies outside the closed 0..10 bounds.
    assertThrows(IllegalArgumentException.class, () -> route(FLAT, 0.5, 0.5, 10.5, 0.5));
    assertThrows(IllegalArgumentException.class, () -> new TLcdCrossCountryShortestRouteAlgorithm(0, 1));
  }
}
