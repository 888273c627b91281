package com.luciad.network.algorithm.routing;

import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.network.function.ILcdCrossCountryDistanceFunction;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolyline;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.util.TLcdOutOfBoundsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Calculates cross-country shortest routes over discretized areas.
 * </p>
 * <p>
 * The area is sampled, meaning that a pathfinding graph is generated from a sample grid, by doing a planar discretization
 * with the X and Y discretization steps, aligned with the bounds of the distance function.
 * </p>
 * <p>
 * A basic distance function computes the distance between two points.
 * An optional heuristic distance function telescopes the area to search: an estimate is computed for the minimum
 * possible distance between each considered point and the route end. If no heuristic distance function is given,
 * an estimate of zero is used.
 * </p>
 * <p>
 * The algorithm to find cross-country shortest routes is based on A*, which is an extension to the Dijkstra pathfinding algorithm.
 * It reduces possible paths to move between two points either orthogonally or at 45 degree angles.
 * Whenever possible, the cost of consecutive moves is computed over a straight segment instead.
 * </p>
 * <p><b>Warning:</b> this algorithm has to store considerable parts of the searched area in-memory.</p>
 * <p>
 * When the getShortestRoute method is called, it takes the following steps:
 * <ol>
 * <li>
 * <em>Setup</em><br/>Creates the data structures required for the algorithm,
 * and adds all possible candidates for the initial search loop.
 * </li>
 * <li>
 * <em>Search loop</em><br/>As long as there are search nodes left and no solution has yet been found,
 * the algorithm keeps sorting and updating search nodes.<br/>
 * Each node stores an associated direction (3 bits when packed), which is its backlink towards the start point.
 * A priority queue called the <em>open queue</em> is kept sorted by the total estimated cost: the sum of
 * the cost from the start point and the estimated cost to the end point. In every iteration, the lowest item is removed from it.
 * If this node is the end of the path then the algorithm finds the solution, and can exit the loop.
 * Otherwise, the algorithm continues with finding new neighbors.
 * </li>
 * <li>
 * <em>Neighborhood search</em><br/>Every neighbor (there are at most 8) of the currently visited
 * node becomes a new search node if it lies inside the bounds of the distance function,
 * if it hasn't been visited yet, and if its distance stays within the maximum search distance.<br/>
 * When all nodes of a block have been visited, the block is packed to save memory.
 * </li>
 * <li>
 * <em>Summary</em><br/>The resulting route is traced back from the end point to the start point along the stored directions.
 * </li>
 * </ol>
 * </p>
 */
public class TLcdCrossCountryShortestRouteAlgorithm {

  /*
  Internal direction definitions:
  7 0 1
  6   2
  5 4 3
   */
  static final byte DIR_NORTH = 0;
  static final byte DIR_NORTH_EAST = 1;
  static final byte DIR_EAST = 2;
  static final byte DIR_SOUTH_EAST = 3;
  static final byte DIR_SOUTH = 4;
  static final byte DIR_SOUTH_WEST = 5;
  static final byte DIR_WEST = 6;
  static final byte DIR_NORTH_WEST = 7;

  /**
   * Indexed by the direction constants above, with +Y as north. For example, DIR_SOUTH_WEST (5)
   * moves by (-1, -1).
   */
  static final int[] DIRECTION_DX = new int[] {0, 1, 1, 1, 0, -1, -1, -1};
  static final int[] DIRECTION_DY = new int[] {1, 1, 0, -1, -1, -1, 0, 1};
  static final int DIRECTION_BITS = 3;
  static final int NO_DIRECTION = 8;
  static final int DIRECTION_MASK = 7;

  /**
   * Blocks are 16 x 16 cells. An inner cell index is innerX * BLOCK_WIDTH + innerY, in the range
   * 0..255.
   */
  static final int BLOCK_WIDTH = 16;
  static final int BLOCK_SIZE = BLOCK_WIDTH * BLOCK_WIDTH;

  private double xDiscretizationStep;
  private double yDiscretizationStep;
  private double originX;
  private double originY;

  /**
   * Shifts grid coordinates so that cells near the start sit around 1073741823 (Integer.MAX_VALUE
   * / 2). This keeps them positive, so / and % by BLOCK_WIDTH give a block index and a 0..15 inner
   * index. With negative coordinates, Java's truncating division would map cell -1 to block 0 with
   * inner index -1.
   */
  static final int GRID_ORIGIN_OFFSET = (Integer.MAX_VALUE / 2);

  /**
   * Creates a new cross-country shortest route algorithm with the given discretization.
   * Steps must be positive!
   *
   * @param aXDiscretizationStep the X discretization step
   * @param aYDiscretizationStep the Y discretization step
   *
   */
  public TLcdCrossCountryShortestRouteAlgorithm(double aXDiscretizationStep, double aYDiscretizationStep) {
    if (aXDiscretizationStep <= 0 || aYDiscretizationStep <= 0) {
      throw new IllegalArgumentException("The discretization steps should be positive");
    }
    xDiscretizationStep = aXDiscretizationStep;
    yDiscretizationStep = aYDiscretizationStep;
  }

  /**
   * Returns the X step for route sampling discretization.
   *
   * @return the X step for route sampling discretization
   */
  public double getXDiscretizationStep() {
    return xDiscretizationStep;
  }

  /**
   * Sets the X step for route sampling discretization.
   *
   * @param aXDiscretizationStep the X step for route sampling discretization
   */
  public void setXDiscretizationStep(double aXDiscretizationStep) {
    if (aXDiscretizationStep <= 0) {
      throw new IllegalArgumentException("The discretization step should be positive");
    }
    xDiscretizationStep = aXDiscretizationStep;
  }

