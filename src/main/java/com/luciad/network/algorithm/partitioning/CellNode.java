package com.luciad.network.algorithm.partitioning;

import com.luciad.internal.network.CircularLinkedList;
import com.luciad.internal.network.SinglyLinkedList;

import java.util.Enumeration;

/**
 * A CellNode represents a partition in the cell graph. Each cell node
 * is connected to another cell node by a CellEdge. A cell node contains
 * the set of nodes it represents, the number of edges contained in the cell,
 * the references to its boundary nodes and the edges to neighbouring cells.
 */
class CellNode {

  // The nodes represented by this cell node.
  SinglyLinkedList nodes;

  // The number of nodes represented by this cell node.
  int nrNodes;

  // The number of edges of the graph contained in this cell node.
  int nrEdges;

  // The number of nodes at the boundary of this cell node.
  int nrBoundaryNodes;

  // The boundary references to the boundary nodes.
  CircularLinkedList boundaryRefs;

  // The references to all edges to neighbouring cells.
  CircularLinkedList cellEdges;

  // The node reference of this cell node, for fast removal.
  CircularLinkedList.Node nodeHandle;

  // A temporary reference used when two cell nodes are merged in order to
  // detect parallel edges.
  CellEdge mergedEdge = null;

  CellNode() {
    nodes = new SinglyLinkedList();
    nrNodes = 0;
    nrEdges = 0;
    nrBoundaryNodes = 0;
    boundaryRefs = new CircularLinkedList();
    cellEdges = new CircularLinkedList();
  }

  public void reset() {
    nodes.reset();
    nrNodes = 0;
    nrEdges = 0;
    nrBoundaryNodes = 0;
    boundaryRefs.reset();
    cellEdges.reset();
    // Set again only when addNode puts the cell into a graph.
    nodeHandle = null;
    // mergedEdge must be null whenever no merge is in progress, since mergeCells reads a non-null
    // value as a parallel edge.
    mergedEdge = null;
  }

  /**
   * Only the member nodes are copied, while counts, boundary references, cell edges and handles
   * start empty.
   */
  CellNode copy() {
    CellNode clone = new CellNode();
    for (Enumeration el = nodes.elements(); el.hasMoreElements();)
      clone.nodes.add(el.nextElement());
    return clone;
  }
}
