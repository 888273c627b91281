package com.luciad.network.algorithm.routing;

import com.luciad.internal.network.NetworkExecutors;
import com.luciad.internal.network.graph.GraphCounter;
import com.luciad.network.function.ILcdDistanceFunction;
import com.luciad.network.function.ILcdEdgeValueFunction;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;
import com.luciad.network.graph.route.ILcdRoute;
import com.luciad.network.graph.route.TLcdRoute;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Computes, for every partition on every level of a given partitioned graph, a table with the
 * shortest route distances between the boundary nodes of that partition.
 * The tables are stored in an {@link ILcdEditableShortestRouteDistanceTableProvider}.
 * <p>
 * Below is an example on how to use the preprocessor:
 * <blockquote><pre>
 *  Example:
 *    ILcdEditableShortestRouteDistanceTableProvider&lt;N,E&gt; provider = new TLcdShortestRouteDistanceTableProvider&lt;N,E&gt;();
 *    TLcdPartitionedShortestRoutePreprocessor preprocessor = new TLcdPartitionedShortestRoutePreprocessor();
 *    ILcdPartitionedGraph&lt;N, E&gt; partitionedGraph; // Initialized partitioned graph
 *    ILcdEdgeValueFunction&lt;N, E&gt; edgeValueFunction; //Edge value function
 *    preprocessor.preprocess(partitionedGraph, edgeValueFunction, null, provider);
 * </pre></blockquote>
 */
public class TLcdPartitionedShortestRoutePreprocessor {