  /**
   * Returns the Y step for route sampling discretization.
   *
   * @return the Y step for route sampling discretization
   */
  public double getYDiscretizationStep() {
    return yDiscretizationStep;
  }

  /**
   * Sets the Y step for route sampling discretization.
   *
   * @param aYDiscretizationStep the Y step for route sampling discretization
   */
  public void setYDiscretizationStep(double aYDiscretizationStep) {
    if (aYDiscretizationStep <= 0) {
      throw new IllegalArgumentException("The discretization step should be positive");
    }
    yDiscretizationStep = aYDiscretizationStep;
  }

  /**
   * Returns the shortest route for a start and end coordinate, based on the distance functions passed in.
   * <p>
   * If you don't want to specify a heuristic function, you can pass in {@code null} for the <b>aHeuristicDistanceFunction</b> parameter.
   *
   *
   * @param aStartPoint             start point
   * @param aEndPoint               end point
   * @param aDistanceFunction       distance function to use as the move distance. This function acts like the distance function
   *                                used to calculate the movement costs.
   * @param aHeuristicDistanceFunction distance function to use as a heuristic for the route finding algorithm.
   * @param aMaxSearchDistance      the maximum search distance you want this algorithm to cover.
   * @return the shortest route for a start and end coordinate, based on the distance functions passed in, if defined
   * and within the specified search range, otherwise null.
   * @see ILcdCrossCountryDistanceFunction
   */
  public ILcdRoute<ILcdPoint, ILcdPolyline> getShortestRoute(ILcdPoint aStartPoint,
                                                             ILcdPoint aEndPoint,
                                                             ILcdCrossCountryDistanceFunction aDistanceFunction,
                                                             ILcdCrossCountryDistanceFunction aHeuristicDistanceFunction,
                                                             double aMaxSearchDistance) {
    ILcdBounds bounds = aDistanceFunction.getBounds();
    if (bounds.contains2D(aStartPoint) && bounds.contains2D(aEndPoint)) {
      double boundsX0 = bounds.getLocation().getX();
      double boundsY0 = bounds.getLocation().getY();

      //align (0, 0) with the bounds of the model
      long startDiscrX = Math.round((aStartPoint.getX() - boundsX0) / xDiscretizationStep);
      // originX and originY are instance fields rewritten on every call and read throughout the
      // search. Calls on one instance must therefore not overlap.
      long startDiscrY = Math.round((aStartPoint.getY() - boundsY0) / yDiscretizationStep);
      // Snaps the origin to a whole number of steps from the bounds corner, so cell edges line up
      // with the bounds. For example, boundsX0 = 10, step 2 and start x = 15.3 give round(2.65) =
      // 3 and originX = 16.
      originX = boundsX0 + startDiscrX * xDiscretizationStep;
      originY = boundsY0 + startDiscrY * yDiscretizationStep;

      BlockGrid<BlockState> routingResult = search(aStartPoint, aEndPoint, aDistanceFunction, aHeuristicDistanceFunction, aMaxSearchDistance);

      GraphPoint graphStartPoint = toGraphPoint(aStartPoint);
      GraphPoint graphEndPoint = toGraphPoint(aEndPoint);

      //Backtrack route from endPointPart
      int block_x = graphEndPoint.graphX / BLOCK_WIDTH;
      int block_y = graphEndPoint.graphY / BLOCK_WIDTH;
      int block_internal_x = graphEndPoint.graphX % BLOCK_WIDTH;
      int block_internal_y = graphEndPoint.graphY % BLOCK_WIDTH;
      // Column-major offset within the block, matching the layout used by NodeBlock and
      // PackedBlock.
      int block_offset = block_internal_x * BLOCK_WIDTH + block_internal_y;

      // The end cell counts as reached only if its block exists and marks it visited. Otherwise
      // the search ran out of open nodes or hit the maximum distance, and null is returned.
      BlockState currentBlock = routingResult.get(block_x, block_y);
      if (currentBlock != null && currentBlock.isVisited(block_offset)) {
        List<GraphPoint> reverseRoute = new ArrayList<GraphPoint>();
        int coord_x = graphEndPoint.graphX;
        int coord_y = graphEndPoint.graphY;
        reverseRoute.add(new GraphPoint(coord_x, coord_y));

        // Each stored direction points one cell back toward the start, so following the directions
        // walks the path in reverse until the start cell is reached. The start cell's own
        // direction is never read.
        while (coord_x != graphStartPoint.graphX || coord_y != graphStartPoint.graphY) {
          byte currDir = currentBlock.getDirection(block_offset);
          coord_x += DIRECTION_DX[currDir];
          coord_y += DIRECTION_DY[currDir];
          reverseRoute.add(new GraphPoint(coord_x, coord_y));

          block_x = coord_x / BLOCK_WIDTH;
          block_y = coord_y / BLOCK_WIDTH;
          block_internal_x = coord_x % BLOCK_WIDTH;
          block_internal_y = coord_y % BLOCK_WIDTH;
          block_offset = block_internal_x * BLOCK_WIDTH + block_internal_y;
          currentBlock = routingResult.get(block_x, block_y);
        }

        //Convert into a route
        PointRoute route = new PointRoute(reverseRoute.size());
        route.addPoint(aStartPoint);
        // Index 0 is the end cell and the last index is the start cell. Both are skipped because
        // the exact aStartPoint and aEndPoint replace their cell centres.
        for (int i = reverseRoute.size() - 2; i > 0; --i) {
          // Each intermediate point is a fresh clone of the start point, then moved to its cell
          // centre.
          ILcd2DEditablePoint p = aStartPoint.cloneAs2DEditablePoint();
          //Convert grid coordinates to model coordinates
          moveToModel(reverseRoute.get(i), p);
          route.addPoint(p);
        }
        route.addPoint(aEndPoint);

        return route;
      } else {
        //could not find a route
        return null;
      }
    } else {
      throw new IllegalArgumentException("The start or end point should lie inside the bounds of the distance function");
    }
  }

