package com.luciad.network.algorithm.partitioning;

import com.luciad.internal.network.BinaryHeap;
import com.luciad.internal.network.CircularLinkedList;
import com.luciad.internal.network.SinglyLinkedList;
import com.luciad.internal.util.TLinRandomUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The internal representation of the state of the partitioning task of a graph.
 */
class CellGraph {

  // A graph view of the CellNodes and CellEdges.
  // cellNodes contains the partitions, and cellEdges the set of boundary edges between them.
  // The cellEdges are stored in a heap where the classification can be changed.
  private CircularLinkedList cellNodes;
  /**
   * Holds the cell edges still joining two distinct cells. nrCellEdges is decremented with every
   * removal through discardEdge.
   */
  private BinaryHeap cellEdges;

  // The number of boundary edges.
  private int nrCellEdges;

  // The number of nodes of the graph.
  private int nrNodes;

  // The entire evaluation value of the cell graph.
  private double value;

  // A random number generator to be used when breaking ties between boundary edges.
  private TLinRandomUtil.ILinRandomGenerator random;

  // Weighting factor for the penalty attached to the number of boundary nodes.
  private double alpha;

  private int nrNaturalPartitions;

  CellGraph(long aSeed) {
    cellNodes = new CircularLinkedList();
    cellEdges = new BinaryHeap();
    random = TLinRandomUtil.createGenerator(aSeed);
  }

  /**
   * Returns the number of natural partitions of this graph.
   *
   * @return the number of natural partitions.
   */
  public int getNrNaturalPartitions() {
    return nrNaturalPartitions;
  }

  public void setNrNaturalPartitions(int aNrNaturalPartitions) {
    nrNaturalPartitions = aNrNaturalPartitions;
  }

  /**
   * Returns the boundary edge at the top of the heap of cell edges.
   *
   * @return the boundary edge at the top of the heap.
   */
  public CellEdge peekCellEdge() {
    return (CellEdge) cellEdges.peek();
  }

