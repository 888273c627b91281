package com.luciad.network.algorithm.routing;

import com.luciad.internal.network.graph.GraphRoute;
import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.internal.network.graph.numeric.NumericGraph;
import com.luciad.internal.network.graph.numeric.PartitionedGraph;
import com.luciad.network.function.ILcdDistanceFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdTraversalDirection;
import com.luciad.network.graph.partition.ILcdLimitedEditablePartitionedGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.TLcdLimitedEditablePartitionedGraph;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.network.graph.route.TLcdRoute;
import com.luciad.network.graph.route.TLcdRouteUtil;
import com.luciad.shape.ILcdBounded;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A routing algorithm that uses a graph hierarchy to find a shortest route between two nodes.
 *
 * <p>A graph hierarchy is a <code>ILcdPartitionedGraph</code>.
 * The graph hierarchy is partitioned into main partitions. Each of these main partitions can in turn be
 * partitioned into sub-partitions (and so forth). This algorithm
 * finds the shortest route in the following phases:
 * <ol>
 * <li><b>Selection phase</b> : main partitions that contain neither the start node nor the
 * end node are abstracted into a graph with an edge between each pair
 * of nodes in that main partition. The value of an abstracted edge
 * corresponds to the value of the shortest path between the two nodes in the original partition.
 * These values are read from the distance table that is returned by an
 * <code>ILcdShortestRouteDistanceTableProvider</code>.</li>
 * <li>If the start or end node are contained in main partitions that contain sub-partitions, then
 * the algorithm is recursively applied to these main partitions.</li>
 * <li>If elements from the original graph need to be considered (i.e., if the start or
 * end node are contained in partitions that do not contain sub-partitions), these can be
 * enumerated again when creating the route.</li>
 * </ol>
 * These steps ensure that the number of abstracted nodes is relatively
 * low.</p>
 *
 * <p>When this algorithm is constructed, a <code>ILcdShortestRouteDistanceTableProvider</code>
 * is needed for retrieving distance
 * tables. The algorithm will internally call the
 * <code>ILcdShortestRouteDistanceTableProvider.getGraph</code> method to obtain
 * the graph behind a distance table.</p>
 *
 * @see ILcdShortestRouteDistanceTable
 * @see ILcdShortestRouteDistanceTableProvider
 */

public class TLcdPartitionedShortestRouteAlgorithm implements ILcdShortestRouteAlgorithm {

  /**
   * Null until a provider is passed to the constructor or setter; computeRoute throws
   * IllegalStateException while it is still null.
   */
  private ILcdShortestRouteDistanceTableProvider distanceTableProvider;
  /**
   * Read once when the class loads; it is the number of worker threads the top-level refinement
   * starts.
   */
  private static final int processorCount = Runtime.getRuntime().availableProcessors();

  /**
   * Creates a new instance of this algorithm without setting a distance
   * table provider. The provider should be
   * set before attempting to compute routes.
   *
   * @see #setDistanceTableProvider
   */
  public TLcdPartitionedShortestRouteAlgorithm() {
  }

  /**
   * Creates a new instance of this algorithm with
   * a given distance table provider. The algorithm will internally use the passed-in
   * distance table provider to retrieve all distance tables needed by this algorithm.
   *
   * @param aShortestRouteDistanceTableProvider The provider that will be used as the source for
   * distance table information.
   *
   * @see #setDistanceTableProvider
   */
  public TLcdPartitionedShortestRouteAlgorithm( ILcdShortestRouteDistanceTableProvider aShortestRouteDistanceTableProvider ) {
    // Only the constructor rejects null; setDistanceTableProvider accepts it, and the failure then
    // appears later in computeRoute.
    if ( aShortestRouteDistanceTableProvider == null ) {
      throw new NullPointerException( "The distance table provider must not be null." );
    }
    this.distanceTableProvider = aShortestRouteDistanceTableProvider;
  }

  /**
   * Sets the distance table provider that is used by
   * this algorithm to retrieve distance tables.
   *
   * @param aShortestRouteDistanceTableProvider The provider that will be used as the source for
   * distance table information.
   *
   * @see ILcdShortestRouteDistanceTableProvider
   * @see #getShortestRoute
   */
  public void setDistanceTableProvider( ILcdShortestRouteDistanceTableProvider aShortestRouteDistanceTableProvider ) {
    distanceTableProvider = aShortestRouteDistanceTableProvider;
  }

