package com.luciad.network.algorithm.partitioning;

import com.luciad.internal.network.NetworkExecutors;
import com.luciad.internal.network.graph.GraphCounter;
import com.luciad.network.graph.ILcdEditableGraph;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.TLcdGraph;
import com.luciad.network.graph.partition.ILcdLimitedEditablePartitionedGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.partition.TLcdPartitionedGraph;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A partitioning algorithm for graphs
 * <p/>
 * The algorithm is based on hierarchical clustering. Initially, the algorithm creates a set of clusters
 * consisting of a single node. Then it merges clusters by iteratively taking the heaviest link in the
 * cluster graph and merging the two clusters that are connected by this link. The clustering is executed
 * a number of times (determined through setNumberOfIterations) and the result with the lowest value is kept.
 * <p/>
 * The number of iterations can be set but is by default 2.
 */
public class TLcdClusteredPartitioningAlgorithm implements ILcdPartitioningAlgorithm {

  /**
   * One PartitionWorker is submitted per processor for parallel sub-partitioning.
   */
  private static final int processorCount = Runtime.getRuntime().availableProcessors();

  private static final double defaultDelta = 1.3;
  /**
   * Upper bound on the bisection steps spent searching for an alpha whose partition count falls
   * within range.
   */
  private static final int maxTries = 15;

  private int numberOfIterations = 2;

  /**
   * A fixed seed, so instances built with the default constructor draw the same seed sequence.
   */
  private Random random = new Random( 2 );

  public TLcdClusteredPartitioningAlgorithm() {
  }

  public TLcdClusteredPartitioningAlgorithm( Random aRandom ) {
    random = aRandom;
  }

  /**
   * Configures the number of iterations that should be executed to partition the graph. Default is 2.
   *
   * @param aNrIterations the number of iterations to be run.
   */
  public void setNumberOfIterations(int aNrIterations) {
    if ( aNrIterations < 1 ) {
      throw new IllegalArgumentException();
    }
    numberOfIterations = aNrIterations;
  }

  /**
   * Returns the number of iterations set for this algorithm
   *
   * @return the number of iterations
   */
  public int getNrIterations() {
    return numberOfIterations;
  }

  @Override
  public <N, E> ILcdPartitionedGraph<N, E> partition(ILcdGraph<N, E> aGraph) {
    return partition( aGraph, null );
  }

  /**
   * Create a partitioned graph with the same properties as {@link #partition(ILcdGraph)} but allow to specify a
   * number of predefined links that should remain inside a single partition.
   *
   * @param aGraph            the original network
   * @param aConstrainedEdges a vector with predefined links that should not span multiple partitions
   * @return a partitioned network with the desired properties
   */
  public <N, E> ILcdPartitionedGraph<N, E> partition(ILcdGraph<N, E> aGraph, Vector<E> aConstrainedEdges) {
    // Uses a default alpha of 0.3 and does no search over partition counts.
    return partition( aGraph, aConstrainedEdges, 0.3 );
  }

  /**
   * Partition the given network into at most <code>aMaxNrPartitioningLevels</code> levels.
   *
   * @param aGraph             the graph to be partitioned
   * @param aConstrainedEdges the links that should not span multiple partitions
   * @param aMaxNrPartitioningLevels at most this many levels of partitioning
   * @param aNrEdgesThreshold don't partition recursively when a partition contains no more edges than the
   *                         threshold
   * @param aMinPartitions the minimum number of partitions before the algorithm stops
   * @param aMaxPartitions the maximum number of partitions before the algorithm stops
   * @return the partitioned graph
   */
  public <N, E> ILcdPartitionedGraph<N, E> partition(ILcdGraph<N, E> aGraph,
                                                     Vector<E> aConstrainedEdges,
                                                     int aMaxNrPartitioningLevels,
                                                     int aNrEdgesThreshold,
                                                     int aMinPartitions,
                                                     int aMaxPartitions) {
    return partitionInternal( aGraph, aConstrainedEdges, aMaxNrPartitioningLevels, aNrEdgesThreshold, aMinPartitions, aMaxPartitions, true, true );
  }