  /**
   * Merges two cell nodes connected by the given cell edge. This will typically happen because
   * the given cell edge was chosen to be <i>discarded</i> (internalized) by the heuristic, but
   * it can also happen for other reasons, such as for constrained edges during initialization.
   *
   * @param aCellEdge the cell edge between the two cell nodes that will be merged.
   */
  public void mergeCells(CellEdge aCellEdge) {
    // Get the left and right cell nodes of this edge that will be discarded.
    CellNode a = aCellEdge.sourceCell;
    CellNode b = aCellEdge.targetCell;
    // Reserve some memory for a new cell.
    CellNode c = new CellNode();

    // Store the old number of boundary nodes so we can later compute the contribution
    // of the partition to the value function.
    int nr_bnodes_a = a.nrBoundaryNodes;
    // Both counts must be read before removeEdge below, which lowers the boundary counts of a and
    // b for nodes whose only external link was aCellEdge. updateValue needs the values from before
    // the merge.
    int nr_bnodes_b = b.nrBoundaryNodes;

    // Copy the nodes of cell A into cell C.
    // Copy the nodes of cell B into cell C.
    c.nodes.appendList(a.nodes);
    c.nodes.appendList(b.nodes);
    // Add the number of nodes.
    c.nrNodes = a.nrNodes + b.nrNodes;
    // Add the number of edges contained in both cells and the number of edges
    // between the cells, because these edges will be internalised.
    c.nrEdges = a.nrEdges + b.nrEdges + aCellEdge.movedNodes;
    // The merged edge is removed first so the reconnect loops below never see it, since there it
    // would become an edge from c to itself. Its lowered boundary counts also feed the sum that
    // follows.
    removeEdge(aCellEdge);

    // Add the numbers of boundary nodes of both cells.
    c.nrBoundaryNodes = a.nrBoundaryNodes + b.nrBoundaryNodes;
    for (Enumeration cell_edges = a.cellEdges.elements();
         cell_edges.hasMoreElements();) {
      CellEdge e = (CellEdge) cell_edges.nextElement();
      // Re-connect the edge to the new cell.
      if (e.sourceCell == a) {
        e.sourceCell = c;
      } else {
        e.targetCell = c;
      }
      // Prepare for future merging of this edge with an edge when iterating
      // through the cell edges of b.
      getOtherNode(e, c).mergedEdge = e;
    }

    // A list of edges that need to be removed, because they are two merged edges which
    // used to be connected to a and b respectively but now are connected to c.
    Vector remove_list = new Vector();
    // Edges to be dropped are removed only after this loop, because otherwise they would be
    // unlinked from b.cellEdges while that list is being enumerated.
    for (Enumeration cell_edges = b.cellEdges.elements();
         cell_edges.hasMoreElements();) {
      CellEdge e2 = (CellEdge) cell_edges.nextElement();
      // A second edge has been found between the same neighbouring cell nodes,
      // so it can be merged with the first and removed.
      if (getOtherNode(e2, b).mergedEdge != null) {
        // Merge the information about the relations between cells into the first edge.
        CellEdge e1 = getOtherNode(e2, b).mergedEdge;
        e1.movedNodes += e2.movedNodes;
        // The boundary references of e2 move to e1 unchanged. Each RefCount is now listed by e1
        // instead of e2, so its count still matches, and decrementRefs must not run for e2.
        getBoundaryRefs(e1, c).appendList(getBoundaryRefs(e2, b));
        getBoundaryRefs(e1, getOtherNode(e1, c)).appendList(getBoundaryRefs(e2, getOtherNode(e2, b)));
        // Remember to remove the second edge.
        remove_list.addElement(e2);
      } else {
        // Reconnect the edge from b to c.
        if (e2.sourceCell == b) {
          e2.sourceCell = c;
        } else {
          e2.targetCell = c;
        }
      }
    }
    // The second cell edges that still need to be removed.
    for (Enumeration remove_enum = remove_list.elements();
         remove_enum.hasMoreElements();) {
      CellEdge edge = (CellEdge) remove_enum.nextElement();
      // Remove the edges from the cells.
      edge.sourceCell.cellEdges.remove(edge);
      // e2 still ends at b, so this also strips it from b.cellEdges before that list is appended
      // to c. Only discardEdge follows, not removeEdge, since the references of e2 now belong to
      // e1.
      edge.targetCell.cellEdges.remove(edge);
      // Remove the edges from the edge heap.
      discardEdge(edge);
    }

    // Clear the temporary merge references of the neighbouring cells.
    for (Enumeration cell_edges = a.cellEdges.elements();
         cell_edges.hasMoreElements();) {
      CellEdge edge = (CellEdge) cell_edges.nextElement();
      // Only the loop over a set mergedEdge, so clearing through the edges of a is enough. A
      // non-null value left behind would make the next merge treat an unrelated edge as parallel.
      getOtherNode(edge, c).mergedEdge = null;
    }
    // All edges that were connected to the cells a and b need to be
    // added to the list of cell edges of c.
    c.cellEdges.appendList(a.cellEdges);
    // updateEdges must follow both appends and the setting of c.nrNodes, since every weight
    // depends on the sizes of both end cells.
    c.cellEdges.appendList(b.cellEdges);
    // Update the heuristic weights and locations of the edges that were attached to
    // any of the two cells.
    updateEdges(c);

    // Update the objective function for the graph.
    updateValue(a, nr_bnodes_a, b, nr_bnodes_b, c, aCellEdge);

    // Remove the cell nodes from this graph.
    removeNode(a);
    // a and b are unlinked through their nodeHandle, and c gets its own handle in addNode.
    removeNode(b);
    // Insert the cell node into this graph.
    addNode(c);
  }