  @Override
  public <N, E> ILcdRoute<N, E> getShortestRoute( ILcdGraph<N, E> aGraph,
                                                  ILcdRoute<N, E> aPrecedingRoute,
                                                  ILcdRoute<N, E> aSucceedingRoute,
                                                  ILcdEdgeValueFunction<N, E> aEdgeCostFunction,
                                                  ILcdDistanceFunction<N, E> aHeuristicDistanceFunction ) {
    // Only this public entry may start threads; nested calls from workers pass false.
    return computeRoute( aGraph, aPrecedingRoute, aSucceedingRoute, aEdgeCostFunction, aHeuristicDistanceFunction, true );
  }

  @SuppressWarnings( "unchecked" )
  <N, E> ILcdRoute<N, E> computeRoute( ILcdGraph<N, E> aGraph,
                                       ILcdRoute<N, E> aPrecedingRoute,
                                       ILcdRoute<N, E> aSucceedingRoute,
                                       ILcdEdgeValueFunction<N, E> aEdgeCostFunction,
                                       ILcdDistanceFunction<N, E> aHeuristicDistanceFunction,
                                       boolean aStartNewThreads ) {
    if ( distanceTableProvider == null ) {
      throw new IllegalStateException( "No distance table provider was set on the routing algorithm." );
    }

    // The graph must be an ILcdPartitionedGraph, or this cast throws ClassCastException.
    ILcdPartitionedGraph<N, E> search_graph = buildSearchGraph( new ArrayList<ILcdPartitionedGraph<N, E>>(), 
                                                                (ILcdPartitionedGraph<N, E>) aGraph,
                                                                aPrecedingRoute,
                                                                aSucceedingRoute );

    // Wraps the caller's cost function so abstracted edges are priced from distance tables, while
    // original edges keep the caller's cost and order.
    ILcdEdgeValueFunction<N, E> partitioned_edge_value_function = new PartitionEdgeValueFunction<N, E>( aGraph,
                                                                                                        aEdgeCostFunction,
                                                                                                        aEdgeCostFunction.getOrder() );

    // Call the s-t routing algorithm to compute the high level route.

    TLcdShortestRouteAlgorithm c_star = new TLcdShortestRouteAlgorithm();
    ILcdRoute<N, E> high_level_route = c_star.getShortestRoute( search_graph,
                                                                aPrecedingRoute,
                                                                aSucceedingRoute,
                                                                partitioned_edge_value_function,
                                                                aHeuristicDistanceFunction );

    // A null high-level route means no route exists, so refinement is skipped and null is
    // returned.
    return high_level_route == null ? null :
           refineRoute( aGraph,
                        search_graph,
                        high_level_route,
                        aEdgeCostFunction,
                        aHeuristicDistanceFunction,
                        aStartNewThreads );
  }

  /**
   * Creates a new search graph for the given base graph.
   *
   * @param aGraph  the base graph
   * @param aPrecedingRoute the route preceding the requested route, or <code>null</code>
   * @param aSucceedingRoute the route succeeding the requested route, or <code>null</code>
   *
   * @return  a new, hierarchical search graph.
   */
  private <N, E> ILcdPartitionedGraph<N, E> createSearchGraph( ILcdPartitionedGraph<N, E> aGraph,
                                                               ILcdRoute<N, E> aPrecedingRoute,
                                                               ILcdRoute<N, E> aSucceedingRoute ) {
    return buildSearchGraph( new ArrayList<ILcdPartitionedGraph<N, E>>(), aGraph, aPrecedingRoute, aSucceedingRoute );
  }

