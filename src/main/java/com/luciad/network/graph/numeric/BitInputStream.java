package com.luciad.network.graph.numeric;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a {@link InputStream} to read booleans from as if they were bits of single bytes read from the stream.
 */
class BitInputStream extends DataInputStream {

  /**
   * Bits are returned least significant first: offset 0 tests 0x01 and offset 7 tests 0x80. This
   * matches BitOutputStream.
   */
  private static final byte[] BIT_MASKS = new byte[]
      {
          0x01,   // 0000 0001
          0x02,   // 0000 0010
          0x04,   // 0000 0100
          0x08,   // 0000 1000
          0x10,   // 0001 0000
          0x20,   // 0010 0000
          0x40,   // 0100 0000
          (byte) 0x80    // 1000 0000
      };

  public BitInputStream(InputStream aInputStream) {
    super(new BitReaderStream(aInputStream));
  }

  /**
   * Reads a bit from the stream as a boolean
   *
   * @return the value represented by the bit
   * @throws java.io.IOException IO exception is thrown if an underlying low level exception is thrown
   */
  public boolean readBit() throws IOException {
    return getBitReader().readBit();
  }

  private BitReaderStream getBitReader() {
    return (BitReaderStream) in;
  }

  /**
   * Input stream that reads inner bits of bytes read from an underlying {@link InputStream}.
   */
  private static class BitReaderStream extends InputStream {
    private InputStream wrappedStream;
    private byte currentByte = 0;
    /**
     * An offset of 8 means no bits are buffered, so the next readBit fetches a fresh byte.
     */
    private int fOffset = 8;

    private BitReaderStream(InputStream aWrappedInputStream) {
      wrappedStream = aWrappedInputStream;
    }

    @Override
    public int read() throws IOException {
      // Discard current bit offset
      fOffset = 8;
      // Every byte-level read, including readInt or readFloat through DataInputStream, discards
      // the rest of the current byte. Bits read after it therefore start on a new byte, matching
      // the writer's padding.
      return wrappedStream.read();
    }

    @Override
    public int available() throws IOException {
      return wrappedStream.available();
    }

    @Override
    public void mark(int readlimit) {
      wrappedStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
      return wrappedStream.markSupported();
    }

    @Override
    public long skip(long n) throws IOException {
      return wrappedStream.skip(n);
    }

    @Override
    public void reset() throws IOException {
      wrappedStream.reset();
    }

    @Override
    public void close() throws IOException {
      wrappedStream.close();
    }

    /**
     * Read the next bit from the input stream and use it as a boolean value
     *
     * @return true if the read bit equals 1, false otherwise
     */
    public boolean readBit() throws IOException {
      if (fOffset == 8) {
        // read() resets the offset, so it is set to 0 afterwards. At end of stream read() returns
        // -1, which as a byte has all bits set.
        currentByte = (byte) read();
        fOffset = 0;
      }
      // After the eighth bit the offset reaches 8 again, and the next call loads another byte.
      return (currentByte & BIT_MASKS[fOffset++]) != 0;
    }
  }

}
