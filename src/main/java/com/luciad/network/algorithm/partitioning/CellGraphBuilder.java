package com.luciad.network.algorithm.partitioning;

import com.luciad.network.graph.ILcdGraph;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A CellGraphBuilder instance is used to maintain the state of the initialization
 * of the cell graph. For a certain amount of time during the run time of the
 * algorithm partial information about the initialization of the CellGraph is stored
 * here. This will avoid that this information needs to be recomputed when multiple
 * restarts of the algorithm are requested.
 */
class CellGraphBuilder {

    private Object[] graphNodes;
    private int nrNodes;
    private int nrEdges;
    private int nrCellEdges;
    private CellNode[] cellNodes;
    private int[] selfLoopCounts;
    private boolean[] hasExternalEdges;
    private RefCount[] refCounts;
    private CellEdge[] cellEdges;
    private CellNode[] cellEdgeStarts;
    private CellNode[] cellEdgeEnds;
    private int[] cellEdgeWeights;
    private CellEdge[] constrainedCellEdges;

    /**
     * Initialize the contents of the whole cell graph, except for the random generator used
     * to break ties (which depends on the seed).
     *
     * @param aGraph           the graph of which to build the CellGraph.
     * @param aConstrainedEdges a list of edges which must be placed within the same partition.
     */
    public CellGraphBuilder(ILcdGraph aGraph,
                            Vector aConstrainedEdges) {
        nrNodes = 0;
        nrEdges = 0;
        nrCellEdges = 0;

        // Associate the nodes with Integers, so we can retrieve their indices.
        Hashtable node_indices = new Hashtable();
        for (Enumeration nodes = aGraph.getNodes();
             nodes.hasMoreElements();) {
            node_indices.put(nodes.nextElement(), new Integer(nrNodes));
            nrNodes++;
        }
        // Create an array out of all nodes, so the nodes are available by index.
        {
            int count = 0;
            graphNodes = new Object[nrNodes];
            // This enumeration must return the nodes in the same order as the first, since
            // graphNodes[i] has to be the node mapped to i.
            for (Enumeration nodes = aGraph.getNodes();
                 nodes.hasMoreElements();) {
                graphNodes[count++] = nodes.nextElement();
            }
        }

        // Count all edges.
        for (Enumeration edges = aGraph.getEdges();
             edges.hasMoreElements();) {
            edges.nextElement();
            nrEdges++;
        }
        Object[] edges;
        {
            int count = 0;
            edges = new Object[nrEdges];
            // The count from the loop above sizes this array, so the graph must enumerate the same
            // edges both times.
            for (Enumeration edges_enum = aGraph.getEdges();
                 edges_enum.hasMoreElements();) {
                edges[count++] = edges_enum.nextElement();
            }
        }
        int[] edge_starts = new int[nrEdges];
        int[] edge_ends = new int[nrEdges];
        for (int i = 0; i < nrEdges; i++) {
            Object edge = edges[i];
            // Both end nodes must be among getNodes(), or Hashtable.get returns null and intValue
            // throws.
            edge_starts[i] = ((Integer) node_indices.get(aGraph.getStartNode(edge))).intValue();
            edge_ends[i] = ((Integer) node_indices.get(aGraph.getEndNode(edge))).intValue();
        }

        // Initially, each node is a single partition.
        // Record whether a node connects to another partition (a cell), and count
        // the node's self-loop edges.
        cellNodes = new CellNode[nrNodes];
        refCounts = new RefCount[nrNodes];
        hasExternalEdges = new boolean[nrNodes];
        selfLoopCounts = new int[nrNodes];
        for (int i = 0; i < nrNodes; i++) {
            Object node = graphNodes[i];
            cellNodes[i] = new CellNode();
            refCounts[i] = new RefCount(node, 0);
            // Look for self-loops and connections to other cells.
            for (Enumeration node_edges = aGraph.getEdges(node);
                 node_edges.hasMoreElements();) {
                Object edge = node_edges.nextElement();
                // A self-loop can never leave its node's cell, so it only adds to that cell's
                // internal edge count. Any other edge makes the node a boundary node.
                if (aGraph.getStartNode(edge) == aGraph.getEndNode(edge)) {
                    selfLoopCounts[i]++;
                } else {
                    hasExternalEdges[i] = true;
                }
            }
        }
        cellEdges = new CellEdge[nrEdges];
        cellEdgeStarts = new CellNode[nrEdges];
        cellEdgeEnds = new CellNode[nrEdges];
        cellEdgeWeights = new int[nrEdges];
        // Keep track of all connections between nodes, so we can detect any parallel edges.
        EdgeMap edge_map = new EdgeMap();
        // Build the cell edges from all the edges.
        for (int i = 0; i < nrEdges; i++) {
            Object edge = edges[i];
            CellNode cell_node0 = cellNodes[edge_starts[i]];
            CellNode cell_node1 = cellNodes[edge_ends[i]];
            // Only add this edge if it's not a self loop edge.
            if (cell_node0 != cell_node1) {
                Object startNode = aGraph.getStartNode(edge);
                Object endNode = aGraph.getEndNode(edge);
                CellEdge cell_edge = (CellEdge) edge_map.get(startNode, endNode);
                // If it's a parallel edge, we will merge the edge with this one.
                if (cell_edge == null) {
                    // Try with swapped nodes.
                    cell_edge = (CellEdge) edge_map.get(endNode, startNode);
                }
                // If no parallel edge was found, create a new edge.
                if (cell_edge == null) {
                    cell_edge = new CellEdge();
                    // The arrays are sized for nrEdges, but only the first nrCellEdges entries are
                    // filled.
                    cellEdges[nrCellEdges] = cell_edge;
                    cellEdgeStarts[nrCellEdges] = cell_node0;
                    cellEdgeEnds[nrCellEdges] = cell_node1;
                    // Mark the connection between the nodes of this edge.
                    edge_map.put(startNode, endNode, cell_edge);
                    nrCellEdges++;
                }
                // Add the edge's weight to this cell edge.
                cell_edge.movedNodes++;
            }
        }
        // movedNodes counts the graph edges folded into each cell edge, so three edges between u
        // and v in any direction give one cell edge of weight 3. The weights are saved because
        // createCellGraph resets the edges and restores them from here.
        for (int i = 0; i < nrCellEdges; i++) {
            // Set the weight of the cell edges.
            cellEdgeWeights[i] = cellEdges[i].movedNodes;
        }

        // Set up any constraints on the cell edges by keeping track of which cell
        // edges need to be merged, so we don't have to recompute this multiple times.
        if (aConstrainedEdges != null) {
            // We use a hashtable to keep track of the cell edges that must be merged,
            // should they end up in different partitions.
            Hashtable cell_edges_to_merge = new Hashtable();
            for (Enumeration constrained_edges = aConstrainedEdges.elements();
                 constrained_edges.hasMoreElements();) {
                Object edge = constrained_edges.nextElement();
                Object startNode = aGraph.getStartNode(edge);
                Object endNode = aGraph.getEndNode(edge);
                CellEdge cell_edge = (CellEdge) edge_map.get(startNode, endNode);
                if (cell_edge == null) {
                    cell_edge = (CellEdge) edge_map.get(endNode, startNode);
                }
                // Each constrained edge must be an edge of aGraph that is not a self-loop, or no
                // cell edge is found and Hashtable rejects the null key. Keying by cell edge keeps
                // parallel constrained edges only once.
                cell_edges_to_merge.put(cell_edge, cell_edge);
            }
            constrainedCellEdges = new CellEdge[cell_edges_to_merge.size()];
            {
                int count = 0;
                for (Enumeration elements = cell_edges_to_merge.keys();
                     elements.hasMoreElements();) {
                    constrainedCellEdges[count++] = (CellEdge) elements.nextElement();
                }
            }
        }

    }