  BlockGrid<BlockState> search(ILcdPoint aStartPoint, ILcdPoint aEndPoint,
                               ILcdCrossCountryDistanceFunction aDistanceFunction,
                               ILcdCrossCountryDistanceFunction aHeuristicDistanceFunction,
                               double aDistance) {
    // A zero heuristic orders the open queue by path cost alone, as in Dijkstra's algorithm.
    if (aHeuristicDistanceFunction == null) {
      aHeuristicDistanceFunction = new ZeroDistanceFunction(aDistanceFunction.getBounds());
    }

    GraphPoint startPointGraph = toGraphPoint(aStartPoint);
    GraphPoint endPointGraph = toGraphPoint(aEndPoint);

    //Estimate the number of blocks between start and end point, used as initial map capacity
    int width = Math.abs(endPointGraph.graphX - startPointGraph.graphX) + 3;
    int height = Math.abs(endPointGraph.graphY - startPointGraph.graphY) + 3;
    // Rounds up to whole blocks after a 3-cell margin. For example, a 30-cell span gives 33 cells
    // and 3 blocks. The result is only used as the initial map capacity.
    int size_x = (width + BLOCK_WIDTH - 1) / BLOCK_WIDTH;
    int size_y = (height + BLOCK_WIDTH - 1) / BLOCK_WIDTH;

    //Remember if a node has been visited
    int blockCoordOffset = Integer.MAX_VALUE / (2 * BLOCK_WIDTH);
    // Integer.MAX_VALUE / 32 = 67108863, which is about the block index of cells near
    // GRID_ORIGIN_OFFSET. The tracked min/max therefore start where the search starts.
    BlockGrid<NodeBlock> active_node_blocks = new BlockGrid<NodeBlock>(blockCoordOffset, blockCoordOffset, size_x * size_y);
    BlockGrid<PackedBlock> finished_node_blocks = new BlockGrid<PackedBlock>(blockCoordOffset, blockCoordOffset, size_x * size_y);

    //Sorted queue of open nodes
    IndexedMinHeap temp_route_heap = new IndexedMinHeap(active_node_blocks);

    int end_bx = endPointGraph.graphX / BLOCK_WIDTH;
    int end_by = endPointGraph.graphY / BLOCK_WIDTH;
    int end_ix = endPointGraph.graphX % BLOCK_WIDTH;
    int end_iy = endPointGraph.graphY % BLOCK_WIDTH;

    int start_bx = startPointGraph.graphX / BLOCK_WIDTH;
    int start_by = startPointGraph.graphY / BLOCK_WIDTH;
    int start_ix = startPointGraph.graphX % BLOCK_WIDTH;
    int start_iy = startPointGraph.graphY % BLOCK_WIDTH;

    {
      //setup start point when visited
      //stored here so the path can be reconstructed when the end point is reached
      int start_offset = start_ix * BLOCK_WIDTH + start_iy;
      NodeBlock startBlock = new NodeBlock();
      startBlock.visited[start_offset] = true;
      // The start cell is never queued or popped. With one extra pending count this block's count
      // cannot reach zero, so it stays an active NodeBlock for the whole search.
      startBlock.pendingCount++;//can't remove yet
      active_node_blocks.setCell(start_bx, start_by, startBlock);
    }

    //initialize the temp_route_heap queue with initial directions
    for (int initDirection = 0; initDirection < 8; ++initDirection) {
      GraphPoint currPoint = new GraphPoint(startPointGraph.graphX + DIRECTION_DX[initDirection],
                                            startPointGraph.graphY + DIRECTION_DY[initDirection]);
      int cur_bx = currPoint.graphX / BLOCK_WIDTH;
      int cur_by = currPoint.graphY / BLOCK_WIDTH;
      int cur_ix = currPoint.graphX % BLOCK_WIDTH;
      int cur_iy = currPoint.graphY % BLOCK_WIDTH;

      //Retrieve or create block
      NodeBlock block = active_node_blocks.get(cur_bx, cur_by);
      // A neighbour may fall in a different block than the start when the start lies on a block
      // edge.
      if (block == null) {
        block = new NodeBlock();
        active_node_blocks.setCell(cur_bx, cur_by, block);
      }

      //Establish inverse route to start point for start point and its direct neighbors
      int cur_offset = cur_ix * BLOCK_WIDTH + cur_iy;
      // Backlinks of the first ring point straight at the start cell, so backtracking ends there.
      block.directions[cur_offset] = oppositeDirection(initDirection);

      //Is the point the endpoint?
      ILcdPoint currPointModel;
      // If the neighbour is the end cell, the exact end point is used instead of the cell centre,
      // so its cost is measured to the true end.
      if (cur_bx == end_bx && cur_by == end_by && cur_ix == end_ix && cur_iy == end_iy) {
        currPointModel = aEndPoint;
      } else {
        currPointModel = toModelPoint(currPoint);
      }

      //Only consider points inside the bounds of the distance function
      if (aDistanceFunction.getBounds().contains2D(currPointModel)) {
        double distance = aDistanceFunction.computeDistance(aStartPoint, currPointModel);
        double distanceToEnd = aHeuristicDistanceFunction.computeDistance(currPointModel, aEndPoint);

        // These nodes carry no straight segment, so their own neighbours always start a new
        // segment. Impassable moves and moves beyond the maximum distance are dropped.
        if (distance < Double.POSITIVE_INFINITY && distance <= aDistance) {
          temp_route_heap.add(new RouteNode(cur_bx, cur_by, cur_ix, cur_iy, distance, distance + distanceToEnd));
        }
      }
    }

    //pre-allocate coords for the model coordinates of the points, to optimize performance
    TLcdXYPoint curPointModel = new TLcdXYPoint();
    TLcdXYPoint nextPointModel = new TLcdXYPoint();
    int counter = 0;
    boolean debug = debugUpdateRate > 0;
    boolean foundSolution = false;

    //main point-finding loop
    while (!temp_route_heap.isEmpty() && !foundSolution) {
      //remove current node, as it is the node with the lowest estimated distance
      RouteNode cur_node = (RouteNode) temp_route_heap.pop();

      int cur_bx = cur_node.blockX;
      int cur_by = cur_node.blockY;
      int cur_ix = cur_node.innerX;
      int cur_iy = cur_node.innerY;
      int cur_coord_x = cur_bx * BLOCK_WIDTH + cur_ix;
      int cur_coord_y = cur_by * BLOCK_WIDTH + cur_iy;

      //if we found the end, then start constructing the return route
      if (end_bx == cur_bx && end_by == cur_by && end_ix == cur_ix && end_iy == cur_iy) {
        foundSolution = true;
      }

      //add a visited neighbor for the current node and find the accompanying route point
      int cur_block_offset = cur_ix * BLOCK_WIDTH + cur_iy;
      NodeBlock cur_block = active_node_blocks.get(cur_bx, cur_by);
      if (cur_block == null) {
        //new block, create and add to map
        cur_block = new NodeBlock();
        active_node_blocks.setCell(cur_bx, cur_by, cur_block);
        // A finished block has all 256 cells visited, so popping a cell that falls in one means a
        // cell was queued twice.
        if (finished_node_blocks.get(cur_bx, cur_by) != null) {
          throw new IllegalStateException("Revisiting finished block?!");
        }
      }
      // Each cell leaves the open queue once, so pendingCount counts down from 256 for ordinary
      // blocks.
      cur_block.visited[cur_block_offset] = true;
      --cur_block.pendingCount;

      // Packing keeps only the directions: 256 cells at 3 bits each, in 26 ints instead of the
      // byte, boolean and int arrays.
      if (cur_block.pendingCount == 0) {
        //all nodes of this block have been visited, pack it
        //and move it to the save area, to save memory
        finished_node_blocks.setCell(cur_bx, cur_by, new PackedBlock(cur_block.directions));
        active_node_blocks.setCell(cur_bx, cur_by, null);
      }

      //cache the model coordinates for the current node, this will become the source node for all later steps
      moveToModelAt(cur_coord_x, cur_coord_y, curPointModel);

      //now evaluate all neighbors of the current node, and add those that are reachable to the priority queue
      for (int direction = 0; direction <= 7; ++direction) {
        int next_bx = cur_bx;
        int next_by = cur_by;
        int next_ix = cur_ix;
        int next_iy = cur_iy;
        int next_coord_x = cur_coord_x;
        int next_coord_y = cur_coord_y;

        //move one node in that direction, and normalize
        next_ix += DIRECTION_DX[direction];
        next_coord_x += DIRECTION_DX[direction];
        next_iy += DIRECTION_DY[direction];
        next_coord_y += DIRECTION_DY[direction];

        // A move changes the inner index by at most one, so a single wrap into the adjacent block
        // is enough.
        if (next_ix == BLOCK_WIDTH) {
          ++next_bx;
          next_ix = 0;
        }
        else if (next_ix == -1) {
          --next_bx;
          next_ix = BLOCK_WIDTH - 1;
        }

        if (next_iy == BLOCK_WIDTH) {
          ++next_by;
          next_iy = 0;
        }
        else if (next_iy == -1) {
          --next_by;
          next_iy = BLOCK_WIDTH - 1;
        }

        //we can't go to negative or maximal coordinates
        if (next_coord_x < 0 || next_coord_y < 0 || next_coord_x >= Integer.MAX_VALUE || next_coord_y >= Integer.MAX_VALUE) {
          continue;
        }

        // fast check if the this node was finished at a packed location
        if (finished_node_blocks.get(next_bx, next_by) != null) {
          // A block is only finished once every cell in it was visited, so any cell inside it can
          // be skipped.
          continue;
        }

        // check if the next node was already visited, if so, ignore (in-place by block)
        int next_ioffset = next_ix * BLOCK_WIDTH + next_iy;
        NodeBlock next_block = active_node_blocks.get(next_bx, next_by);
        if (next_block != null && next_block.visited[next_ioffset]) {
          continue;
        }

        // check that the next node lies inside the bounds of the distance function
        // retrieve model coordinates:
        if (next_bx == end_bx && next_by == end_by && next_ix == end_ix && next_iy == end_iy) {
          nextPointModel.move2D(aEndPoint);
        }
        else {
          moveToModelAt(next_coord_x, next_coord_y, nextPointModel);
        }
        // Cells outside the distance function's bounds are never queued. Their block is only
        // created after this check.
        if (!aDistanceFunction.getBounds().contains2D(nextPointModel)) {
          continue;
        }
        if (next_block == null) {
          next_block = new NodeBlock();
          active_node_blocks.setCell(next_bx, next_by, next_block);
        }

        //determine the straight distance from the current point to the next point
        double nextDist = aDistanceFunction.computeDistance(curPointModel, nextPointModel);
        double next_edge_min_dist = cur_node.pathCost + nextDist;
        double nextEucl = TLcdCartesian.distance2D(cur_coord_x, cur_coord_y, next_coord_x, next_coord_y);

        // An infinite distance from the distance function marks an impassable move, and such moves
        // are dropped.
        if (next_edge_min_dist < Double.POSITIVE_INFINITY) {
          //otherwise, the edge is valid, add it to the temporary queue
          //for this purpose, decide what the final costs would be if we would extend the current segment with the next node
          if (next_edge_min_dist <= aDistance) {
            // The maximum search distance limits the accumulated path cost, not the Euclidean
            // distance.
            double next_edge_min_dist_to_straight;
            StraightSegment next_edge_straight_segment;

            //try to extend the current straight segment
            byte oldNextEdgeDir = next_block.directions[next_ioffset];
            // The tentative backlink is restored right after the segment attempt. The backlink
            // only changes for real below, when the new cost wins.
            next_block.directions[next_ioffset] = oppositeDirection(direction);
            next_edge_straight_segment = extendSegment(next_coord_x, next_coord_y, (byte) direction, nextEucl, nextDist, cur_node.straightSegment);
            next_block.directions[next_ioffset] = oldNextEdgeDir;
            if (next_edge_straight_segment != null) {
              // Along a straight segment, the cost is the cost up to the segment start plus the
              // scaled cost of the whole segment. It does not sum per-step costs.
              next_edge_min_dist = cur_node.straightStartCost + next_edge_straight_segment.cost;
              next_edge_min_dist_to_straight = cur_node.straightStartCost;
            }
            else {
              //could not extend straight segment, start a new one
              LinkedGraphPoint next_graph_point = new LinkedGraphPoint(next_coord_x, next_coord_y, null);
              next_edge_straight_segment = new StraightSegment(next_graph_point, next_graph_point, (byte) NO_DIRECTION, (byte) NO_DIRECTION,
                                                               0, 0);
              // The new segment begins at the next node, so its start cost is the path cost there.
              next_edge_min_dist_to_straight = next_edge_min_dist;
            }

            double next_edge_est_dist_to_end = aHeuristicDistanceFunction.computeDistance(nextPointModel, aEndPoint);
            double next_edge_est_dist = next_edge_min_dist + next_edge_est_dist_to_end;

            byte oppositeDir = oppositeDirection(direction);
            int next_queue_index = next_block.heapIndices[next_ioffset];
            // -1, set in the NodeBlock constructor, marks a cell that is not in the open queue.
            if (next_queue_index != -1) {
              // the node is already in the heap, if the new path is shorter then update its position
              RouteNode node = (RouteNode) temp_route_heap.get(next_queue_index);
              // Only a strictly lower path cost replaces the queued entry. On ties, the first
              // backlink is kept.
              if (next_edge_min_dist < node.pathCost) {

                // set new distance for next node in the priority queue entry
                node.pathCost = next_edge_min_dist;
                node.estimatedTotalCost = next_edge_est_dist;
                node.straightStartCost = next_edge_min_dist_to_straight;
                node.straightSegment = next_edge_straight_segment;
                temp_route_heap.update(node);

                //at the same time, set the direction of the next node to the opposite of the current node
                next_block.directions[next_ioffset] = oppositeDir;
              }
            }
            else {
              // not in the heap yet, add a node to the priority queue
              RouteNode node = new RouteNode(next_bx, next_by, next_ix, next_iy, next_edge_min_dist, next_edge_est_dist);
              node.straightStartCost = next_edge_min_dist_to_straight;
              node.straightSegment = next_edge_straight_segment;
              temp_route_heap.add(node);

              //at the same time, set the direction of the next node to the opposite of the current node
              next_block.directions[next_ioffset] = oppositeDir;
            }
          }
        }
      }

      // debugUpdateRate of zero or less disables the periodic debugSearchState calls.
      ++counter;
      //here we can invoke debugging methods if debugUpdateRate > 0
      if (debug && counter % debugUpdateRate == 0) {
        debugSearchState(active_node_blocks, finished_node_blocks, temp_route_heap);
      }
    }
    //here we can invoke debugging methods if debugUpdateRate > 0
    if (debug) {
      debugSearchState(active_node_blocks, finished_node_blocks, temp_route_heap);
    }

    //collect
    int x = Math.min(finished_node_blocks.getMinX(), active_node_blocks.getMinX());
    // The result grid's bounds cover both grids. Its capacity is the total block count.
    int y = Math.min(finished_node_blocks.getMinY(), active_node_blocks.getMinY());
    int s = active_node_blocks.size() + finished_node_blocks.size();

    BlockGrid<BlockState> ret = new BlockGrid<BlockState>(x, y, s);
    // Active and packed blocks both implement BlockState, so backtracking can read directions from
    // either kind.
    ret.mergeFrom(active_node_blocks);
    ret.mergeFrom(finished_node_blocks);

    return ret;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  void debugSearchState(BlockGrid<NodeBlock> aActiveNodeBlocks,
                        BlockGrid<PackedBlock> aFinishedNodeBlocks,
                        IndexedMinHeap aTempRouteHeap) {

  }

  @SuppressWarnings({"UnusedDeclaration"})
  void setDebugUpdateRate(int aDebugUpdateRate) {
    debugUpdateRate = aDebugUpdateRate;
  }

  /**
   * Grows the segment by one cell in direction aEndDir. Returns null when the segment would use
   * more than two directions, when the two directions are not neighbours, or when the cells stray
   * from a straight line.
   */
  StraightSegment extendSegment(int aEndNodeX, int aEndNodeY, byte aEndDir, double aEndEucl, double aEndDist,
                                StraightSegment aStartSegment) {
    if (aStartSegment == null) {
      return null;
    }

    // NO_DIRECTION marks a direction slot that is still unassigned.
    byte dir1 = aStartSegment.startDirection;
    byte dir2 = aStartSegment.endDirection;

    if (dir1 == NO_DIRECTION) {
      // The current segment has no direction yet, try to assign one
      dir1 = aEndDir;
    }
    else if (dir2 == NO_DIRECTION) {
      // Neighbouring directions differ by 1 in exactly one of dx and dy. For example, N (0,1) and
      // NE (1,1) give 1 and are accepted, while N and E (1,0) give 2 and are rejected.
      dir2 = aEndDir;
      // The current segment has a direction, only adjacent and neighbors are allowed
      if ((Math.abs(DIRECTION_DX[dir2] - DIRECTION_DX[dir1]) + Math.abs(DIRECTION_DY[dir2] - DIRECTION_DY[dir1])) > 1) {
        return null;
      }
    }
    else if (aEndDir != dir1 && aEndDir != dir2) {
      // The straight segment has directions and we're not on either of them
      return null;
    }

    // The new end links back to the previous end, so the chain of points can be walked back to the
    // segment start. The start point is shared with the old segment.
    StraightSegment segment = new StraightSegment(aStartSegment.startPoint, new LinkedGraphPoint(aEndNodeX, aEndNodeY,
                                                                                                 aStartSegment.endPoint), dir1, dir2,
                                                  aStartSegment.euclideanDistance + aEndEucl, aStartSegment.distance + aEndDist);
    // An infinite cost means the points no longer fit a straight line, and the caller starts a new
    // segment.
    segment.cost = segmentCost(segment);
    if (segment.cost != Double.POSITIVE_INFINITY) {
      return segment;
    }
    return null;
  }

  /**
   * Returns the summed move costs scaled by the ratio of straight-line length to summed step
   * lengths. For example, step lengths 1 + √2 + 1 ≈ 3.41 over a straight span of √10 ≈ 3.16 scale
   * the costs by about 0.93. Returns positive infinity when the chain is not a straight rasterized
   * line.
   */
  double segmentCost(StraightSegment aSegment) {
    double sumDists = aSegment.distance;
    double sumEuclDists = aSegment.euclideanDistance;

    LinkedGraphPoint start = aSegment.startPoint;
    LinkedGraphPoint end = aSegment.endPoint;

    int dx = start.graphX - end.graphX;
    int dy = start.graphY - end.graphY;
    // The axis with the larger extent is the major axis. When the extents are equal, Y is used.
    boolean maxDirX = Math.abs(dx) > Math.abs(dy);
    int stepX = dx > 0 ? 1 : -1;
    int stepY = dy > 0 ? 1 : -1;

    //Validate for every movement against the ideal straight line, backwards
    for (LinkedGraphPoint p = end; p.previous != null; p = p.previous) {
      // Walking back from the end, every step must advance exactly one cell along the major axis.
      GraphPoint point = p;
      GraphPoint prevPoint = p.previous;
      if (maxDirX) {
        //x direction
        if (prevPoint.graphX - point.graphX != stepX) {
          return Double.POSITIVE_INFINITY;
        }
        // t runs from 0 at the end toward 1 at the start, along the ideal line.
        double t = (double) (point.graphX - end.graphX) / (double) dx;
        // Compute the shrinked dy
        double distY = Math.abs(point.graphY - (end.graphY + dy * t));
        // A cell one or more units off the ideal line breaks straightness.
        if (distY >= 1.0) {
          return Double.POSITIVE_INFINITY;
        }
      }
      else {
        //y direction
        if (prevPoint.graphY - point.graphY != stepY) {
          return Double.POSITIVE_INFINITY;
        }
        double t = (double) (point.graphY - end.graphY) / (double) dy;
        // Compute the shrinked dx
        double distX = Math.abs(point.graphX - (end.graphX + dx * t));
        if (distX >= 1.0) {
          return Double.POSITIVE_INFINITY;
        }
      }
    }

    double totalEuclDist = TLcdCartesian.distance2D(start.graphX, start.graphY, end.graphX, end.graphY);
    return sumDists * (totalEuclDist / sumEuclDists);
  }

  /**
   * Returns the direction + 4 modulo 8. 7 and any other value fall to the default and give 3.
   */
  static byte oppositeDirection(int aDirection) {
    switch (aDirection) {
      case 0:
        return 4;
      case 1:
        return 5;
      case 2:
        return 6;
      case 3:
        return 7;
      case 4:
        return 0;
      case 5:
        return 1;
      case 6:
        return 2;
      default:
        return 3;
    }
  }

  /**
   * Read access to directions and visited flags, shared by active and packed blocks.
   */
  interface BlockState {
    byte getDirection(int aIndex);

    boolean isVisited(int aIndex);
  }

  /**
   * Search state for one active block: backlink per cell, visited flag, open-queue index, and the
   * count of cells not yet popped.
   */
  static class NodeBlock implements BlockState {
    int pendingCount = BLOCK_SIZE;
    byte[] directions = new byte[BLOCK_SIZE];
    boolean[] visited = new boolean[BLOCK_SIZE];
    int[] heapIndices = new int[BLOCK_SIZE];

    public NodeBlock() {
      for (int i = 0; i < BLOCK_SIZE; i++) {
        heapIndices[i] = -1;
      }
    }

    public byte getDirection(int aIndex) {
      return directions[aIndex];
    }

    public boolean isVisited(int aIndex) {
      return visited[aIndex];
    }
  }

  /**
   * Directions of a finished block, 10 cells per int at 3 bits each.
   */
  static class PackedBlock implements BlockState {
    /*
  Accomodates 10 entries in an 32-bit integer, N = floor(32 / 3).
    [ 0 .. BLOCK_SIZE / N - 1 ] -> directions controlled by first sub-block until Block_size / N
    [ BLOCK_SIZE / N - BLOCK_SIZE / N * 2 - 1 ] -> directions controlled by seconds sub-block, etc
    Every BLOCK_SIZE / N blocks, advance 3 * BLOCK_SIZE / N bits.
   */
    private static final int CELLS_PER_INT = 32 / DIRECTION_BITS;
    /**
     * (256 + 9) / 10 = 26 ints. Bits 30 and 31 of each int stay unused.
     */
    private static final int INT_COUNT = (BLOCK_SIZE + CELLS_PER_INT - 1) / CELLS_PER_INT;

    int[] packedDirections = new int[INT_COUNT];

    public PackedBlock(byte[] aDirections) {
      for (int i = 0; i < aDirections.length; ++i) {
        setDirection(i, aDirections[i]);
      }
    }

    public void setDirection(int aIndex, byte aDirection) {
      int int_index = aIndex / CELLS_PER_INT;
      int int_offset = aIndex % CELLS_PER_INT;
      int dir_shift = int_offset * DIRECTION_BITS;
      // Clears the 3-bit slot before OR-ing in the new value. For example, index 25 uses int 2 at
      // shift 15.
      packedDirections[int_index] = packedDirections[int_index] & ~(DIRECTION_MASK << dir_shift);
      packedDirections[int_index] = packedDirections[int_index] | (aDirection << dir_shift);
    }

    public byte getDirection(int aIndex) {
      int int_index = aIndex / CELLS_PER_INT;
      int int_offset = aIndex % CELLS_PER_INT;
      // The highest shift is 27, so the slot lies below the sign bit and the arithmetic shift plus
      // mask returns 0..7.
      return ((byte) ((packedDirections[int_index] >> int_offset * DIRECTION_BITS) & DIRECTION_MASK));
    }

    /**
     * Only fully visited blocks are packed, so every cell counts as visited.
     */
    public boolean isVisited(int aIndex) {
      return true;
    }
  }

  /**
   * Open-queue entry for one cell, ordered by estimatedTotalCost only.
   */
  static class RouteNode implements Comparable {

    /**
     * accumulated distance from start point
     */
    public double pathCost;

    /**
     * estimated total distance from start to end point via this node
     */
    public double estimatedTotalCost;

    public int blockX;
    public int innerX;
    public int blockY;
    public int innerY;
    public int innerOffset;

    public double straightStartCost; // distance from start point to the start of straightSegment
    public StraightSegment straightSegment;

    RouteNode(int aBx, int aBy, int aIx, int aIy, double aDistance, double aEstimateDistance) {
      pathCost = aDistance;
      estimatedTotalCost = aEstimateDistance;

      blockX = aBx;
      blockY = aBy;
      innerX = aIx;
      innerY = aIy;
      innerOffset = innerX * BLOCK_WIDTH + innerY;

      straightSegment = null;
      // Without a straight segment, the straight start cost equals the path cost.
      straightStartCost = pathCost;
    }

    public int compareTo(Object other) {
      RouteNode otherNode = ((RouteNode) other);
      return Double.compare(estimatedTotalCost, otherNode.estimatedTotalCost);
    }

  }

  /**
   * Map from block coordinates to blocks. It tracks the min/max block coordinates seen, and these
   * bounds never shrink on removal.
   */
  static class BlockGrid<E> extends HashMap {
    /**
     * Reused for lookups and removals to avoid allocating a key each time. It is never stored in
     * the map, so mutating it cannot corrupt stored keys.
     */
    private final GridKey keyScratch = new GridKey();
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    BlockGrid(int aX, int aY, int aSize) {
      super(aSize);
      maxX = minX = aX;
      maxY = minY = aY;
    }

    public E get(int aX, int aY) {
      keyScratch.set(aX, aY);
      return (E) get(keyScratch);
    }

    /**
     * A null value removes the cell, and the bounds keep their earlier extent.
     */
    public void setCell(int aX, int aY, E value) {
      if (value != null) {
        // A stored key needs its own GridKey instance, because keyScratch changes on every lookup.
        putAt(new GridKey(aX, aY), value);
      }
      else {
        keyScratch.set(aX, aY);
        remove(keyScratch);
      }
    }

    public E putAt(GridKey key, E value) {
      minX = Math.min(minX, key.gridX);
      maxX = Math.max(maxX, key.gridX);
      minY = Math.min(minY, key.gridY);
      maxY = Math.max(maxY, key.gridY);
      return (E) super.put(key, value);
    }

    /**
     * Bounds are merged directly, so they hold however the entries are copied.
     */
    public void mergeFrom(BlockGrid<? extends E> aGrid) {
      minX = Math.min(minX, aGrid.minX);
      maxX = Math.max(maxX, aGrid.maxX);
      minY = Math.min(minY, aGrid.minY);
      maxY = Math.max(maxY, aGrid.maxY);
      super.putAll(aGrid);
    }

    /**
     * Routed through putAt so that every inserted key updates the bounds.
     */
    public void putAll(Map m) {
      for (Object o : m.entrySet()) {
        Map.Entry<? extends GridKey, ? extends E> entry = (Map.Entry<? extends GridKey, ? extends E>) o;
        putAt(entry.getKey(), entry.getValue());
      }
    }

    public int getMinX() {
      return minX;
    }

    public int getMinY() {
      return minY;
    }

    public int getMaxX() {
      return maxX;
    }

    public int getMaxY() {
      return maxY;
    }

    public int getWidth() {
      return maxX - minX + 1;
    }

    public int getHeight() {
      return maxY - minY + 1;
    }

    /**
     * Plain HashMap puts also go through putAt, so the bounds stay current.
     */
    public Object put(Object aKey, Object aValue) {
      return putAt((GridKey) aKey, (E) aValue);
    }
  }

  /**
   * Block coordinate key. The equals and hashCode methods compare and hash by value, so a mutated
   * scratch key finds the stored entry.
   */
  static class GridKey {
    int gridX;
    int gridY;

    public GridKey() {
    }

    public GridKey(int aX, int aY) {
      gridX = aX;
      gridY = aY;
    }

    public void set(int aX, int aY) {
      this.gridX = aX;
      this.gridY = aY;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      GridKey gridKey = (GridKey) o;

      if (gridX != gridKey.gridX) return false;
      if (gridY != gridKey.gridY) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = gridX;
      result = 31 * result + gridY;
      return result;
    }
  }

  // Empty dummy distance function
  static class ZeroDistanceFunction implements ILcdCrossCountryDistanceFunction {

    private ILcdBounds fBounds;

    public ZeroDistanceFunction(ILcdBounds aBounds) {
      fBounds = aBounds;
    }

    @Override
    public double computeDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
      return 0;
    }

    @Override
    public ILcdBounds getBounds() {
      return fBounds;
    }
  }