  /**
   * Builds the search graph.
   *
   * @param aGraphHierarchy the graphs that contain <code>aGraph</code>, outermost first
   * @param aGraph  the base graph
   * @param aPrecedingRoute the route preceding the requested route, or <code>null</code>
   * @param aSucceedingRoute the route succeeding the requested route, or <code>null</code>
   */
  @SuppressWarnings( "unchecked" )
  <N, E> ILcdPartitionedGraph buildSearchGraph( List<ILcdPartitionedGraph<N, E>> aGraphHierarchy,
                                                ILcdPartitionedGraph<N, E> aGraph,
                                                ILcdRoute<N, E> aPrecedingRoute,
                                                ILcdRoute<N, E> aSucceedingRoute ) {
    // Works on a copy so the caller's list is never changed; each recursion level passes on a list
    // that ends with its own graph.
    List<ILcdPartitionedGraph<N, E>> sub_graph_hierarchy = new ArrayList<ILcdPartitionedGraph<N, E>>();
    sub_graph_hierarchy.addAll( aGraphHierarchy );
    sub_graph_hierarchy.add( aGraph );
    // Passed to every DistanceTableGraph built at this level; it is false only for IdMappedGraph
    // inputs.
    boolean substitute_nodes = !( aGraph instanceof IdMappedGraph );

    // Loop over all partitions to see whether they should be abstracted.
    // Partitions are abstracted if they neither contain the start nor
    // the end route.
    // If a partition that is not abstracted in turn contains
    // partitions, the algorithm will be applied recursively.
    List<ILcdGraph<N, E>> partitionsList = new ArrayList<ILcdGraph<N, E>>();

    Enumeration<ILcdGraph<N, E>> partitions = aGraph.getPartitions();
    while ( partitions.hasMoreElements() ) {
      ILcdGraph<N, E> partition = partitions.nextElement();

      ILcdGraph fully_connected_graph;
      // Partitioned partitions touched by either route are searched recursively; all others are
      // collapsed into a distance table graph.
      if ( partition instanceof ILcdPartitionedGraph ) {
        // If the partition is an <code>ILcdPartitionedGraph</code>, then check if it either
        // contains the start route or the end route. If yes, then recursively call this algorithm,
        // otherwise construct a DistanceTableGraph.
        if ( ( aPrecedingRoute != null && TLcdRouteUtil.isPartlyContainedInGraph( aPrecedingRoute, partition ) ) ||
             ( aSucceedingRoute != null && TLcdRouteUtil.isPartlyContainedInGraph( aSucceedingRoute, partition ) ) ) {
          // Recursively redo the abstraction step
          ILcdGraph partition_search_graph = buildSearchGraph( sub_graph_hierarchy,
                                                               (ILcdPartitionedGraph<N, E>) partition,
                                                               aPrecedingRoute,
                                                               aSucceedingRoute );
          partitionsList.add( partition_search_graph );
          continue;
        }

        // Otherwise abstract the partition into a DistanceTableGraph
        fully_connected_graph = new DistanceTableGraph( distanceTableProvider,
                                                        (List) sub_graph_hierarchy,
                                                        partition,
                                                        substitute_nodes );
        partitionsList.add( fully_connected_graph );
        continue;
      }

      // When the partition does not contain sub partitions, keep it if it
      // contains the start or end route.
      if ( ( aPrecedingRoute != null && TLcdRouteUtil.isPartlyContainedInGraph( aPrecedingRoute, partition ) ) ||
           ( aSucceedingRoute != null && TLcdRouteUtil.isPartlyContainedInGraph( aSucceedingRoute, partition ) ) ) {
        partitionsList.add( partition );
        continue;
      }

      // rebuild the partition
      fully_connected_graph = new DistanceTableGraph( distanceTableProvider,
                                                      (List) sub_graph_hierarchy,
                                                      partition,
                                                      substitute_nodes );
      partitionsList.add( fully_connected_graph );
    }

    ILcdGraph boundary_graph = aGraph.getBoundaryGraph();

    // Every entry in partitionsList must be a NumericGraph here, including recursive results, or
    // toArray throws ArrayStoreException.
    if ( aGraph instanceof IdMappedGraph ) {
      IdMappedGraph original_graph = (IdMappedGraph) aGraph;
      NumericGraph[] partitions_array = new NumericGraph[ partitionsList.size() ];
      partitionsList.toArray( partitions_array );
      return new NumericHighLevelGraph( original_graph.getGraphId(),
                                        original_graph.getGraphIdBitLength(),
                                        original_graph.getLocalIdBitLength(),
                                        partitions_array,
                                        (NumericGraph) aGraph.getBoundaryGraph() );
    } else {
      ILcdLimitedEditablePartitionedGraph search_graph;
      if ( aGraph instanceof ILcdBounded ) {
        search_graph = new PartitionSearchGraph();
      } else {
        search_graph = new PartitionSearchGraph();
      }

      for ( ILcdGraph partition : partitionsList ) {
        search_graph.addPartition( partition, 2, 2 );
      }

      // Update the boundary graph
      Enumeration boundary_edges = boundary_graph.getEdges();
      // Boundary edges are copied unchanged so that the collapsed and kept partitions stay
      // connected to each other.
      while ( boundary_edges.hasMoreElements() ) {
        Object edge = boundary_edges.nextElement();
        search_graph.addBoundaryEdge( edge,
                                      boundary_graph.getStartNode( edge ),
                                      boundary_graph.getEndNode( edge ),
                                      2, 2 );
      }

      return search_graph;
    }
  }

