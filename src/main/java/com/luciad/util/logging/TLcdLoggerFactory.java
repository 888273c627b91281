package com.luciad.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates loggers backed by <code>java.util.logging</code>.
 */
public class TLcdLoggerFactory {

  /**
   * Returns a logger with the given name; never <code>null</code>.
   *
   * @param aName the name of the logger, usually a class name.
   * @return a logger that logs trace messages at {@link Level#FINEST}.
   */
  public static ILcdLogger getLogger(String aName) {
    final Logger logger = Logger.getLogger(aName);
    return new ILcdLogger() {
      public void trace(String aMessage) {
        logger.log(Level.FINEST, aMessage);
      }
    };
  }
}
