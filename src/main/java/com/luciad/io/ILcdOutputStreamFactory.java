package com.luciad.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens output streams for named destinations.
 */
public interface ILcdOutputStreamFactory {

  /**
   * Opens an output stream on the given destination.
   *
   * @param aDestination the name of the destination, for example a file name.
   * @return a new output stream.
   * @throws IOException if the destination can not be opened.
   */
  public OutputStream createOutputStream(String aDestination) throws IOException;
}