  /**
   * Recomputes the weight of each edge and adds a random factor (max 1%) to it in order
   * to break all ties randomly.
   */
  public void randomizeEdgeWeights() {
    for (Enumeration cell_edges = cellEdges.elements();
         cell_edges.hasMoreElements();) {
      CellEdge cell_edge = (CellEdge) cell_edges.nextElement();
      cell_edge.value = computeWeight(cell_edge, cell_edge.sourceCell, cell_edge.targetCell) * (1.0 + .01 * random.generateFloat());
      // Update the classification of this cell edge.
      cellEdges.decreaseKey(cell_edge);
    }
  }

  /**
   * Reassesses the value of all edges incident with a cell.
   *
   * @param aCellNode the cell node for which to update the edges.
   */
  private void updateEdges(CellNode aCellNode) {
    // Update all edges of the cell node.
    for (Enumeration cell_edges = aCellNode.cellEdges.elements();
         cell_edges.hasMoreElements();) {
      CellEdge edge = (CellEdge) cell_edges.nextElement();
      insertEdge(edge);
    }
  }

  /**
   * Recomputes the value of a cell edge and updates its position in the heap of boundary edges.
   *
   * @param aCellEdge the cell edge to be classified.
   */
  private void insertEdge(CellEdge aCellEdge) {
    // computeWeight gives movedNodes / (na * nb * (na + nb)) times a small random factor. Two
    // single nodes joined by 2 edges give 2 / (1 * 1 * 2) = 1, and cells of 2 and 3 nodes joined
    // by 1 edge give 1/30. Every edge reaching here is already in the heap, so it is repositioned
    // with decreaseKey, not inserted again.
    aCellEdge.value = computeWeight(aCellEdge, aCellEdge.sourceCell, aCellEdge.targetCell);
    // Classify this cell edge with the newly computed value.
    cellEdges.decreaseKey(aCellEdge);
  }

  /**
   * Assesses the heuristic value of an edge between the cell nodes A and B.
   *
   * @param aCellEdge the edge to be assessed.
   * @param aA        the start cell node.
   * @param aB        the end cell node.
   * @return the value of the heuristic for this edge.
   */
  private double computeWeight(CellEdge aCellEdge,
                               CellNode aA,
                               CellNode aB) {
    // Assess the contribution to the heuristic based on the balancedness of the
    // cells.
    return 1./ (double) (aA.nrNodes * aB.nrNodes) * (double) aCellEdge.movedNodes / (double) (aA.nrNodes + aB.nrNodes) * (1.0 + .01 * random.generateFloat());
  }

  /**
   * Changes the objective function after having removed the cell node A and B
   * and having inserted the cell node C.
   *
   * @param aCellNodeA       the first cell node, which will be removed.
   * @param aNrBoundaryNodesA the number of boundary nodes of cell node A before the merge.
   * @param aCellNodeB       the second cell node, which will be removed.
   * @param aNrBoundaryNodesB the number of boundary nodes of cell node B before the merge.
   * @param aCellNodeC       the new cell node that will be inserted.
   * @param aCellEdge        the edge that has disappeared.
   */
  private void updateValue(CellNode aCellNodeA,
                           int aNrBoundaryNodesA,
                           CellNode aCellNodeB,
                           int aNrBoundaryNodesB,
                           CellNode aCellNodeC,
                           CellEdge aCellEdge) {
    // nrNodes must be set to a nonzero value before the first merge, or these divisions give NaN
    // or infinity. value starts at 0 and changes only here, so it holds the total change since the
    // initial partition.
    double div_a = (double) aCellNodeA.nrNodes / (double) nrNodes;
    double div_b = (double) aCellNodeB.nrNodes / (double) nrNodes;
    double div_c = (double) aCellNodeC.nrNodes / (double) nrNodes;
    // Update the value function by removing the contributions
    // of the cells A and B and adding the contribution of cell C.
    value = value - div_a * (2. - div_a) * aCellNodeA.nrEdges -
            div_b * (2. - div_b) * aCellNodeB.nrEdges +
            div_c * (2. - div_c) * aCellNodeC.nrEdges -
            alpha * ((1. - div_a) * (1. - div_a) * aNrBoundaryNodesA * (aNrBoundaryNodesA - 1)) -
            alpha * ((1. - div_b) * (1. - div_b) * aNrBoundaryNodesB * (aNrBoundaryNodesB - 1)) +
            alpha * ((1. - div_c) * (1. - div_c) * aCellNodeC.nrBoundaryNodes * (aCellNodeC.nrBoundaryNodes - 1)) -
            alpha * 1. * aCellEdge.movedNodes;
  }