  /**
   * Searches for an alpha that puts the partition count within [natural + aMinPartitions, natural
   * + aMaxPartitions], then optionally splits each partition one level further. Returns null when
   * aReturnBestResult is false and the range was not reached.
   */
  private <N, E> ILcdPartitionedGraph<N, E> partitionInternal( ILcdGraph<N, E> aGraph,
                                                               Vector<E> aConstrainedEdges,
                                                               int aMaxNrPartitioningLevels,
                                                               int aNrEdgesThreshold,
                                                               int aMinPartitions,
                                                               int aMaxPartitions,
                                                               boolean aReturnBestResult,
                                                               boolean aParallelExecution ) {
    int naturalPartitions = 0;
    int minPartitions = 0;
    int maxPartitions = 0;

    double alpha1 = 0;
    double alpha2 = 0;

    ILcdPartitionedGraph partitionedGraph;
    int partitionCount = 0;
    int tries = 0;

    // Raises alpha in steps of 1 (1, 2, 3, ...) until there are no more than maxPartitions
    // partitions. A larger alpha gives larger, and therefore fewer, partitions.
    do {
      alpha2++;
      PartitionResult result = buildPartitionResult( aGraph, aConstrainedEdges, alpha2 );
      partitionedGraph = result.getGraph();

      // The natural partition count comes from the first result and shifts both limits. Example:
      // natural 3, aMinPartitions 5 and aMaxPartitions 10 give an accepted range of 8 to 13.
      if ( naturalPartitions == 0 ) {
        naturalPartitions = result.getNaturalPartitions();
        minPartitions = aMinPartitions + naturalPartitions;
        maxPartitions = aMaxPartitions + naturalPartitions;
      }

      partitionCount = GraphCounter.countPartitions( partitionedGraph );
    } while ( partitionCount > maxPartitions );

    // Bisects alpha. alpha1 (0 at the start) gave too many partitions, and alpha2 gave no more
    // than the maximum. If the step loop stopped at alpha2 = 3, the first midpoint is 1.5.
    while ( !( ( partitionCount >= minPartitions && partitionCount <= maxPartitions ) || tries >= maxTries ) ) {
      double alpha = ( alpha1 + alpha2 ) / 2;
      partitionedGraph = partition( aGraph, aConstrainedEdges, alpha );

      partitionCount = GraphCounter.countPartitions( partitionedGraph );

      if ( partitionCount < minPartitions ) {
        alpha2 = alpha;
      } else if ( partitionCount > maxPartitions ) {
        alpha1 = alpha;
      }

      tries++;
    }

    // The top-level call keeps its result even when it is still outside the range after maxTries.
    // Recursive calls return null instead, and the caller then keeps that partition unsplit.
    if ( aReturnBestResult || ( partitionCount >= minPartitions && partitionCount <= maxPartitions ) ) {
      if ( aMaxNrPartitioningLevels > 1 ) {
        // The boundary edges of this level are copied unchanged. Only the partitions are replaced
        // by their subdivisions.
        ILcdLimitedEditablePartitionedGraph subdividedGraph = newPartitionedGraph();

        ILcdGraph boundaryGraph = partitionedGraph.getBoundaryGraph();
        Enumeration boundaryEdgesEnum = boundaryGraph.getEdges();
        while ( boundaryEdgesEnum.hasMoreElements() ) {
          Object edge = boundaryEdgesEnum.nextElement();
          subdividedGraph.addBoundaryEdge( edge, boundaryGraph.getStartNode( edge ), boundaryGraph.getEndNode( edge ), 2, 2 );
        }

        // Only the top-level call runs in parallel. Recursive calls pass false, so workers never
        // start further pools.
        if ( aParallelExecution ) {
          PartitionDispatcher dispatcher = new PartitionDispatcher( partitionedGraph.getPartitions() );

          List<Future> futures = new ArrayList<Future>();

          ExecutorService executorService = NetworkExecutors.createPool();
          for ( int i = 0; i < processorCount; i++ ) {
            futures.add( executorService.submit( new PartitionWorker( dispatcher, aConstrainedEdges, aMaxNrPartitioningLevels, aNrEdgesThreshold, aMinPartitions, aMaxPartitions ) ) );
          }
          // The submitted workers still run to the end; the pool's threads then end, whatever the
          // results.
          executorService.shutdown();

          // Results are read in submission order, but which partitions each worker took depends on
          // scheduling, so the partition order can vary between runs. A failure in any worker
          // aborts the whole partitioning.
          for ( Future future : futures ) {
            try {
              List<ILcdGraph> partitions = (List<ILcdGraph>) future.get();
              for ( ILcdGraph partition : partitions ) {
                subdividedGraph.addPartition( partition, 2, 2 );
              }
            } catch ( InterruptedException e ) {
              throw new RuntimeException( "Partitioning algorithm was interrupted unexpectedly.", e );
            } catch ( ExecutionException e ) {
              throw new RuntimeException( "Unexpected error during partitioning.", e );
            }
          }
        } else {
          Enumeration<ILcdGraph> partitionsEnum = partitionedGraph.getPartitions();
          while ( partitionsEnum.hasMoreElements() ) {
            ILcdGraph partition = subdivide( partitionsEnum.nextElement(), aConstrainedEdges, aMaxNrPartitioningLevels, aNrEdgesThreshold, aMinPartitions, aMaxPartitions );
            subdividedGraph.addPartition( partition, 2, 2 );
          }
        }

        partitionedGraph = subdividedGraph;
      }
    } else {
      partitionedGraph = null;
    }

    return partitionedGraph;
  }

