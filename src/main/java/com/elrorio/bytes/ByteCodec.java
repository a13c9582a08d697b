/*
 * Declares reading and writing of booleans, chars, floats and doubles at an offset in a byte
 * array, on top of what EndianCodec declares.
 */
package com.elrorio.bytes;

public interface ByteCodec extends com.elrorio.util.EndianCodec {
  boolean readBoolean(byte[] src, int offset);

  char readChar(byte[] src, int offset);

  float readFloat(byte[] src, int offset);

  double readDouble(byte[] src, int offset);

  /**
   * Each write takes the destination array and the offset, and returns a byte array.
   */
  byte[] writeBoolean(boolean value, byte[] target, int offset);

  byte[] writeChar(char value, byte[] target, int offset);

  byte[] writeFloat(float value, byte[] target, int offset);

  byte[] writeDouble(double value, byte[] target, int offset);
}
