/*
 * Callbacks a graph traversal makes while entering and leaving graphs, visiting topology, boundary
 * nodes and edge values, and creating and finishing partition contexts. Each takes a context Map
 * and may throw IOException, which CompositeGraphVisitor passes on.
 */
package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;

import java.io.IOException;
import java.util.Map;

interface GraphVisitor {
  void enterGraph(ILcdGraph aGraph, Map aContext) throws IOException;

  void leaveGraph(ILcdGraph aGraph, Map aContext) throws IOException;

  /**
   * May return null; CompositeGraphVisitor merges the non-null maps of all its visitors into one.
   */
  Map createChildContext(ILcdPartitionedGraph aGraph, long aGraphId, int aGraphIdBitLength, int aLevel, Map aContext, boolean aAppendExtensionPartition) throws IOException;

  /**
   * Takes both the parent context and a child context.
   */
  void finishPartitions(ILcdPartitionedGraph aGraph, long aGraphId, int aGraphIdBitLength, int aLevel, Map aContext, Map aChildContext) throws IOException;

  void visitBoundaryNodes(ILcdGraph aPartition, Map<Object, Long> aBoundaryNodeMapList, Map aContext) throws IOException;

  void visitGraphTopology(ILcdGraph aOriginalGraph, IdMappedGraph aGraph, int aLevel, Map aContext) throws IOException;

  void visitGraphEdgeValues(ILcdGraph aOriginalGraph, IdMappedGraph aGraph, Map<Object, Long> aBoundaryNodeInfoList, Map aContext) throws IOException;
}