  /**
   * This class is non-static because it calls partitionInternal on the enclosing instance, so it
   * shares that instance's Random and iteration count across threads.
   */
  private class PartitionWorker implements Callable {

    private PartitionDispatcher dispatcher;
    private Vector constrainedEdges;
    private int maxPartitioningLevels;
    private int edgesThreshold;
    private int minPartitions;
    private int maxPartitions;

    private PartitionWorker( PartitionDispatcher aDispatcher, Vector aConstrainedEdges, int aMaxNrPartitioningLevels,
                             int aNrEdgesThreshold, int aMinPartitions, int aMaxPartitions ) {
      dispatcher = aDispatcher;
      constrainedEdges = aConstrainedEdges;
      maxPartitioningLevels = aMaxNrPartitioningLevels;
      edgesThreshold = aNrEdgesThreshold;
      minPartitions = aMinPartitions;
      maxPartitions = aMaxPartitions;
    }

    @Override
    public Object call() throws Exception {
      List<ILcdGraph> partitions = new ArrayList<ILcdGraph>();

      ILcdGraph partition;
      while ( ( partition = dispatcher.nextPartition() ) != null ) {
        partitions.add( subdivide( partition, constrainedEdges, maxPartitioningLevels, edgesThreshold, minPartitions, maxPartitions ) );
      }

      return partitions;
    }
  }

  /**
   * Partitions the given partition one level further, with only the constrained edges it contains.
   * A partition with no more edges than the threshold, or one whose partitioning misses the count
   * range, is returned as it is.
   */
  private ILcdGraph subdivide( ILcdGraph aPartition, Vector aConstrainedEdges, int aMaxNrPartitioningLevels,
                               int aNrEdgesThreshold, int aMinPartitions, int aMaxPartitions ) {
    if ( GraphCounter.countEdges( aPartition ) <= aNrEdgesThreshold ) {
      return aPartition;
    }
    Vector inside = null;
    if ( aConstrainedEdges != null ) {
      inside = new Vector();
      for ( Object edge : aConstrainedEdges ) {
        if ( aPartition.containsEdge( edge ) ) {
          inside.addElement( edge );
        }
      }
    }
    ILcdGraph partitionCandidate = partitionInternal( aPartition, inside, aMaxNrPartitioningLevels - 1, aNrEdgesThreshold, aMinPartitions, aMaxPartitions, false, false );
    return partitionCandidate != null ? partitionCandidate : aPartition;
  }

  /**
   * Hands partitions to workers one at a time. The method is synchronized because all workers
   * share one Enumeration. Null means no partitions are left.
   */
  private static class PartitionDispatcher {