  @SuppressWarnings( "unchecked" )
  private ILcdRoute refineRoute( ILcdGraph aGraph,
                                 ILcdPartitionedGraph aSearchGraph,
                                 ILcdRoute aHighLevelRoute,
                                 ILcdEdgeValueFunction aEdgeValueFunction,
                                 ILcdDistanceFunction aDistanceFunction,
                                 boolean aStartNewThreads ) {
    // The given high level route can be split into a series of smaller routes,
    // that can be refined separately.
    // Stepping over the set of virtual edges in the route allows us to create a
    // set of start/end pairs for which to compute smaller routes. The final route
    // will be a concatenation of these smaller routes.

    SegmentDispatcher dispatcher = new SegmentDispatcher( aHighLevelRoute );
    // Workers pull segments from one shared dispatcher, so at most processorCount threads run
    // however many segments there are.
    if ( aStartNewThreads ) {
      List<Thread> threads = new ArrayList<Thread>();
      for ( int i = 0; i < processorCount; i++ ) {
        Runnable runnable = new SegmentRouteWorker( aGraph,
                                                    aSearchGraph,
                                                    aHighLevelRoute,
                                                    aEdgeValueFunction,
                                                    aDistanceFunction,
                                                    dispatcher );

        Thread thread = new Thread( runnable );
        thread.setPriority( Thread.MIN_PRIORITY );
        thread.start();
        
        threads.add( thread );
      }

      // All workers must finish before the sub-routes are read; join also makes their writes to
      // the list visible to this thread.
      for ( Thread thread : threads ) {
        try {
          thread.join();
        } catch ( InterruptedException e ) {
          throw new RuntimeException( "Routing algorithm was interrupted unexpectedly.", e );
        }
      }
    } else {
      Runnable runnable = new SegmentRouteWorker( aGraph,
                                                  aSearchGraph,
                                                  aHighLevelRoute,
                                                  aEdgeValueFunction,
                                                  aDistanceFunction,
                                                  dispatcher );
      runnable.run();
    }

    // Flatten results.
    List<ILcdRoute> sub_routes = dispatcher.getSubRoutes();
    List<Object> edges = new ArrayList<Object>();
    List<Object> nodes = new ArrayList<Object>();
    for ( ILcdRoute sub_route : sub_routes ) {
      for ( int i = 0; i < sub_route.getEdgeCount(); i++ ) {
        edges.add( sub_route.getEdge( i ) );
      }
      for ( int i = 0; i < sub_route.getNodeCount(); i++ ) {
        // Consecutive sub-routes share their joining node; for example, A-B followed by B-C yields
        // nodes A, B, C rather than A, B, B, C.
        if ( nodes.isEmpty() || !nodes.get( nodes.size() - 1 ).equals( sub_route.getNode( i ) ) ) {
          nodes.add( sub_route.getNode( i ) );
        }
      }
    }
    // An empty high-level route has no segments: the route is its one node.
    if ( nodes.isEmpty() ) {
      nodes.add( aHighLevelRoute.getStartNode() );
    }
    return new GraphRoute( nodes, edges );
  }

  /**
   * Descends through partitions until it reaches the level whose boundary graph holds the edge, or
   * a non-partitioned leaf.
   */
  private ILcdGraph findContainingGraph( ILcdGraph aGraph, Object aEdge ) {
    if ( aGraph instanceof ILcdPartitionedGraph ) {
      // A boundary edge returns the partitioned graph itself, which is not a DistanceTableGraph,
      // so the worker copies that edge unchanged.
      if (((ILcdPartitionedGraph) aGraph).getBoundaryGraph().containsEdge(aEdge)) {
        return aGraph;
      } else {
        return findContainingGraph( ( ( ILcdPartitionedGraph ) aGraph ).getPartitionForEdge( aEdge ), aEdge );
      }
    } else {
      return aGraph;
    }
  }

  // Helper classes

  private static class SegmentDispatcher {
    private ILcdRoute highLevelRoute;
    private int nextIndex = 0;
    private List<ILcdRoute> subRoutes;

