package com.luciad.network.graph.numeric;

import com.luciad.internal.network.graph.numeric.NumericGraph;
import com.luciad.internal.network.graph.numeric.NumericGraphFactory;
import com.luciad.network.graph.ILcdGraphListener;
import com.luciad.network.graph.TLcdGraphChangedEvent;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Enumeration;

/**
 * A numeric graph that is decoded from a source when it is first needed.
 * The decoded graph is kept through a soft reference.
 *
 */
class SourceNumericGraph extends NumericLoadedGraph {

  /**
   * Not serialized. The soft reference lets the decoded graph be collected under memory pressure,
   * after which the next loadGraph(true) decodes it again.
   */
  private transient SoftReference<NumericGraph> cachedGraph;
  /**
   * Once a decode has failed, loadGraph returns null on every later call and never retries.
   */
  private boolean loadFailed = false;

  /**
   * Creates a node and edge graph where the graph is read from a source.
   *
   * @param aSource                A source identifier.
   * @param aGraphDecoder          The class used to decode the source.
   * @param aBoundaryNodesExternal The nodes that interconnect this graph to its parent.
   * @param aGraphId               The id of this graph
   * @param aGraphIdBitLength      The bit length of this graph id
   * @param aRootGraph             The root graph in which this graph is a subgraph.
   */
  public SourceNumericGraph(String aSource, NumericGraphFactory aGraphDecoder, long[] aBoundaryNodesExternal,
                            long aGraphId, int aGraphIdBitLength, TLcdNumericGraph aRootGraph) {
    super(aSource, aGraphDecoder, aBoundaryNodesExternal, aGraphId, aGraphIdBitLength, aRootGraph);
  }

  protected NumericGraph loadGraph(boolean aLoadIfUnavailable) throws IOException {
    if (loadFailed) {
      return null;
    }
    // With false, only the cached graph is returned, possibly null, and nothing is decoded.
    if (aLoadIfUnavailable) {
      NumericGraph graph = null;
      // Decodes only when there is no cached graph and a decoder is set. Without a decoder the
      // result is null.
      if ((cachedGraph == null || (graph = cachedGraph.get()) == null) && getGraphDecoder() != null) {
        try {
          graph = getGraphDecoder().createGraph(getGraphId(), boundaryNodesExternal);
          cachedGraph = new SoftReference<NumericGraph>(graph);
          // Each newly decoded graph gets its own listener, so its changes are re-fired by this
          // graph.
          graph.addGraphListener(new GraphChangeListener());
        } catch (RuntimeException ex) {
          // The failure is recorded before rethrowing, so this call reports the cause and later
          // calls return null.
          loadFailed = true;
          cachedGraph = null;
          throw ex;
        } catch (IOException ex) {
          loadFailed = true;
          cachedGraph = null;
          throw ex;
        }
      }
      return graph;
    } else {
      if (cachedGraph == null) {
        return null;
      } else {
        return cachedGraph.get();
      }
    }
  }

  private class GraphChangeListener implements ILcdGraphListener {
    public void graphChanged(TLcdGraphChangedEvent aEvent) {
      // Every change event locks this graph before it is forwarded.
      setLocked(true);

      if (aEvent.getCode() == TLcdGraphChangedEvent.ALL_EDGES_REMOVED) {
        eventDispatcher.clearEdgeChanges(1);
      }

      if (aEvent.getCode() == TLcdGraphChangedEvent.CLEARED) {
        eventDispatcher.clearAllChanges(1);
      }

      Enumeration enumeration = aEvent.nodes();
      while (enumeration.hasMoreElements()) {
        Object object = enumeration.nextElement();
        TLcdGraphChangedEvent.Change change = aEvent.retrieveNodeChange(object);
        if (change == TLcdGraphChangedEvent.Change.ADDED) {
          eventDispatcher.addNode(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.CHANGED) {
          eventDispatcher.nodeChanged(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.REMOVED) {
          eventDispatcher.removeNode(object, 1);
        }
      }

      enumeration = aEvent.edges();
      while (enumeration.hasMoreElements()) {
        Object object = enumeration.nextElement();
        TLcdGraphChangedEvent.Change change = aEvent.retrieveEdgeChange(object);
        if (change == TLcdGraphChangedEvent.Change.ADDED) {
          eventDispatcher.addEdge(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.CHANGED) {
          eventDispatcher.edgeChanged(object, 1);
        } else if (change == TLcdGraphChangedEvent.Change.REMOVED) {
          eventDispatcher.removeEdge(object, 1);
        }
      }

      // All node and edge changes are collected first, then fired together once.
      eventDispatcher.fireCollectedGraphChanges();
    }
  }
}