  /**
   * Cell coordinates in grid space, offset by GRID_ORIGIN_OFFSET.
   */
  static class GraphPoint {
    final int graphX;
    final int graphY;

    public GraphPoint(int aX, int aY) {
      this.graphX = aX;
      this.graphY = aY;
    }
  }

  /**
   * Points of a straight segment, linked from its end back to its start.
   */
  static class LinkedGraphPoint extends GraphPoint {
    final LinkedGraphPoint previous;

    public LinkedGraphPoint(int aX, int aY, LinkedGraphPoint aPrev) {
      super(aX, aY);
      this.previous = aPrev;
    }
  }

  static class StraightSegment {
    final LinkedGraphPoint startPoint;
    final LinkedGraphPoint endPoint;
    final double distance;
    final double euclideanDistance;
    final byte startDirection;
    final byte endDirection;
    /**
     * Filled in by extendSegment once segmentCost has been computed.
     */
    double cost;

    StraightSegment(LinkedGraphPoint aSegmentStart, LinkedGraphPoint aSegmentEnd, byte aDir1, byte aDir2, double aSegmentEucl,
                    double aSegmentDist) {
      startPoint = aSegmentStart;
      endPoint = aSegmentEnd;
      distance = aSegmentDist;
      euclideanDistance = aSegmentEucl;
      startDirection = aDir1;
      endDirection = aDir2;
    }
  }

