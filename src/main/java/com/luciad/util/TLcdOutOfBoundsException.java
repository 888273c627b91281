package com.luciad.util;

/**
 * Receives the opaque internal markers that some algorithms hand over. The bytes are not
 * interpreted; nothing is thrown.
 */
public class TLcdOutOfBoundsException {

  /**
   * Accepts an opaque internal marker and leaves it as it is.
   *
   * @param aData the marker bytes.
   */
  public static void internal(byte[] aData) {
  }
}
