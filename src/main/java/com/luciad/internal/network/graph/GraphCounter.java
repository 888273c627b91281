package com.luciad.internal.network.graph;

import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;

import java.util.Enumeration;

/**
 * A utility for counting graph-related items such as nodes, edges, ...
 */
public class GraphCounter {

    /**
     * Only the static methods are meant to be used.
     */
    private GraphCounter() {
    }

    /**
     * Returns the number of nodes in the given graph.
     *
     * @param aGraph the graph in which to count the nodes.
     * @return the number of nodes.
     */
    public static int countNodes(ILcdGraph aGraph) {
        // Walks the whole enumeration, so each call costs time linear in the number of nodes.
        int counter = 0;
        for (Enumeration nodesEnum = aGraph.getNodes(); nodesEnum.hasMoreElements();) {
            nodesEnum.nextElement();
            ++counter;
        }
        return counter;
    }

    /**
     * Returns the number of edges in the given graph.
     *
     * @param aGraph the graph in which to count the edges.
     * @return the number of edges.
     */
    public static int countEdges(ILcdGraph aGraph) {
        int counter = 0;
        // Walks every edge on each call; nothing is cached.
        for (Enumeration edgesEnum = aGraph.getEdges(); edgesEnum.hasMoreElements();) {
            edgesEnum.nextElement();
            ++counter;
        }
        return counter;
    }

    /**
     * Returns the number of partitions in the given graph.
     *
     * @param aGraph the graph in which to count the partitions.
     * @return the number of partitions.
     */
    public static int countPartitions(ILcdPartitionedGraph aGraph) {
        int counter = 0;
        // Walks every partition on each call; nothing is cached.
        for (Enumeration partitionEnum = aGraph.getPartitions(); partitionEnum.hasMoreElements();) {
            partitionEnum.nextElement();
            ++counter;
        }
        return counter;
    }
}
