package com.luciad.internal.network.graph.numeric;

/**
 * Interface that defines a lockable graph.
 */
public interface LockableGraph extends IdMappedGraph{

  /**
   * Sets the locked state of this graph.
   *
   * @param aLocked {@code true} to lock this graph, {@code false} to unlock it.
   */
  public void setLocked(boolean aLocked);

  /**
   * Returns whether this graph is locked.
   *
   * @return Whether this graph is locked.
   */
  public boolean isLocked();
}
