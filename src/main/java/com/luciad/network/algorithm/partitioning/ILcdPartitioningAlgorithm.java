package com.luciad.network.algorithm.partitioning;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;

/**
 * <p/>
 * Implementations of this interface should partition a graph, i.e. create a partitioned graph using a given graph as 
 * input.
 */
public interface ILcdPartitioningAlgorithm {

  /**
   * Partitions the specified graph.
   */
  public <N, E> ILcdPartitionedGraph<N, E> partition(ILcdGraph<N, E> aGraph);
}
