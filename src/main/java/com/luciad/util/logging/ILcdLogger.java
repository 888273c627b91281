package com.luciad.util.logging;

/**
 * A logger to which the library reports what it is doing.
 */
public interface ILcdLogger {

  /**
   * Logs a message at the finest level.
   *
   * @param aMessage the message to log.
   */
  public void trace(String aMessage);
}