    private Enumeration<ILcdGraph> partitionsEnum;

    private PartitionDispatcher( Enumeration<ILcdGraph> aPartitions ) {
      partitionsEnum = aPartitions;
    }

    public synchronized ILcdGraph nextPartition() {
      if ( partitionsEnum.hasMoreElements() ) {
        return partitionsEnum.nextElement();
      } else {
        return null;
      }
    }
  }

  /**
   * Create a partitioned graph as in {@link #partition(ILcdGraph)} with the additional possibility to configure
   * the partition density.
   *
   * @param aGraph the original network
   * @param aConstrainedEdges a vector with predefined links that should remain inside partitions
   * @param aAlpha by increasing aAlpha the partitions will get larger
   * @return the partitioned graph
   **/
  public <N, E> ILcdPartitionedGraph<N, E> partition(ILcdGraph<N, E> aGraph, Vector<E> aConstrainedEdges, double aAlpha) {
    return buildPartitionResult( aGraph, aConstrainedEdges, aAlpha ).getGraph();
  }

  /**
   * Turns the best cell graph into a partitioned graph with one partition per cell. Edges with
   * both ends in the same cell go into that partition, and all others become boundary edges.
   */
  private <N, E> PartitionResult buildPartitionResult(ILcdGraph<N, E> aGraph,
                                                      Vector<E> aConstrainedEdges,
                                                      double aAlpha) {
    CellGraph cell_graph = findBestCellGraph( aGraph, numberOfIterations, aConstrainedEdges, aAlpha );

    ILcdLimitedEditablePartitionedGraph partitioned_graph = newPartitionedGraph();

    Map<Object, ILcdGraph> node2PartitionMap = new HashMap<Object, ILcdGraph>();

    // for each remaining cell, create a right group structure
    for ( Enumeration cell_nodes = cell_graph.getNodes(); cell_nodes.hasMoreElements(); ) {
      CellNode cell_node = (CellNode) cell_nodes.nextElement();
      ILcdEditableGraph child_graph = newEditableGraph();
      partitioned_graph.addPartition( child_graph, 2, 2 );
      for ( Enumeration nodes = cell_node.nodes.elements(); nodes.hasMoreElements(); ) {
        Object node = nodes.nextElement();
        child_graph.addNode( node, 2 );
        node2PartitionMap.put( node, child_graph );
      }
    }

    // add all links
    for ( Enumeration<E> edges_enum = aGraph.getEdges(); edges_enum.hasMoreElements(); ) {
      E edge = edges_enum.nextElement();

      Object startNode = aGraph.getStartNode( edge );
      Object endNode = aGraph.getEndNode( edge );

      ILcdGraph startPartition = node2PartitionMap.get( startNode );
      ILcdGraph endPartition = node2PartitionMap.get( endNode );

      // Comparing by reference works because each cell has its own child graph object.
      if ( startPartition == endPartition ) {
        ( (ILcdEditableGraph) startPartition ).addEdge( edge, startNode, endNode, 2 );
      }
      else {
        partitioned_graph.addBoundaryEdge( edge, startNode, endNode, 2, 2 );
      }
    }

    return new PartitionResult( partitioned_graph, cell_graph.getNrNaturalPartitions() );
  }

  private ILcdPartitionedGraph partitionToLevels( ILcdGraph aGraph,
                                                  Vector aConstrainedEdges,
                                                  double aAlpha,
                                                  int aNrPartitioningLevels,
                                                  int aMinimumNrEdges ) {
    ILcdPartitionedGraph partitionedGraph = partition( aGraph, aConstrainedEdges, aAlpha );

    if ( aNrPartitioningLevels > 1 ) {
      ILcdLimitedEditablePartitionedGraph subdividedGraph = newPartitionedGraph();

      Enumeration<ILcdGraph> partitionsEnum = partitionedGraph.getPartitions();
      while ( partitionsEnum.hasMoreElements() ) {
        ILcdGraph partition = partitionsEnum.nextElement();
        if ( GraphCounter.countEdges( partition ) > aMinimumNrEdges ) {
          partition = partitionToLevels( partition, aConstrainedEdges, aAlpha, aNrPartitioningLevels - 1, aMinimumNrEdges );
        }
        subdividedGraph.addPartition( partition, 2, 2 );
      }

      partitionedGraph = subdividedGraph;
    }

    return partitionedGraph;
  }