    /**
     * Creates the initial cell graph.
     *
     * @param aSeed the seed for breaking ties between cell edges.
     * @return the initial cell graph.
     */
    public CellGraph createCellGraph(long aSeed) {
        int i;
        // The CellNode, CellEdge and RefCount objects are shared by every graph this builder
        // creates and are reset here. A new call therefore overwrites the state of any graph
        // returned earlier.
        CellGraph cell_graph = new CellGraph(aSeed);
        // Add all the nodes to the cell graph, where each node represents its own partition.
        for (i = 0; i < nrNodes; i++) {
            Object node = graphNodes[i];
            CellNode cell_node = cellNodes[i];
            RefCount ref_count = refCounts[i];
            // Move node to separate partition.
            cell_node.reset();
            cell_node.nodes.add(node);
            cell_node.nrNodes = 1;
            // Reset reference count to start with.
            ref_count.reset();
            // A boundary node has a neighbour from a different partition, and here that
            // is the case when there are any edges not from this node to the node itself.
            if (hasExternalEdges[i]) {
                cell_node.nrBoundaryNodes = 1;
                cell_node.boundaryRefs.addLast(ref_count);
            }
            // The self-loops are the edges contained in this cell.
            cell_node.nrEdges = selfLoopCounts[i];
            cell_graph.addNode(cell_node);
        }
        // Also keep track of the original number of nodes.
        cell_graph.setNrNodes(nrNodes);

        // Add the cell-edges as boundary edges to this cell graph.
        for (i = 0; i < nrCellEdges; i++) {
            CellEdge edge = cellEdges[i];
            CellNode node0 = cellEdgeStarts[i];
            CellNode node1 = cellEdgeEnds[i];
            edge.reset();
            edge.sourceCell = node0;
            edge.targetCell = node1;
            // Both ends have an external edge, so each holds exactly its one RefCount at index 0.
            RefCount ref_count0 = (RefCount) node0.boundaryRefs.get(0);
            RefCount ref_count1 = (RefCount) node1.boundaryRefs.get(0);
            edge.sourceSet.add(ref_count0);
            edge.targetSet.add(ref_count1);
            // A node's count ends up as the number of distinct cell edges it touches.
            ref_count0.refCount++;
            ref_count1.refCount++;
            node0.cellEdges.addLast(edge);
            node1.cellEdges.addLast(edge);
            edge.movedNodes = cellEdgeWeights[i];
            // Put the cell edge in the priority queue.
            cell_graph.getCellEdges().insert(edge);
        }
        // Both totals must be set before the constrained merges, because updateValue divides by
        // nrNodes and discardEdge decrements nrCellEdges.
        cell_graph.setNrCellEdges(nrCellEdges);

        // Ensure that all the constrained cell edges, if any, are merged fully, such
        // that their cell nodes will be merged.
        if (constrainedCellEdges != null) {
            for (i = 0; i < constrainedCellEdges.length; i++) {
                // An earlier constrained merge may already have removed this cell edge, either
                // internalised or folded into a parallel edge, so only edges still in the heap are
                // merged.
                if (cell_graph.getCellEdges().contains(constrainedCellEdges[i])) {
                    cell_graph.mergeCells(constrainedCellEdges[i]);
                }
            }
        }

        return cell_graph;
    }

}