    private SegmentDispatcher( ILcdRoute aHighLevelRoute ) {
      this.highLevelRoute = aHighLevelRoute;
      // Pre-filled with nulls so workers can set results by index without changing the list's
      // size.
      subRoutes = new ArrayList<ILcdRoute>( aHighLevelRoute.getEdgeCount() );
      for ( int i = 0; i < highLevelRoute.getEdgeCount(); i++ ) {
        subRoutes.add( null );
      }
    }

    /**
     * Synchronized so each segment index is handed to exactly one worker; -1 signals that none are
     * left.
     */
    public synchronized int claimNextSegment() {
      if ( nextIndex < highLevelRoute.getEdgeCount() ) {
        return nextIndex++;
      }
      return -1;
    }

    public List<ILcdRoute> getSubRoutes() {
      return subRoutes;
    }
  }

  /**
   * Inner class because it reads distanceTableProvider and calls computeRoute on the enclosing
   * algorithm.
   */
  private class SegmentRouteWorker implements Runnable {

    private ILcdGraph graph;
    private ILcdGraph searchGraph;
    private ILcdRoute highLevelRoute;
    private ILcdEdgeValueFunction edgeValueFunction;
    private ILcdDistanceFunction distanceFunction;
    private SegmentDispatcher dispatcher;

    private SegmentRouteWorker( ILcdGraph aGraph,
                                ILcdGraph aSearchGraph,
                                ILcdRoute aHighLevelRoute,
                                ILcdEdgeValueFunction aEdgeValueFunction,
                                ILcdDistanceFunction aDistanceFunction,
                                SegmentDispatcher aRouteDispatcher ) {
      this.graph = aGraph;
      this.searchGraph = aSearchGraph;
      this.highLevelRoute = aHighLevelRoute;
      this.dispatcher = aRouteDispatcher;
      this.edgeValueFunction = aEdgeValueFunction;
      this.distanceFunction = aDistanceFunction;
    }

    @Override
    public void run() {
      // One plain search instance per worker, reused for every segment that worker claims.
      TLcdShortestRouteAlgorithm c_star = new TLcdShortestRouteAlgorithm();
      int next_segment_index;
      while ( ( next_segment_index = dispatcher.claimNextSegment() ) != -1 ) {
        // Find a containing graph.
        // Not all highlevel edges are simple single edges from the original graph,
        // others symbolize a set of edges. Find out what they represent and recursively
        // call the algorithm if needed.

        ILcdGraph search_sub_graph = findContainingGraph( searchGraph, highLevelRoute.getEdge( next_segment_index ) );
        // The high-level edge is abstracted, so the real path is computed in the graph behind its
        // distance table; this relies on the provider returning the same graph for the same table.
        if ( search_sub_graph instanceof DistanceTableGraph ) {
          // retrieve the graph behind the distance table of the abstracted partition
          ILcdGraph graph;
          graph = distanceTableProvider.getGraph( ( (DistanceTableGraph) search_sub_graph ).getDistanceTable() );
          ILcdRoute sub_route;
          // Nested partitions are refined recursively with aStartNewThreads false, so no thread
          // starts more threads.
          if ( graph instanceof ILcdPartitionedGraph ) {
            sub_route =
                computeRoute( graph,
                              new TLcdRoute( graph,
                                             highLevelRoute.getNode( next_segment_index ) ),
                              new TLcdRoute( graph,
                                             highLevelRoute.getNode( next_segment_index +
                                                                     1 ) ),
                              edgeValueFunction, distanceFunction,
                              false );
          } else {
            sub_route = c_star
                .getShortestRoute( graph,
                                   new TLcdRoute( graph,
                                                  highLevelRoute.getNode( next_segment_index ) ),
                                   new TLcdRoute( graph,
                                                  highLevelRoute.getNode( next_segment_index +
                                                                          1 ) ),
                                   edgeValueFunction,
                                   distanceFunction );
          }
          dispatcher.getSubRoutes().set( next_segment_index, sub_route );
        } else {
          // Here graph is the worker's field; the local of the same name exists only in the other
          // branch.
          TLcdRoute route = new TLcdRoute( graph,
                                           highLevelRoute.getNode( next_segment_index ) );
          // An edge that is not abstracted is already an original edge, so it is copied as a
          // one-edge route.
          route.addEdgeAtEnd( highLevelRoute.getEdge( next_segment_index ) );
          dispatcher.getSubRoutes().set( next_segment_index, route );
        }
      }
    }
  }

