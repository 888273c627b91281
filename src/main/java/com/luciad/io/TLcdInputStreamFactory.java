/*
 * Treats each source name as a file path and buffers the opened file; a file that can't be opened
 * throws FileInputStream's IOException.
 */
package com.luciad.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens files as input streams.
 */
public class TLcdInputStreamFactory implements ILcdInputStreamFactory {

  public InputStream createInputStream(String aSource) throws IOException {
    return new BufferedInputStream(new FileInputStream(aSource));
  }
}