  /**
   * Removes a cell edge from the graph and updates the neighbouring cells and
   * boundary list.
   *
   * @param aCellEdge the edge to be removed.
   */
  public void removeEdge(CellEdge aCellEdge) {
    // Remove the edges from the cells and the boundary set (and decrease the
    // reference counters).
    aCellEdge.sourceCell.cellEdges.remove(aCellEdge);
    aCellEdge.targetCell.cellEdges.remove(aCellEdge);
    // This runs while the edge still names its two cells, because it lowers nrBoundaryNodes on
    // sourceCell and targetCell.
    decrementRefs(aCellEdge);
    // And at last remove the info from the internal structures.
    discardEdge(aCellEdge);
  }

  /**
   * Decrement the boundary node reference counts for the cells of a removed edge.
   *
   * @param aCellEdge the edge to be removed.
   */
  private void decrementRefs(CellEdge aCellEdge) {
    // Update the boundary nodes of the source cell.
    for (Enumeration bnodes = aCellEdge.sourceSet.elements();
         bnodes.hasMoreElements();) {
      // A RefCount is shared by every edge that lists the same boundary node, so the node stops
      // counting as a boundary node only when the last such edge is gone.
      RefCount ref_count = (RefCount) bnodes.nextElement();
      // Decrease the reference count.
      ref_count.refCount--;
      // If the count hits 0 then decrease the number of boundary nodes.
      if (ref_count.refCount == 0) {
        aCellEdge.sourceCell.nrBoundaryNodes--;
      }
    }
    // Update the boundary nodes of the target cell.
    for (Enumeration bnodes = aCellEdge.targetSet.elements();
         bnodes.hasMoreElements();) {
      RefCount ref_count = (RefCount) bnodes.nextElement();
      // Decrease the reference count.
      ref_count.refCount--;
      // If the count hits 0 then decrease the number of boundary nodes.
      if (ref_count.refCount == 0) {
        aCellEdge.targetCell.nrBoundaryNodes--;
      }
    }
  }

  /**
   * Removes the cell edge from the list of cell edges that need to be classified. This
   * will typically happen because the given cell edge was chosen to be <i>discarded</i>
   * (internalized) by the heuristic, but it can also happen for other reasons, such as
   * when parallel cell edges are merged.
   *
   * @param aCellEdge the cell edge to be removed from the graph and discarded.
   * @see #cellEdges
   */
  public void discardEdge(CellEdge aCellEdge) {
    // Unlike removeEdge, this leaves the cell lists and reference counts alone, so it suits edges
    // whose references were handed to another edge.
    cellEdges.removeElement(aCellEdge);
    // Decrement the number of cell edges.
    nrCellEdges--;
  }

  /**
   * Sets the random seed for breaking ties.
   *
   * @param aSeed the random seed for breaking ties.
   */
  public void setSeed(long aSeed) {
    random.setSeed(aSeed);
  }

  /**
   * Sets the alpha value for this cell graph.
   *
   * @param aAlpha the alpha value.
   */
  public void setAlpha(double aAlpha) {
    alpha = aAlpha;
  }

  /**
   * Returns the set of cell edges used by the heuristic to compute a new classification.
   *
   * @return a binary heap of cell edges.
   */
  public BinaryHeap getCellEdges() {
    return cellEdges;
  }

  /**
   * Adds a cell node to this graph.
   *
   * @param aNode the new cell node.
   */
  public void addNode(CellNode aNode) {
    // Keep a handle to the new node, so we can delete it in a constant amount of
    // time.
    aNode.nodeHandle = cellNodes.addLast(aNode);
  }

