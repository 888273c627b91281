package com.luciad.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens input streams for named sources.
 */
public interface ILcdInputStreamFactory {

  /**
   * Opens an input stream on the given source.
   *
   * @param aSource the name of the source, for example a file name.
   * @return a new input stream.
   * @throws IOException if the source can not be opened.
   */
  public InputStream createInputStream(String aSource) throws IOException;
}
