package com.luciad.io;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens files as output streams; a file is created or overwritten.
 */
public class TLcdFileOutputStreamFactory implements ILcdOutputStreamFactory {

  public OutputStream createOutputStream(String aDestination) throws IOException {
    return new BufferedOutputStream(new FileOutputStream(aDestination));
  }
}