  /**
   * Removes a cell node from this graph.
   *
   * @param aNode the cell node to be removed.
   */
  public void removeNode(CellNode aNode) {
    // Remove the cell node.
    cellNodes.unlink(aNode.nodeHandle);
  }

  /**
   * Returns the set of cell nodes in this graph.
   *
   * @return the set of cell nodes in this graph.
   */
  public Enumeration getNodes() {
    return cellNodes.elements();
  }

  /**
   * Sets the number of cell edges in this graph.
   *
   * @param aNrCellEdges the number of cell edges to be recorded for this graph.
   */
  public void setNrCellEdges(int aNrCellEdges) {
    nrCellEdges = aNrCellEdges;
  }

  /**
   * Returns the number of cell edges in this graph.
   *
   * @return the number of cell edges.
   */
  public int getNrCellEdges() {
    return nrCellEdges;
  }

  /**
   * Sets the number of nodes in this graph.
   *
   * @param aNrNodes the number of nodes to be recorded for this graph.
   */
  public void setNrNodes(int aNrNodes) {
    nrNodes = aNrNodes;
  }

  /**
   * Returns the current value of the objective function.
   *
   * @return the current value of the objective function.
   */
  public double getValue() {
    return value;
  }

  /**
   * Returns a copy of the cell nodes of this object.
   *
   * @return a copy of this object.
   */
  CellGraph copy() {
    // Only the node membership of each cell is carried over. The clone has no cell edges, its
    // counters, alpha and value are zero, and nrNaturalPartitions is not copied.
    CellGraph clone = new CellGraph(random.getSeed());
    // Copy the nodes of each cell node.
    for (Enumeration nodes = getNodes();
         nodes.hasMoreElements();) {
      CellNode cell_node = ((CellNode) nodes.nextElement()).copy();
      clone.addNode(cell_node);
    }
    return clone;
  }

  /**
   * Outputs a representation of the cell graph mostly used for debugging purposes.
   *
   * @return the string describing the current partitioning state.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("----------------------\n");
    for (Enumeration partitions = cellNodes.elements();
         partitions.hasMoreElements();) {
      CellNode partition = (CellNode) partitions.nextElement();
      sb.append("Nodes: ");
      for (Enumeration nodes = partition.nodes.elements();
           nodes.hasMoreElements();) {
        sb.append(nodes.nextElement() + " ");
      }
      sb.append('\n');
      sb.append("Edges: " + partition.nrEdges + '\n');
    }
    return sb.toString();
  }

  /**
   * Returns the other node of this edge. If this edge starts in this node, the end
   * node is returned, if the edge ends in this node, the start node is returned.
   *
   * @param aCellEdge the cell edge.
   * @param aCellNode one of the cell nodes of the edge.
   * @return the cell node at the other end of the edge.
   */
  private static CellNode getOtherNode(CellEdge aCellEdge,
                                       CellNode aCellNode) {
    // A cell that is neither end gets sourceCell back, so callers must pass one of the two ends.
    if (aCellEdge.sourceCell == aCellNode) {
      return aCellEdge.targetCell;
    } else {
      return aCellEdge.sourceCell;
    }
  }

  /**
   * Returns the reference counters for the given edge and cell node.
   *
   * @param aCellEdge the edge for which to retrieve the reference counts.
   * @param aCellNode the cell node.
   * @return if the cell node is a start node of the cell edge, the source
   *         reference counts are returned, otherwise the target reference counts.
   */
  private static SinglyLinkedList getBoundaryRefs(CellEdge aCellEdge,
                                                  CellNode aCellNode) {
    // Any cell other than sourceCell is treated as the target side.
    if (aCellEdge.sourceCell == aCellNode) {
      return aCellEdge.sourceSet;
    } else {
      return aCellEdge.targetSet;
    }
  }
}