  private ILcdLimitedEditablePartitionedGraph newPartitionedGraph() {
    return new TLcdPartitionedGraph();
  }

  private ILcdEditableGraph newEditableGraph() {
    return new TLcdGraph();
  }

  //The method according to which the search is done.
  private CellGraph findBestCellGraph(ILcdGraph aGraph, int aNrRuns, Vector aConstrainedEdges, double aAlpha) {

    // Runs the clustering aNrRuns + 1 times. Run 0 uses a fixed seed and only sets the value to
    // beat; its graph is never stored.
    final CellGraphBuilder cell_graph_factory = new CellGraphBuilder( aGraph, aConstrainedEdges );
    CellGraph best_graph = null;
    double best_value = Double.POSITIVE_INFINITY;
    boolean found = false;
    int nrNaturalPartitions = 0;

    // run the clustering several times and keep the cell graph with the lowest value
    for ( int i = 0; i <= aNrRuns; i++ ) {
      long seed = random.nextLong();
      if ( i == 0 ||
           ( i == aNrRuns && !found ) /*assure at least one valid run*/ ) {
        // If no later run has stored a graph, the last run reuses run 0's fixed seed.
        seed = 10000;
      }

      CellGraph cell_graph = cell_graph_factory.createCellGraph( seed );
      cell_graph.setAlpha( aAlpha );
      cell_graph.randomizeEdgeWeights();
      // Merging continues until no cell edges remain. The best intermediate state is copied,
      // because later merges change cell_graph in place.
      while ( cell_graph.getNrCellEdges() != 0 ) {
        CellEdge choice = cell_graph.peekCellEdge();

        cell_graph.mergeCells( choice );
        // With <=, a later state that only ties the best value still replaces the stored copy.
        if ( cell_graph.getValue() <= best_value ) {
          best_value = cell_graph.getValue();

          // backup the graph
          if ( i != 0 ) {
            best_graph = cell_graph.copy();
            found = true;
          }
        }
      }

      //For our first run, store the number of partitions
      if ( nrNaturalPartitions == 0 ) {
        // Counts the cells left once run 0 has no cell edges to merge.
        for ( Enumeration cell_nodes = cell_graph.getNodes(); cell_nodes.hasMoreElements(); ) {
          cell_nodes.nextElement();
          nrNaturalPartitions++;
        }
      }
    }
    // Fallback when no run stored a graph: a fresh cell graph built from seed 0, with no merges
    // applied.
    if ( best_graph == null ) {
      best_graph = cell_graph_factory.createCellGraph( 0 );
    }
    best_graph.setNrNaturalPartitions( nrNaturalPartitions );
    return best_graph;
  }

  private static double ellipseAreaRatio(double aAverageRoutingDistance, double aTotalArea, double aDelta) {
    double ellipse_area = Math.PI / 4 * aAverageRoutingDistance * aAverageRoutingDistance * aDelta * Math.sqrt( aDelta * aDelta - 1.0 );
    return ellipse_area / aTotalArea;
  }

  /**
   * Pairs a partitioned graph with the natural partition count from the run that built it.
   */
  private static class PartitionResult {

    private ILcdPartitionedGraph graph;
    private int naturalPartitions;

    private PartitionResult( ILcdPartitionedGraph aGraph, int aNrNaturalPartitions ) {
      graph = aGraph;
      naturalPartitions = aNrNaturalPartitions;
    }

    public ILcdPartitionedGraph getGraph() {
      return graph;
    }

    public void setGraph( ILcdPartitionedGraph aGraph ) {
      graph = aGraph;
    }

    public int getNaturalPartitions() {
      return naturalPartitions;
    }

    public void setNaturalPartitions( int aNrNaturalPartitions ) {
      naturalPartitions = aNrNaturalPartitions;
    }
  }
}
