/*
 * Fans each visitor callback out to a list of visitors, calling them in list order with the same
 * arguments, so one traversal can drive several encoders at once. The encoder's writeGraph builds
 * one from a topology visitor and, when an edge-value file is named, an edge-value visitor. An
 * IOException from any visitor ends the loop, so the visitors after it are not called for that
 * step.
 */
package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.IdMappedGraph;
import com.luciad.network.graph.ILcdGraph;
import com.luciad.network.graph.partition.ILcdPartitionedGraph;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CompositeGraphVisitor implements GraphVisitor {
  /**
   * Held by reference as passed in; its order is the call order for every callback.
   */
  private List<GraphVisitor> visitors;

  public CompositeGraphVisitor(List<GraphVisitor> aGraphVisitors) {
    this.visitors = aGraphVisitors;
  }

  @Override
  public void leaveGraph(ILcdGraph aGraph, Map aContext) throws IOException {
    // Visitors leave in the same order they entered, not in reverse.
    for (GraphVisitor visitor : visitors) {
      visitor.leaveGraph(aGraph, aContext);
    }
  }

  @Override
  public void enterGraph(ILcdGraph aGraph, Map aContext) throws IOException {
    for (GraphVisitor visitor : visitors) {
      visitor.enterGraph(aGraph, aContext);
    }
  }

  @Override
  public Map createChildContext(final ILcdPartitionedGraph aGraph, final long aGraphId, int aGraphIdBitLength, int aLevel, Map aContext, boolean aAppendExtensionPartition) throws IOException {
    // Stays null when every visitor returns null, so callers get null rather than an empty map.
    Map childContext = null;
    for (GraphVisitor visitor : visitors) {
      Map visitorContext = visitor.createChildContext(aGraph, aGraphId, aGraphIdBitLength, aLevel, aContext, aAppendExtensionPartition);
      if (visitorContext != null) {
        if (childContext == null) {
          childContext = new HashMap();
        }
        // On a key clash the later visitor's value wins: if visitors A then B both map key k, the
        // merged map keeps B's value.
        childContext.putAll(visitorContext);
      }
    }

    return childContext;
  }

  @Override
  public void finishPartitions(ILcdPartitionedGraph aGraph, long aGraphId, int aGraphIdBitLength, int aLevel, Map aContext, Map aChildContext) throws IOException {
    for (GraphVisitor visitor : visitors) {
      // Every visitor gets the same merged child context, including entries put there by the other
      // visitors.
      visitor.finishPartitions(aGraph, aGraphId, aGraphIdBitLength, aLevel, aContext, aChildContext);
    }
  }

  @Override
  public void visitBoundaryNodes(ILcdGraph aPartition, Map<Object, Long> aBoundaryNodeMapList, Map aContext) throws IOException {
    for (GraphVisitor visitor : visitors) {
      visitor.visitBoundaryNodes(aPartition, aBoundaryNodeMapList, aContext);
    }
  }

  @Override
  public void visitGraphTopology(ILcdGraph aOriginalGraph, IdMappedGraph aGraph, int aLevel, Map aContext) throws IOException {
    for (GraphVisitor visitor : visitors) {
      visitor.visitGraphTopology(aOriginalGraph, aGraph, aLevel, aContext);
    }
  }

  @Override
  public void visitGraphEdgeValues(ILcdGraph aOriginalGraph, IdMappedGraph aGraph, Map<Object, Long> aBoundaryNodeInfoList, Map aContext) throws IOException {
    for (GraphVisitor visitor : visitors) {
      visitor.visitGraphEdgeValues(aOriginalGraph, aGraph, aBoundaryNodeInfoList, aContext);
    }
  }
}