  /**
   * floor puts a point exactly on a cell edge into the higher cell. With originX = 16 and step 2,
   * x = 15.3 gives floor(-0.35) = -1, so the cell is offset - 1.
   */
  GraphPoint toGraphPoint(ILcdPoint aModelPoint) {
    return new GraphPoint(
        (int) Math.floor((aModelPoint.getX() - originX) / xDiscretizationStep) + GRID_ORIGIN_OFFSET,
        (int) Math.floor((aModelPoint.getY() - originY) / yDiscretizationStep) + GRID_ORIGIN_OFFSET);
  }

  ILcd2DEditablePoint toModelPoint(GraphPoint aGraphPoint) {
    TLcdXYPoint ret = new TLcdXYPoint();
    moveToModelAt(aGraphPoint.graphX, aGraphPoint.graphY, ret);
    return ret;
  }

  ILcd2DEditablePoint toModelPointAt(int aX, int aY) {
    TLcdXYPoint ret = new TLcdXYPoint();
    moveToModelAt(aX, aY, ret);
    return ret;
  }

  void moveToModel(GraphPoint aGraphPoint, ILcd2DEditablePoint aPointSFCT) {
    moveToModelAt(aGraphPoint.graphX, aGraphPoint.graphY, aPointSFCT);
  }

  /**
   * Returns the cell centre. Cell offset - 1 with originX = 16 and step 2 maps to 16 + (-0.5 * 2)
   * = 15.
   */
  void moveToModelAt(int aX, int aY, ILcd2DEditablePoint aPointSFCT) {
    aPointSFCT.move2D(
        originX + ((double) (aX - GRID_ORIGIN_OFFSET) + 0.5) * xDiscretizationStep,
        originY + ((double) (aY - GRID_ORIGIN_OFFSET) + 0.5) * yDiscretizationStep);
  }

  private int debugUpdateRate;

  static {
    TLcdOutOfBoundsException.internal(new byte[]{-117, -9, 89, 109, -19, 101, 77, 9, -80, 94, -98});
  }
}
