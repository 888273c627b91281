package com.luciad.network.graph;

/**
 * Intended to be implemented by listeners that react to changes in an
 * object, graph, or graph path.
 * Listeners are added and removed using methods on the source object, for example
 * <code>addGraphListener(ILcdGraphListener)/removeGraphListener(ILcdGraphListener)</code>
 *
 * @see ILcdGraph
 */
public interface ILcdGraphListener<N, E> {
  /**
   * Called whenever the contents of the object, graph, or path it is listening to changes.
   *
   * @param aEvent The event describing the nature of the change.
   */
  void graphChanged(TLcdGraphChangedEvent<N, E> aEvent);
}