  /**
   * <code>ILcdEdgeValueFunction</code> that helps in computing edge values for the
   * search graph.
   */
  static class PartitionEdgeValueFunction<N, E> implements ILcdEdgeValueFunction {

    /**
     * Original edges are priced against this graph, not the search graph passed in by the search.
     */
    private ILcdGraph originalGraph;
    private ILcdEdgeValueFunction edgeValueFunction;
    private int order;

    public PartitionEdgeValueFunction( ILcdGraph aOriginalGraph, ILcdEdgeValueFunction aEdgeValueFunction, int aOrder ) {
      this.originalGraph = aOriginalGraph;
      this.edgeValueFunction = aEdgeValueFunction;
      this.order = aOrder;
    }

    @Override
    public double computeEdgeValue( ILcdGraph aGraph, ILcdRoute aPrecedingRoute, Object aEdge, TLcdTraversalDirection aTraversalDirection ) {

      // Abstracted edges take their value from the distance table of their owner graph;
      // two consecutive abstracted edges of the same owner graph are not allowed.
      if ( aEdge instanceof DistanceTableGraph.NodeEdge ) {
        DistanceTableGraph.NodeEdge edge = (DistanceTableGraph.NodeEdge) aEdge;
        // The preceding route must be non-null; with no edges yet there is nothing to compare
        // against.
        if ( aPrecedingRoute.getEdgeCount() > 0 ) {
          Object previous_edge = aPrecedingRoute.getEdge( aPrecedingRoute.getEdgeCount() - 1 );
          if ( previous_edge instanceof DistanceTableGraph.NodeEdge ) {
            DistanceTableGraph edge_route_graph = edge.getOwnerGraph();
            DistanceTableGraph previous_edge_route_graph = ( (DistanceTableGraph.NodeEdge) previous_edge ).getOwnerGraph();
            if ( edge_route_graph == previous_edge_route_graph ) {
              // A table distance already covers the best path between any two nodes of that
              // partition, so two abstracted edges of the same owner in a row are blocked with
              // infinite cost.
              return Double.POSITIVE_INFINITY;
            }
          }
        }
        // The value is the table distance from the end of the preceding route to the edge's end
        // node.
        return edge.getOwnerGraph().getDistanceTable().getDistance( aPrecedingRoute.getEndNode(), edge.getEndNode() );
      } else {
        // compute the cost using the original edge value function
        return edgeValueFunction.computeEdgeValue( originalGraph,
                                                   aPrecedingRoute,
                                                   aEdge,
                                                   aTraversalDirection );
      }
    }

    @Override
    public int getOrder() {
      return order;
    }

  }

  private static class PartitionSearchGraph extends TLcdLimitedEditablePartitionedGraph {
    @Override
    public ILcdGraph getPartitionForEdge( Object aEdge ) {
      // Abstracted edges belong to their owner graph directly; other edges are found by scanning
      // the partitions, and null is returned when none contains the edge.
      if ( aEdge instanceof DistanceTableGraph.NodeEdge ) {
        return ( (DistanceTableGraph.NodeEdge) aEdge ).getOwnerGraph();
      } else {
        Enumeration partitions = getPartitions();
        while ( partitions.hasMoreElements() ) {
          ILcdGraph partition = (ILcdGraph) partitions.nextElement();
          if ( partition.containsEdge( aEdge ) ) {
            return partition;
          }
        }
      }
      return null;
    }
  }

  /**
   * Numeric counterpart of PartitionSearchGraph, with the same rule for abstracted edges.
   */
  private static class NumericHighLevelGraph extends PartitionedGraph {
    private NumericHighLevelGraph( long aGraphId,
                                   int aGraphIdBitLength,
                                   int aPartitionIdBitLength,
                                   NumericGraph[] aPartitions,
                                   NumericGraph aBoundaryGraph ) {
      super( aGraphId, aGraphIdBitLength, aPartitionIdBitLength, aPartitions, aBoundaryGraph, null );
    }

    @Override
    public IdMappedGraph getEdgePartition( Object aEdge ) {
      if ( aEdge instanceof DistanceTableGraph.NodeEdge ) {
        return ( (DistanceTableGraph.NodeEdge) aEdge ).getOwnerGraph();
      } else {
        return super.getEdgePartition( aEdge );
      }
    }

    @Override
    public ILcdGraph getPartitionForEdge( Object o ) {
      // Delegates so that both partition lookups give the same answer for abstracted edges.
      return getEdgePartition( o );
    }
  }
}
