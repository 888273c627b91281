package com.luciad.network.graph.numeric;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An extension of <code>DataOutputStream</code> that writes booleans bit-packed
 * to bytes to the underlying stream. A byte is by convention left-to-right formed
 * like <code>76543210</code> with bit 7 being the most significant bit (0x80) and
 * bit 0 being the least significant (0x01).
 */
class BitOutputStream extends DataOutputStream {

  /**
   * Bit offset i sets mask 1<<i, so the first bit written is the least significant one. This
   * matches BitInputStream.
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

  public BitOutputStream(OutputStream aOutputStream) {
    super(new BitWriterStream(aOutputStream));
  }

  /**
   * Bytes written straight to this stream bypass any pending bits, which are emitted only on the
   * next flush.
   */
  public OutputStream getWrappedStream() {
    return getBitWriter().wrappedStream;
  }

  /**
   * Writes a boolean to the underlying output stream as a 1 or 0 value. The value
   * is bit-packed, meaning the value is merely part of a larger byte, which may
   * contain other boolean values written with successive calls. To force forward flush,
   * use any other write method of this object.
   *
   * @param aBoolean the value to be written
   * @throws java.io.IOException if the underlying stream throws one
   * @see DataOutputStream#writeBoolean(boolean)
   */
  public void writeBit(boolean aBoolean) throws IOException {
    getBitWriter().writeBit(aBoolean);
  }

  private BitWriterStream getBitWriter() {
    return (BitWriterStream) out;
  }

  private static class BitWriterStream extends OutputStream {
    private OutputStream wrappedStream;
    private byte currentByte = 0;
    private int fOffset = 0;

    private BitWriterStream(OutputStream aWrappedOutputStream) {
      wrappedStream = aWrappedOutputStream;
    }

    @Override
    public void write(int b) throws IOException {
      // Pending bits are flushed first, padded with zero bits, so every DataOutputStream write
      // starts on a byte boundary. For example, writeBit(true), writeBit(false), writeBit(true)
      // then writeInt emits 0x05 followed by the four int bytes.
      flushBits();
      wrappedStream.write(b);
    }

    @Override
    public void flush() throws IOException {
      flushBits();
      wrappedStream.flush();
    }

    @Override
    public void close() throws IOException {
      // Flushing before close keeps a trailing partial byte from being lost.
      flushBits();
      wrappedStream.close();
    }

    public void writeBit(boolean aBoolean) throws IOException {
      if (aBoolean) {
        currentByte |= BIT_MASKS[fOffset];
      }
      fOffset++;
      if (fOffset == 8) {
        // A full byte is written as soon as 8 bits have accumulated.
        flushBits();
      }
    }

    /**
     * Write the accumulated bit-state as a single byte towards the wrapped output stream.
     *
     * @throws IOException if the wrapped stream throws an exception
     */
    private void flushBits() throws IOException {
      // With no pending bits nothing is written, so flush and close never emit an extra empty
      // byte.
      if (fOffset > 0) {
        wrappedStream.write(currentByte);
        currentByte = 0;
        fOffset = 0;
      }
    }
  }
}