  /**
   * Number of tracing tasks submitted for each partition. Each task gets a round-robin share of
   * that partition's boundary nodes.
   */
  private static final int coreCount = Runtime.getRuntime().availableProcessors();
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdPartitionedShortestRoutePreprocessor.class.getName());

  public TLcdPartitionedShortestRoutePreprocessor() {
  }

  /**
   * Computes the shortest route distance tables between the boundary nodes
   * of the given aGraph for every level, including the lowest level!
   *
   *
   * @param aGraph The PartitionedGraph to be preprocessed
   * @param aEdgeValueFunction The edgevaluefunction to be used in the process
   * @param aHeuristicDistanceFunction Not used by this implementation
   * @param aDistanceTableProviderSFCT The DistanceTableProvider to fill with the preprocessed tables
   * @param <N> The data type of Nodes
   * @param <E> The data type of Edges
   */
  public <N, E> void preprocess(ILcdPartitionedGraph<N, E> aGraph,
                                ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                ILcdDistanceFunction<N, E> aHeuristicDistanceFunction,
                                ILcdEditableShortestRouteDistanceTableProvider<N, E> aDistanceTableProviderSFCT) {

    if(aGraph == null) {
      throw new NullPointerException("The partitioned graph must not be null.");
    }

    if(aEdgeValueFunction == null) {
      throw new NullPointerException("The edge value function must not be null.");
    }

    // This one pool runs the tracing tasks of every partition on every level of this call.
    ExecutorService ex = NetworkExecutors.createPool();
    // Starts at the top level with no enclosing graphs, no inherited boundary nodes and an empty
    // progress path.
    preprocessPartitions(new ArrayList<ILcdPartitionedGraph<N, E>>(), aGraph,aEdgeValueFunction,
                         aDistanceTableProviderSFCT, new Vector<N>(), new ArrayList<String>(), ex);
  }

  /**
   * Computes the shortest route distance tables between the boundary nodes
   * of the given aGraph for every level, including the lowest level!
   *
   *
   * @param aGraph The PartitionedGraph to be preprocessed
   * @param aEdgeValueFunction The edgevaluefunction to be used in the process
   * @param aHeuristicDistanceFunction Not used by this implementation
   * @return A {@link ILcdShortestRouteDistanceTableProvider} filled with the preprocessed DistanceTables of the given Graph
   * @param <N> The data type of Nodes
   * @param <E> The data type of Edges
   */
  public <N, E> ILcdShortestRouteDistanceTableProvider preprocess(ILcdPartitionedGraph<N, E> aGraph,
                                                                  ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                                                  ILcdDistanceFunction<N, E> aHeuristicDistanceFunction) {
    // The provider is new and empty, so every partition gets processed.
    TLcdShortestRouteDistanceTableProvider<N, E> aRouteGraphProvider = new TLcdShortestRouteDistanceTableProvider<N, E>();

    if(aGraph == null) {
      throw new NullPointerException("The partitioned graph must not be null.");
    }

    if(aEdgeValueFunction == null) {
      throw new NullPointerException("The edge value function must not be null.");
    }

    ExecutorService ex = NetworkExecutors.createPool();
    // Starts at the top level with no enclosing graphs, no inherited boundary nodes and an empty
    // progress path.
    preprocessPartitions(new ArrayList<ILcdPartitionedGraph<N, E>>(), aGraph,aEdgeValueFunction, aRouteGraphProvider,
                         new Vector<N>(), new ArrayList<String>(), ex);
    return aRouteGraphProvider;
  }

  /**
   * Creates, for every partition of the given graph that has no distance table yet, a table with
   * the shortest network distances between the boundary nodes of that partition.
   * Nested partitioned graphs are processed first.
   *
   * All needed ShortestRouteDistanceTables are stored in the
   * corresponding EditableShortestRouteDistanceTableProvider
   * @see com.luciad.network.algorithm.routing.TLcdShortestRouteDistanceTableProvider as an example
   *
   * @param aOuterGraphs The partitioned graphs enclosing the given graph
   * @param aGraph The graph to be preprocessed
   * @param aEdgeValueFunction The function to compute the edge value
   * @param aRouteGraphProvider Providing the routegraphs. Will be filled.
   * @param aBoundaryNodes The boundary nodes of the given graph aGraph
   * @param aStatus The progress of the enclosing levels, used for logging
   * @param aExecutorService The executor running the tracing tasks
   * @param <N> The data type of Nodes
   * @param <E> The data type of Edges
   */
  private <N, E> void preprocessPartitions(final List<ILcdPartitionedGraph<N, E>> aOuterGraphs,
                                           final ILcdPartitionedGraph<N, E> aGraph,
                                           final ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                           final ILcdEditableShortestRouteDistanceTableProvider<N, E> aRouteGraphProvider,
                                           Vector<N> aBoundaryNodes,
                                           List<String> aStatus,
                                           ExecutorService aExecutorService) {
    // Only used for the progress text, for example "3 / 8" for the third of eight partitions.
    int nrPartitions = GraphCounter.countPartitions(aGraph);
    int counter = 0;
    // fill the routegraph(s) for each partition
    Enumeration<ILcdGraph<N, E>> partitions = aGraph.getPartitions();
    while(partitions.hasMoreElements()) {
      ILcdGraph<N, E> partition = partitions.nextElement();
      counter++;
      // Partitions that already have a table in the provider are skipped, so only missing tables
      // are computed. The counter still advances, so progress numbers follow the enumeration
      // position.
      if(aRouteGraphProvider.getDistanceTable(partition) == null) {
        List<String> subStatus = new ArrayList<String>();
        subStatus.addAll(aStatus);
        subStatus.add(counter + " / " + nrPartitions);
        sLogger.trace("Processing:  " + subStatus);

        // The boundary nodes of the partition are the inherited boundary nodes that lie inside it,
        // plus the ones the graph reports for it.
        Vector<N> partition_boundary_nodes = new Vector<N>();
        for(N node : aBoundaryNodes) {
          if(partition.containsNode(node)) {
            partition_boundary_nodes.addElement(node);
          }
        }
        Enumeration<N> nodes = aGraph.getBoundaryNodes(partition);
        while(nodes.hasMoreElements()) {
          N node = nodes.nextElement();
          // This prevents duplicates. Vector.contains is a linear scan, so this step grows
          // quadratically with the number of boundary nodes.
          if(!partition_boundary_nodes.contains(node)) {
            partition_boundary_nodes.add(node);
          }
        }

        // This is the path of enclosing graphs from the top level down to aGraph. The tracer needs
        // it to cross the partitions of this partition.
        List<ILcdPartitionedGraph<N, E>> subGraphHierarchy = new ArrayList<>();
        subGraphHierarchy.addAll(aOuterGraphs);
        subGraphHierarchy.add(aGraph);

        // Recursing first stores the tables of the nested partitions in the provider before the
        // tracer below, which is given that provider, runs on this partition.
        if(partition instanceof ILcdPartitionedGraph) {
          preprocessPartitions(subGraphHierarchy, (ILcdPartitionedGraph<N, E>) partition, aEdgeValueFunction,
                               aRouteGraphProvider, partition_boundary_nodes, subStatus, aExecutorService);
        }

        // The table nodes are the distinct boundary nodes. Their order is not kept.
        Set<Object> routeGraphNodes = new HashSet<Object>();
        for(int i = 0; i < partition_boundary_nodes.size(); i++) {
          if(!routeGraphNodes.contains(partition_boundary_nodes.elementAt(i))) {
            routeGraphNodes.add(partition_boundary_nodes.elementAt(i));
          }
        }
        // One table is shared by all tasks of this partition. Each task only writes the rows of
        // its own start nodes.
        CompleteGraphDistanceTable partition_route_graph = new CompleteGraphDistanceTable(routeGraphNodes);

        // distribute the nodes over the available cores
        final List<List<N>> nodesPerCore = new ArrayList<>();
        int coreCounter = 0;
        for(int i = 0; i < coreCount; i++) {
          nodesPerCore.add(new ArrayList<>());
        }

        for(Enumeration<N> route_nodes = partition_route_graph.getNodes(); route_nodes.hasMoreElements();) {
          // The counter advances before use, so the first node goes to list 1. With 4 cores and 6
          // nodes, the lists get 1, 2, 2 and 1 nodes.
          coreCounter = (coreCounter + 1) % coreCount;
          nodesPerCore.get(coreCounter).add(route_nodes.nextElement());
        }

        List<Future> futures = new ArrayList<>();
        // A task is submitted for every list, including empty ones, which return at once.
        for(int i = 0; i < coreCount; i++) {
          PartitionRouteTracer<N, E> runnable = new PartitionRouteTracer<N, E>(partition, subGraphHierarchy,
                                                                              partition_route_graph, aRouteGraphProvider,
                                                                              aEdgeValueFunction, nodesPerCore.get(i));
          Future<Object> future = aExecutorService.submit(runnable);
          futures.add(future);
        }

        // Waits for every task, so the table is stored only once it is complete. A
        // RuntimeException from a task is rethrown unchanged. Checked causes and interrupts are
        // wrapped in a RuntimeException.
        for(Future thread : futures) {
          try {
            thread.get();
          } catch(InterruptedException e) {
            RuntimeException rt = new RuntimeException();
            rt.initCause(e);
            throw rt;
          } catch(ExecutionException e) {
            if(e.getCause() instanceof RuntimeException) {
              throw (RuntimeException) e.getCause();
            } else {
              throw new RuntimeException(e);
            }
          }
        }
        // Reached only if all tasks succeeded. After a failure, no table is stored for this
        // partition.
        aRouteGraphProvider.setDistanceTable(partition, partition_route_graph);
      }
    }
  }

  /**
   * Traces from each assigned start node across the whole partition with no distance limit. It
   * writes the distance to every table node that is reached.
   */
  private static class PartitionRouteTracer<N, E>
      implements Callable<Object> {
    private ILcdGraph<N, E> partition;
    private List<ILcdPartitionedGraph<N, E>> outerGraphs;
    private List<N> nodes;
    private CompleteGraphDistanceTable partitionRouteGraph;
    private ILcdEdgeValueFunction<N, E> edgeValueFunction;
    private ILcdShortestRouteDistanceTableProvider<N, E> distanceTableProvider;

    private PartitionRouteTracer(ILcdGraph<N, E> aPartition,
                                 List<ILcdPartitionedGraph<N, E>> aOuterGraphs,
                                 CompleteGraphDistanceTable aPartitionRouteGraph,
                                 ILcdShortestRouteDistanceTableProvider<N, E> aDistanceTableProvider,
                                 ILcdEdgeValueFunction<N, E> aEdgeValueFunction,
                                 List<N> aNodes) {
      distanceTableProvider = aDistanceTableProvider;
      outerGraphs = aOuterGraphs;
      edgeValueFunction = aEdgeValueFunction;
      nodes = aNodes;
      partition = aPartition;
      partitionRouteGraph = aPartitionRouteGraph;
    }

    public void run() {
      for(final N node : nodes) {
        ILcdTracingResultHandler<N, E> result_handler = new ILcdTracingResultHandler<N, E>() {
          @Override
          public void handleNode(N end_node, ILcdRoute<N, E> aRoute, double aDistance) {
            // Tracing reports every node it reaches, but only boundary nodes of the table are
            // kept. Nodes that are never reached get no entry.
            if(partitionRouteGraph.containsNode(end_node)) {
              partitionRouteGraph.setDistance(node, end_node, aDistance);
            }
          }
        };
        // A partitioned partition is crossed through its enclosing graphs and the tables in the
        // provider. A plain graph is traced directly.
        if(partition instanceof ILcdPartitionedGraph) {
          PartitionedRouteTracer tracing = new PartitionedRouteTracer();
          tracing.setDistanceTableProvider(distanceTableProvider);
          tracing.traceSuccessors(outerGraphs, partition, new TLcdRoute<N, E>(partition, node),
                                  edgeValueFunction, result_handler, Double.POSITIVE_INFINITY);
        } else {
          TLcdTracingAlgorithm tracing = new TLcdTracingAlgorithm();
          tracing.getSuccessors(partition, new TLcdRoute<N, E>(partition, node), edgeValueFunction, result_handler, Double.POSITIVE_INFINITY);
        }
      }
    }

    /**
     * The executor calls this, so an exception thrown by run() reaches the caller through the
     * Future.
     */
    @Override
    public Object call() throws Exception {
      run();
      return null;
    }

  }
}
